/*
 * Forwards each frame of a ValueAnimator to DeviceUtils.applyAnimatedValue, together with the
 * view, start value and callback captured at construction, so the per-frame work lives in that
 * shared method rather than in this listener.
 */
package app.util;

import android.animation.ValueAnimator;
import android.view.View;

import rating.StarRatingAnimator.AnimationCallback;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final float startValue;
    public final AnimationCallback callback;

    public AnimationUpdateListener(View view, float startValue, AnimationCallback callback) {
        this.view = view;
        this.startValue = startValue;
        this.callback = callback;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        DeviceUtils.applyAnimatedValue(this.view, this.startValue, this.callback, valueAnimator);
    }
}
