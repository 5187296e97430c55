/*
 * Animated drawable that paints a faint filled circle of minRadius at the centre of its bounds.
 * While running, it also draws two rings that grow from minRadius out to maxRadius and fade over a
 * 3000 ms cycle, the second starting 1200 ms after the first. start() records the ring start times
 * and begins a loop in which run() invalidates and reposts itself about every 16 ms, and draw()
 * turns elapsed time into each ring's fraction through getRingFraction. finishAfterCycle() lets
 * the rings end their current cycle, after which draw() calls stop() and restarts if start() came
 * in meanwhile.
 */
package steptracker.stepcounter.pedometer.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.view.animation.AnimationUtils;

public class RippleWaveDrawable extends Drawable implements Animatable,
        Runnable {
    private boolean running = false;
    private boolean stopping = false;
    private boolean restartPending = false;
    private float maxRadius;
    private float minRadius;

    /**
     * Per-ring start time in animation-clock milliseconds; the array length sets how many rings
     * are drawn.
     */
    private long[] startTimes = new long[2];
    private Paint ringPaint;
    private Paint fillPaint;

    public RippleWaveDrawable(float maxRadius, float minRadius) {
        this.maxRadius = maxRadius;
        this.minRadius = minRadius;

        this.ringPaint = new Paint();
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setColor(-1);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(-1);
        this.fillPaint.setAlpha(10);//中心透明圆
    }

    public void draw(@NonNull Canvas canvas) {
        if (startTimes == null) {
            return;
        }
        Rect bounds = getBounds();
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        canvas.drawCircle(centerX, centerY, minRadius, fillPaint);//绘制默认填充颜色的圆（透明度为10）
        if (running) {
            // Stays true only if no ring is still mid-cycle; rings whose delayed start has not
            // arrived, with a negative fraction, do not clear it.
            boolean isStopping = stopping;
            for (int i = 0; i < startTimes.length; i++) {//圆有两个，需要绘制两次
                float ringTime = getRingFraction(i);

                if (ringTime < 0) {
                    continue;
                } else if (ringTime < 1) {
                    isStopping = false;
                } else {
                    if (stopping) {
                        continue;
                    }
                }

                float fraction = ringTime;
                // Ease-out fade of 1 minus fraction squared; a fraction of 0.5 gives 0.75, so
                // alpha is 19.
                fraction = -(fraction * fraction) + 1;//将fraction的范围反转到0~1之间，且0对应1，1对应0
                ringPaint.setAlpha((int) (fraction * 26));//透明度随fraction从26降到0
                float strokeWidth = ringTime * (maxRadius - minRadius);
                ringPaint.setStrokeWidth(strokeWidth);//stroke空心中心不改变
                // The stroke is centred on the radius, so drawing at minRadius plus half the width
                // keeps the inner edge at minRadius; with minRadius 40, maxRadius 100 and fraction
                // 0.5, the stroke is 30 and the ring spans 40 to 70.
                canvas.drawCircle(centerX, centerY, minRadius + strokeWidth / 2,
                        ringPaint);
            }
            if (isStopping) {
                // Copied first because stop() clears the field.
                boolean restartPending = this.restartPending;
                this.stop();
                if (restartPending) {
                    this.start();
                }
            }
        }
    }

    private float getRingFraction(int i) {//将动画进度转化为0~1之间的值
        float time = 0;
        if (this.isRunning()) {
            if (i >= startTimes.length || i < 0) {
                return -1;
            }
            long now = AnimationUtils.currentAnimationTimeMillis();
            float duration = 3000f;
            // Negative while a ring's delayed start is still ahead, which makes draw() skip that
            // ring.
            time = (now - startTimes[i]) / duration;
            // Each pass moves the start one cycle forward, wrapping the ring back to the centre;
            // when stopping, the start is pinned one duration back so the ring reports exactly 1
            // and is no longer drawn.
            while (time > 1) {
                if (stopping) {
                    startTimes[i] = (long) (now - duration);
                    return 1;
                }
                time -= 1;
                startTimes[i] += duration;
            }
        }
        return time;
    }

    public void setAlpha(int alpha) {
        // we don't support alpha
    }

    public void setColorFilter(ColorFilter cf) {
        if (ringPaint != null)
            ringPaint.setColorFilter(cf);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void start() {
        if (stopping) {
            restartPending = true;//如果当前正在停止则等待停止后再重新启动
        } else {
            restartPending = false;
        }
        if (!isRunning()) {
            running = true;
            long now = AnimationUtils.currentAnimationTimeMillis();
            for (int i = 0; i < this.startTimes.length; i++) {
                // Ring i starts i times 1200 ms later, so 0 ms and 1200 ms for the two rings.
                long delay = (int) (i * 1500 * .8f);
                this.startTimes[i] = now + delay;
            }
            // Draws the first frame and schedules the next one.
            run();
        }
    }

    public void finishAfterCycle() {
        restartPending = false;
        if (isRunning()) {
            // Has no effect when not running, so a later draw() will not call stop().
            stopping = true;
        }
    }

    public void stop() {
        stopping = false;
        restartPending = false;
        if (isRunning()) {
            // Removes the pending frame callback so run() stops reposting itself.
            unscheduleSelf(this);
            running = false;
            invalidateSelf();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void run() {
        invalidateSelf();
        // 1000 / 60 is integer division, so frames are posted 16 ms apart.
        scheduleSelf(this,
                AnimationUtils.currentAnimationTimeMillis() + 1000 / 60);
    }

    public int getIntrinsicWidth() {
        // The full diameter of the largest ring.
        return (int) (maxRadius * 2);
    }

    public int getIntrinsicHeight() {
        return (int) (maxRadius * 2);
    }

    @Override
    public int getMinimumWidth() {
        return (int) (maxRadius * 2);
    }

    @Override
    public int getMinimumHeight() {
        return (int) (maxRadius * 2);
    }


}
