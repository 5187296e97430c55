package util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Draws the eye to a button of the Today list (the start button of the steps card): it pulses a
 * few times; scrolling the list or leaving the page stops it.
 */
public class CardAnimator {
    private final Fragment host;
    private ObjectAnimator animator;
    private View target;

    public CardAnimator(Fragment host) {
        this.host = host;
    }

    /** Pulses target repeat times, at once or (delayed) after the list has settled. */
    public void start(boolean now, int repeat, View target, Handler handler) {
        if (target == null || !host.isAdded()) return;
        stop();
        this.target = target;
        animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        animator.setDuration(600);
        animator.setRepeatCount(Math.max(0, repeat - 1));
        if (now || handler == null) {
            animator.start();
        } else {
            final ObjectAnimator pending = animator;
            handler.postDelayed(() -> {
                if (pending == animator) pending.start();
            }, 300L);
        }
    }

    public void onScroll() {
        stop();
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target != null) {
            target.setScaleX(1f);
            target.setScaleY(1f);
            target = null;
        }
    }

    public void release() {
        stop();
    }
}
