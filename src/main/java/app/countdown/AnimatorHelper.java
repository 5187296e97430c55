/*
 * Builds an unstarted AnimatorSet for a view that the caller starts. Two tracks run together for
 * one second. alphaIn then alphaOut move one property from 0 to 1 over 700 ms and back to 0 over
 * 300 ms with linear timing. slideIn runs the full 1000 ms on a cubic path curve.
 */
package app.countdown;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.base.StringDecoder;

public class AnimatorHelper {

    public static AnimatorSet createEntranceAnimator(View view, float width, float offset) {
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0.0f, 1.0f).setDuration(700L);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.0f).setDuration(300L);

        Interpolator interpolator = PathInterpolatorCompat.create(0.07f, 0.9f, 0.8f, 0.3f);

        // The start value uses both arguments: width 400 and offset 50 animate from 150 to 400.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), width / 2.0f - offset, width).setDuration(1000L);
        slideIn.setInterpolator(interpolator);
        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.playSequentially(alphaIn, alphaOut);
        fadeSet.setInterpolator(new LinearInterpolator());
        AnimatorSet combined = new AnimatorSet();
        combined.playTogether(fadeSet, slideIn);
        return combined;
    }
}
