// Stand-in for WaveLoadingView (me.itangqi.waveloadingview:library, served by no registry): a
// circle filled with water up to the progress value (0-100), whose surface is a sine wave that
// moves while the animation runs.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private static final int WAVE_PERIOD_MS = 1500;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private final ValueAnimator waveShift;
    private int progressValue = 50;
    private float shift;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.argb(40, 0, 0, 0));
        wavePaint.setColor(Color.parseColor("#212121"));
        waveShift = ValueAnimator.ofFloat(0f, 1f);
        waveShift.setDuration(WAVE_PERIOD_MS);
        waveShift.setRepeatCount(ValueAnimator.INFINITE);
        waveShift.setInterpolator(new LinearInterpolator());
        waveShift.addUpdateListener(animation -> {
            shift = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    /** The water level in percent of the height, 0 to 100. */
    public void setProgressValue(int progress) {
        // In this stub the water level jumps straight to the new value, while the library animates
        // it rising or falling there.
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Starts the waves moving, or resumes them where they were paused. */
    public void startAnimation() {
        if (waveShift.isPaused()) {
            waveShift.resume();
        } else if (!waveShift.isStarted()) {
            waveShift.start();
        }
    }

    /** Stops the waves where they are. */
    public void pauseAnimation() {
        waveShift.pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        waveShift.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) / 2f;
        clipPath.reset();
        // The water is always clipped to a circle here, while the library's view can also take a
        // square, rectangle or triangle shape and draw a border and title text, none of which this
        // stub draws.
        clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawCircle(w / 2f, h / 2f, radius, backgroundPaint);

        float level = h - h * progressValue / 100f;
        float amplitude = progressValue == 0 || progressValue == 100 ? 0 : h * 0.04f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= (int) w; x += 4) {
            double phase = 2 * Math.PI * (x / w + shift);
            wavePath.lineTo(x, level + (float) (amplitude * Math.sin(phase)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
    }
}
