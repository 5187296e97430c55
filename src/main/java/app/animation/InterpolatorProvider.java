/*
 * Returns a new cubic Bezier path interpolator with control points (0.4, 0) and (0.2, 1) on each
 * call.
 */
package app.animation;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Provides standard interpolators.
 */
public class InterpolatorProvider {

    public static final Interpolator createStandardInterpolator() {
        return PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
    }
}
