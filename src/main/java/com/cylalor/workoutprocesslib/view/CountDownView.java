/*
 * Draws a filled circle, a ring arc for elapsed out of speed seconds starting at the top, an
 * optional dot at the arc's end, and the whole seconds left in the centre. j runs a linear
 * ValueAnimator from the clamped start to speed, and each update sets elapsed and redraws. i
 * cancels and drops the animator, leaving the drawing where it stopped. Only a run that finishes
 * without being cancelled calls the listener's a().
 */
package com.cylalor.workoutprocesslib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * The round countdown of the exercise player: a ring that fills over {@code speed} seconds with
 * the seconds left in its middle. j(elapsed) runs it from that many seconds, i() pauses it; when
 * the ring is full the listener is told.
 */
public class CountDownView extends View {

    /** Told when the countdown reaches its end. */
    public interface c {
        void a();
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Seconds in a full run; setSpeed keeps it at least 1, so onDraw never divides by zero.
     */
    private int speed = 10;
    private float elapsed;
    private int direction = 1;
    private boolean showDot;
    private c listener;
    private ValueAnimator animator;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.LTGRAY);
        ringPaint.setColor(Color.rgb(0x1a, 0x5c, 0xab));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8f);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48f);
    }

    public void setSpeed(int seconds) {
        speed = Math.max(1, seconds);
        invalidate();
    }

    /** Runs the countdown from {@code start} seconds already gone to the end. */
    public void j(int start) {
        // Cancelling the previous run first keeps two animators from both setting elapsed, and
        // keeps the old run's end from reaching the listener.
        i();
        // start is clamped to 0..speed: j(3) with speed 10 animates from 3 to 10 over 7000 ms,
        // while j(15) starts full with zero duration.
        elapsed = Math.max(0, Math.min(start, speed));
        animator = ValueAnimator.ofFloat(elapsed, speed);
        animator.setDuration((long) ((speed - elapsed) * 1000));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            elapsed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so this per-run flag
            // keeps a pause from counting as the end.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.a();
                }
            }
        });
        animator.start();
    }

    /** Pauses the countdown where it is. */
    public void i() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void setOnCountdownEndListener(c listener) {
        this.listener = listener;
    }

    public void setProgressDirection(int direction) {
        this.direction = direction;
    }

    public void setProgressLineWidth(float width) {
        ringPaint.setStrokeWidth(width);
    }

    public void setShowProgressDot(boolean show) {
        showDot = show;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
    }

    public void setColor(int color) {
        ringPaint.setColor(color);
    }

    /** Makes the view a square of this size. */
    public void setWidth(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps a detached view from being redrawn or from firing the listener
        // later.
        i();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole ring width inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, bgPaint);
        // E.g. speed 10 and elapsed 2.5 give 90 degrees clockwise from the top; a negative
        // direction mirrors the arc counter-clockwise.
        float sweep = 360f * elapsed / speed;
        canvas.drawArc(oval, -90f, direction >= 0 ? sweep : -sweep, false, ringPaint);
        if (showDot) {
            // Canvas angles run clockwise from the x axis, so -90 plus the sweep lands on the
            // arc's end; the dot's radius equals the stroke width.
            double angle = Math.toRadians(-90 + (direction >= 0 ? sweep : -sweep));
            canvas.drawCircle(oval.centerX() + (float) (oval.width() / 2 * Math.cos(angle)),
                    oval.centerY() + (float) (oval.height() / 2 * Math.sin(angle)), half * 2, ringPaint);
        }
        // Rounding up shows 8 when 2.5 of 10 seconds are gone, so 0 appears only at the very end.
        String left = String.valueOf((int) Math.ceil(speed - elapsed));
        // ascent is negative, so subtracting the mean of descent and ascent centres the glyphs
        // vertically on the circle.
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(left, oval.centerX(), y, textPaint);
    }
}
