/*
 * View holder for a title and subtitle, with static builders for transitions between two holders.
 * Each transition plays an outgoing set and an incoming set together. The outgoing view runs its
 * fade animator from 1 to 0 with a slide and is set GONE when that set ends. The incoming view is
 * made visible and runs 0 to 1 with a slide, starting a quarter duration later. Forward and
 * backward differ only in slide direction.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text-only view holder.
 */
public class TextHolder extends BaseViewHolder2 {

    /**
     * Filled in by initViews, which the base constructor calls before this class's own field
     * initializers run; adding an initializer such as = null would wipe the found view.
     */
    protected TextView titleView;
    protected TextView subtitleView;

    public TextHolder(View itemView) {
        super(itemView);
    }

    /**
     * Outgoing slides 0 to -320 and incoming slides 320 to 0, the mirror of
     * createForwardTransition.
     */
    public static Animator createBackwardTransition(TextHolder incoming, TextHolder outgoing) {
        List<Animator> fadeAndSlideList = new ArrayList<>();
        fadeAndSlideList.add(AnimatorFactory.createFadeAnimator(outgoing.getView(), true, null));
        fadeAndSlideList.add(
                AnimatorFactory.createSlideAnimator(
                        outgoing.getView(),
                        DEFAULT_CONTENT_OFFSET,
                        true,
                        null
                )
        );
        AnimatorSet fadeAndSlide = new AnimatorSet();
        fadeAndSlide.playTogether(fadeAndSlideList);
        // AnimatorSet.setDuration overrides each child's own length, so the 200 ms and 560 ms set
        // by AnimatorFactory both become 480 ms.
        fadeAndSlide.setDuration(ANIMATION_DURATION);
        fadeAndSlide.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Android also calls onAnimationEnd after a cancel, so the outgoing view
                        // is hidden in that case too.
                        if (outgoing != null && outgoing.getView() != null) {
                            outgoing.getView().setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }
        );

        // Visibility changes when the transition is built, not when it starts, so the incoming
        // view shows as soon as this method runs.
        incoming.getView().setVisibility(View.VISIBLE);
        List<Animator> fadeAndSlideBackList = new ArrayList<>();
        fadeAndSlideBackList.add(
                AnimatorFactory.createFadeAnimator(incoming.getView(), false, null)
        );
        fadeAndSlideBackList.add(
                AnimatorFactory.createSlideFadeAnimator(
                        incoming.getView(),
                        DEFAULT_CONTENT_OFFSET,
                        false,
                        null
                )
        );
        AnimatorSet fadeAndSlideBackAnimatorSet = new AnimatorSet();
        fadeAndSlideBackAnimatorSet.playTogether(fadeAndSlideBackList);
        fadeAndSlideBackAnimatorSet.setDuration(ANIMATION_DURATION);
        // Delay is 480 / 4 = 120 ms, so the whole transition lasts 120 + 480 = 600 ms.
        fadeAndSlideBackAnimatorSet.setStartDelay(ANIMATION_DURATION / 4);

        AnimatorSet animateAvatarAnimatorSet = new AnimatorSet();
        animateAvatarAnimatorSet.playTogether(fadeAndSlide, fadeAndSlideBackAnimatorSet);
        return animateAvatarAnimatorSet;
    }

    /**
     * Outgoing slides 0 to 320 and incoming slides -320 to 0.
     */
    public static Animator createForwardTransition(TextHolder incoming, TextHolder outgoing) {
        List<Animator> fadeAndSlideList = new ArrayList<>();
        fadeAndSlideList.add(AnimatorFactory.createFadeAnimator(outgoing.getView(), true, null));
        fadeAndSlideList.add(
                AnimatorFactory.createSlideFadeAnimator(
                        outgoing.getView(),
                        DEFAULT_CONTENT_OFFSET,
                        true,
                        null
                )
        );
        AnimatorSet fadeAndSlide = new AnimatorSet();
        fadeAndSlide.playTogether(fadeAndSlideList);
        fadeAndSlide.setDuration(ANIMATION_DURATION);
        fadeAndSlide.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (outgoing != null && outgoing.getView() != null) {
                            outgoing.getView().setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }
        );

        incoming.getView().setVisibility(View.VISIBLE);
        List<Animator> fadeAndSlideBackList = new ArrayList<>();
        fadeAndSlideBackList.add(
                AnimatorFactory.createFadeAnimator(incoming.getView(), false, null)
        );
        fadeAndSlideBackList.add(
                AnimatorFactory.createSlideAnimator(
                        incoming.getView(),
                        DEFAULT_CONTENT_OFFSET,
                        false,
                        null
                )
        );
        AnimatorSet fadeAndSlideBackAnimatorSet = new AnimatorSet();
        fadeAndSlideBackAnimatorSet.playTogether(fadeAndSlideBackList);
        fadeAndSlideBackAnimatorSet.setDuration(ANIMATION_DURATION);
        // Same 120 ms delay as the backward transition.
        fadeAndSlideBackAnimatorSet.setStartDelay(ANIMATION_DURATION / 4);

        AnimatorSet animateAvatarAnimatorSet = new AnimatorSet();
        animateAvatarAnimatorSet.playTogether(fadeAndSlide, fadeAndSlideBackAnimatorSet);
        return animateAvatarAnimatorSet;
    }

    @Override
    protected void initViews() {
        // Both ids are looked up once; findViewById returns null when the layout lacks one, which
        // the setters below tolerate.
        titleView = itemView.findViewById(2131364208);
        subtitleView = itemView.findViewById(2131362607);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Runs the fade animator from 0 to 1 and the slide from -320 to 0 together over 480 ms, with
     * no visibility change and no delay.
     */
    public Animator createHideAnimation() {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(AnimatorFactory.createFadeAnimator(itemView, false, null));
        animatorList.add(
                AnimatorFactory.createSlideAnimator(itemView, DEFAULT_CONTENT_OFFSET, false, null)
        );

        AnimatorSet hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.playTogether(animatorList);
        hideAnimatorSet.setDuration(ANIMATION_DURATION);
        return hideAnimatorSet;
    }

    public void setSubtitle(int resId) {
        // Ignores the call when the subtitle view was not found in this layout.
        if (subtitleView == null) {
            return;
        }
        subtitleView.setText(resId);
    }

    public void setTitle(int resId) {
        // Same guard as setSubtitle, for the title view.
        if (titleView == null) {
            return;
        }
        titleView.setText(resId);
    }
}
