/*
 * Builds two horizontal slide animators that map a ValueAnimator's raw value to a layout's
 * translationX and alpha, each eased by its own Bezier interpolator. The interpolator samples the
 * x polynomial of a cubic Bezier until it reaches the input, then evaluates the y polynomial at
 * that sample. Travel distance is fixed when each animator is built.
 */
package app.animation;

import app.config.DensityUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

public class HorizontalAnimators {

    /**
     * Keeps a scan position between calls, so one instance should drive one animator; each factory
     * method creates a fresh one.
     */
    static class BezierInterpolator implements Interpolator {

        private static final int TABLE_SIZE = 4096;
        private final PointF mControl1 = new PointF();
        private final PointF mControl2 = new PointF();
        /**
         * Table index where the next scan starts, so rising inputs resume from the last match
         * instead of zero.
         */
        private int mUpdatePos = 0;

        public BezierInterpolator() {
            mControl1.x = 0.4f;
            mControl1.y = 0;
            mControl2.x = 0.2f;
            mControl2.y = 1;
        }

        // Cubic Bezier with start point 0 and end point 1
        private double getBezier(double t, double value1, double value2) {
            double s = 1 - t;
            return 3 * s * s * t * value1 + 3 * s * t * t * value2 + t * t * t * 1f;
        }

        @Override
        public final float getInterpolation(float x) {
            double y;
            double t = x;
            float point;
            // Scans samples i/4096 for the first whose x Bezier reaches x; if none does, t stays
            // at the last sample, 4095/4096.
            for (int i = mUpdatePos; i < TABLE_SIZE; i++) {
                point = 1f * i / TABLE_SIZE;
                t = point;
                y = getBezier(point, mControl1.x, mControl2.x);
                if (y >= x) {
                    mUpdatePos = i;
                    break;
                }
            }
            // Worked case: x = 1 never matches in the table, so y comes from t = 4095/4096, lands
            // above 0.999 and is snapped to exactly 1.
            y = getBezier(t, mControl1.y, mControl2.y);
            if (y > 0.999) {
                mUpdatePos = 0;//将表格位置重置，避免出现p=1时后面反复执行赋值循环
                y = 1;
            }
            return (float) y;
        }
    }


    public static Animator createSlideInAnimator(Context context, boolean moveIn, View layout) {
        float startAlpha = moveIn ? 760f : 0f;
        float endAlpha = moveIn ? 0f : 760f;
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        ValueAnimator valueAnimator = animator;

        /* 位移量 */
        int dx = DensityUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(2131165408);

        // Maps the raw value v in 0..760 to translationX = dx * (1 - v / 760): 760 gives 0, 380
        // gives dx / 2, 0 gives the full dx; alpha stays 1.
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        if ((Float) animation.getAnimatedValue() <= 760f) {
                            float v = 1 - (Float) animation.getAnimatedValue() / 760f;
                            layout.setTranslationX(dx * v);
                            layout.setAlpha(1f);
                        }
                        if ((Float) animation.getAnimatedValue() > 760f) {
                            layout.setTranslationX(0f);
                            layout.setAlpha(1f);
                        }
                    }
                }
        );

        valueAnimator.setInterpolator(new BezierInterpolator());
        valueAnimator.setDuration(760);
        return valueAnimator;
    }

    public static Animator createSlideOutAnimator(
            Context context,
            boolean moveOut,
            View layout
    ) {
        // 位移量
        int dx = -(DensityUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(2131165408));

        // With moveOut the raw value runs 640 to 0, otherwise 0 to 640; the int bounds widen to
        // float.
        ValueAnimator animator =
                ValueAnimator.ofFloat(moveOut ? 640 : 0, moveOut ? 0 : 640);
        ValueAnimator valueAnimator = animator;

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                if ((Float) animation.getAnimatedValue() > 640f) {
                    layout.setAlpha(0f);
                }
                // translationX = dx * v with v = value / 640, and alpha = max(1 - 1.2v, 0): v =
                // 0.5 gives alpha 0.4, and alpha reaches 0 once v is about 0.83.
                if ((Float) animation.getAnimatedValue() <= 640f) {
                    float v = (Float) animation.getAnimatedValue() / 640f;
                    layout.setTranslationX(dx * v);
                    layout.setAlpha((float) Math.max(1 - v * 1.2, 0));
                }
            }
        });
        valueAnimator.setInterpolator(new BezierInterpolator());
        valueAnimator.setDuration(640);
        return valueAnimator;
    }
}
