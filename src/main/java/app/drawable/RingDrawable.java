/*
 * Draws one stroked circle at the centre of its bounds that grows and fades while a ValueAnimator
 * runs. start repeats 0 to 1 over 1500 ms without end, and each update stores the fraction and
 * redraws. draw turns the fraction into the radius and the alpha. stop cancels the animator and
 * drops it, so draw paints nothing; reset also returns the fraction to 0.
 */
package app.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The ring behind the walk's GPS button: while positions come in, rings grow from the button's
 * radius over the padding round it and fade out, again and again.
 */
public class RingDrawable extends Drawable {
    private final float radius;
    private final float padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;
    private ValueAnimator animator;

    public RingDrawable(float radius, float padding) {
        this.radius = radius;
        this.padding = padding;
        paint.setStyle(Paint.Style.STROKE);
        // The ring is a sixth of the padding thick: a padding of 30 gives 5.
        paint.setStrokeWidth(padding / 6f);
        paint.setColor(Color.rgb(0x4B, 0xBC, 0x9D));
    }

    public void start() {
        // While it runs, a second start keeps the animation going instead of starting another.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Stops and clears the ring. */
    public void reset() {
        stop();
        fraction = 0f;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        // At fraction 0.5, alpha is 127 and the radius is the button's radius plus half the
        // padding.
        paint.setAlpha((int) (255 * (1f - fraction)));
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius + padding * fraction, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
