package app.animation;

import app.base.StringDecoder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Factory for common animators.
 */
public class AnimatorFactory {

    /**
     * Creates a fade animation.
     *
     * @param view     Target view
     * @param fadeIn   true to animate from 1 to 0, false to animate from 0 to 1
     * @param listener Optional animation listener
     * @return Animator
     */
    public static Animator createFadeAnimator(
            View view,
            boolean fadeIn,
            Animator.AnimatorListener listener
    ) {
        float startAlpha = fadeIn ? 1f : 0f;
        float endAlpha = fadeIn ? 0f : 1f;
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), startAlpha, endAlpha);
        animator.setDuration(200L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Creates a slide animation.
     *
     * @param view        Target view
     * @param slideLength Slide distance in pixels
     * @param moveOut     true for slide out, false for slide in
     * @param listener    Optional animation listener
     * @return Animator
     */
    public static Animator createSlideAnimator(
            View view,
            int slideLength,
            boolean moveOut,
            Animator.AnimatorListener listener
    ) {
        float startY = moveOut ? 0 : -slideLength;
        float endY = moveOut ? -slideLength : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                StringDecoder.decode("", ""),
                startY, endY
        );
        animator.setDuration(560L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Creates a slide animation.
     *
     * @param view        Target view
     * @param slideLength Slide distance in pixels
     * @param moveOut     true for slide out, false for slide in
     * @param listener    Optional animation listener
     * @return Animator
     */
    public static Animator createSlideFadeAnimator(
            View view,
            int slideLength,
            boolean moveOut,
            Animator.AnimatorListener listener
    ) {
        float startY = moveOut ? 0 : slideLength;
        float endY = moveOut ? slideLength : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                StringDecoder.decode("", ""),
                startY, endY
        );
        animator.setDuration(560L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    public static Animator createScaleAnimator(
            View view,
            float beginSize,
            float endSize,
            boolean scaleout,
            Animator.AnimatorListener listener) {
        float start = scaleout ? beginSize : endSize;
        float end = scaleout ? endSize : beginSize;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), start, end),
                PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), start, end)
        );
        animator.setDuration(200L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}
