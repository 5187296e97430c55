/*
 * Draws a progress bar as a light grey background with a blue bar over it, whose width is
 * currentProgress/maxProgress of the view's width. The setters clamp their values and call
 * invalidate so that onDraw repaints. start() posts the step runnable only when auto progress is
 * on. The runnable adds one step a second and clears running at the maximum. stop() removes any
 * pending step, and the step also checks running, so a post that still arrives does nothing.
 */
package com.cylalor.workoutprocesslib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The exercise page's bar of the action's progress, in steps up to maxProgress. Set by hand, or,
 * with auto progress, moving one step a second while it runs.
 */
public class ProgressLayout extends View {

    private final Paint bgPaint = new Paint();
    private final Paint barPaint = new Paint();
    /**
     * setMaxProgress keeps this at least 1, so the division in onDraw never divides by zero.
     */
    private int maxProgress = 1;
    private int currentProgress;
    private boolean autoProgress;
    private boolean running;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // With max 30, starting from 0, the chain ends after about 30 s and isRunning turns
            // false.
            if (currentProgress < maxProgress) {
                setCurrentProgress(currentProgress + 1);
                postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.LTGRAY);
        barPaint.setColor(Color.rgb(0x1a, 0x5c, 0xab));
    }

    public void setMaxProgress(int max) {
        maxProgress = Math.max(1, max);
        invalidate();
    }

    public void setCurrentProgress(int progress) {
        // The value is clamped to 0..maxProgress: with max 10, 15 becomes 10 and -2 becomes 0.
        currentProgress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public void setAutoProgress(boolean auto) {
        autoProgress = auto;
    }

    public void start() {
        running = true;
        // Removing the pending step first stops repeated start calls from stacking two one-second
        // chains.
        removeCallbacks(step);
        if (autoProgress) {
            postDelayed(step, 1000);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(step);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        // For example, a view 300 px wide at 3 of 10 steps gives a 90 px bar.
        canvas.drawRect(0, 0, getWidth() * (float) currentProgress / maxProgress, getHeight(), barPaint);
    }
}
