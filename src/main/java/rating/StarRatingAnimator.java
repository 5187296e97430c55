/*
 * Animates a row of star views. startAnimation steps through the stars one at a time, 160 ms
 * apart, through Handler messages, calling g(true, true) on each. When the last star's animation
 * ends, it clears every star and wobbles the last one. setSelectedPosition stops that sequence and
 * passes each star to g without animation. selectedIndex and animating are the shared state that
 * decide whether the intro may start and whether the wobble still plays.
 */
package rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.StarCheckView;

import java.util.List;

public class StarRatingAnimator {

    private List<StarCheckView> stars;

    /**
     * Handler on the constructing thread's looper. A message with what 1 carries the next star
     * index in arg1, the last index in arg2 and the animate flag in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                animateStep(msg.arg1, msg.arg2, (Boolean) msg.obj);
            }
        }
    };

    /**
     * -1 means nothing is selected. startAnimation runs only while it is negative, and
     * setSelectedPosition ignores a repeat of the current value.
     */
    private int selectedIndex = -1;

    private ObjectAnimator bounceAnimator;

    /**
     * Set by setSelectedPosition and cleared by startAnimation; while it is true, the wobble after
     * the sequence is suppressed.
     */
    private boolean animating = false;



    public StarRatingAnimator(List<StarCheckView> stars) {
        this.stars = stars;
    }

    private void resetStars() {
        if (stars != null) {
            for (StarCheckView starCheckView : stars) {
                if (starCheckView != null) {
                    starCheckView.setCheck(false);
                }
            }
        }
    }

    /**
     * Does not animate right away. It registers an end callback on the last star, and when that
     * fires, the stars are reset and a 2-second rotation through 20, -20, 20, -20 and 0 degrees
     * plays, unless a selection has been made since.
     */
    private void animateLastStar(boolean animate) {
        if (stars != null && stars.size() > 0) {
            final StarCheckView last = stars.get(stars.size() - 1);
            if (last != null) {
                last.setOnAnimationEnd(new StarCheckView.e_2() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animate && !animating) {
                            resetStars();
                            bounceAnimator = ObjectAnimator.ofFloat(last, "rotation", 20F, -20F, 20F, -20F, 0);
                            bounceAnimator.setDuration(2000);
                            bounceAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Cleared here so that setSelectedPosition ends only a wobble
                                    // that is still running.
                                    bounceAnimator = null;
                                }
                            });
                            bounceAnimator.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Going past the end or meeting a null star arms the last-star callback instead of stepping
     * further. For example, with 5 stars startAnimation calls (0, 4). Steps 0 to 4 each post the
     * next index, and the call with index 5 fails the bounds check and ends the sequence.
     */
    private void animateStep(int starIndex, int last, boolean animate) {
        if (last < starIndex || stars == null || stars.size() <= starIndex || starIndex < 0) {
            animateLastStar(animate);
            return;
        }
        StarCheckView starCheckView = stars.get(starIndex);
        if (starCheckView == null) {
            animateLastStar(animate);
            return;
        }
        starCheckView.setPosition(starIndex);
        starCheckView.g(true, true);
        Message message = new Message();
        message.what = 1;
        message.arg1 = starIndex + 1;
        message.arg2 = last;
        message.obj = animate;
        // 160 ms between stars, so with 5 stars the call that ends the sequence comes 800 ms after
        // the first star.
        handler.sendMessageDelayed(message, 160);
    }

    /**
     * Returns false for the current selection and changes nothing. Otherwise it cancels pending
     * steps, suppresses the wobble, ends any wobble in progress and passes each star to g with
     * true for indices up to position. Unlike the animation paths, this loop does not skip null
     * stars.
     */
    public boolean setSelectedPosition(int position) {
        if (selectedIndex == position) {
            return false;
        }
        selectedIndex = position;
        handler.removeMessages(1);
        animating = true;
        if (bounceAnimator != null) {
            bounceAnimator.end();
        }
        for (int i = 0; i < stars.size(); i++) {
            stars.get(i).g(i <= position, false);
        }
        return true;
    }

    public void startAnimation() {
        // Runs only before any selection. An empty list passes -1 as the last index, so
        // animateStep goes straight to animateLastStar, which does nothing.
        if (stars != null && selectedIndex < 0) {
            animating = false;
            resetStars();
            animateStep(0, stars.size() - 1, true);
        }
    }

    public interface AnimationCallback {

    }

}
