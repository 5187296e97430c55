/*
 * Draws a diagonal light band that sweeps once across an image each time the animation starts.
 * start schedules a ShineTask on a fresh Timer 800 ms later. The task advances shineStep every 30
 * ms on the timer thread and messages redrawHandler, which invalidates the view so that onDraw
 * paints a gradient positioned by shineStep. Attaching to a window starts the sweep and detaching
 * stops it, while showAnimate set to false suppresses both drawing and new starts.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class SlideShineImageView extends AppCompatImageView {
    private Timer timer = null;
    private Matrix shaderMatrix;
    private int lastWidth = 0;
    private int shineStep = 0;
    private int frameDelay = 30;
    private int shinePeriod = 30;
    private int shineWidth = 150;
    private boolean shining = true;
    private boolean attached = false;
    /**
     * Volatile because start replaces it on the calling thread while the timer thread compares
     * itself against it to know whether it is still current.
     */
    private volatile ShineTask shineTask = null;

    private boolean showAnimate = true;

    public void setShowAnimate(boolean show) {
        showAnimate = show;
    }

    public SlideShineImageView(Context context) {
        this(context, null);
    }

    public SlideShineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // paint is a field initialiser, so it already exists here even though it is declared below
        // the constructor.
        paint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void setMatrix(int width) {
        // The matrix is cached and rebuilt only when the width changes; it shifts down by the
        // width and rotates the gradient by -40 degrees.
        if (shaderMatrix == null || width != lastWidth) {
            shaderMatrix = new Matrix();
            shaderMatrix.setTranslate(0, width);
            shaderMatrix.preRotate(-40);
            lastWidth = width;
        }
    }

    /**
     * Created with the constructing thread's Looper, so invalidate runs on that thread rather than
     * on the timer thread.
     */
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    private Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showAnimate) {
            // A shineStep of 1 maps to frame 0; a run ends with shineStep reset to shinePeriod, so
            // the next run's steps 31 to 59 give frames 0 to 28 again. Before the first step t is
            // -1, because Java's % keeps the sign.
            int t = (shineStep - 1) % shinePeriod;

            // step per frame, computed with integer division
            float dx = (getWidth() + shineWidth * 2) / shinePeriod;
            // dx used the shineWidth of the previous frame, which is 150 at first. With a width of
            // 400, the first frame steps (400 + 300) / 30 = 23 px, and later frames step (400 +
            // 200) / 30 = 20 px once shineWidth is 100.
            shineWidth = getWidth() / 4;
            setMatrix(getWidth());
            // The band runs from x = t*dx to shineWidth + t*dx, transparent at both ends and
            // half-opaque in the middle, so it moves dx pixels right on each frame.
            Shader shader = new LinearGradient(shineWidth + t * dx, 0, 0 + t * dx, 0, new int[]{
                    0xfafafa,
                    0x80fafafa, 0xfafafa}, new float[]{0, .5f, 1f},
                    Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            paint.setShader(shader);
            canvas.drawPaint(paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        start();
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void pause() {
        stop();
    }

    public void resumeIfAttached() {
        if (attached)
            start();
    }

    /**
     * Facility to start the shine effect
     */
    public void start() {
        if (showAnimate) {
            // Clearing shining lets an already running task leave its loop, since Timer.cancel
            // does not interrupt a task in progress.
            shining = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new java.util.Timer();

            shining = true;
            // Replacing shineTask also makes any older task that is still looping exit, because it
            // no longer equals shineTask.
            shineTask = new ShineTask();
            timer.schedule(shineTask, 800);
        }

    }

    private void stop() {
        shining = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Advances the shine one frame at a time until a full period has passed
    class ShineTask extends java.util.TimerTask {
        public void run() {
            while (shining && shineTask == this) {
                try {
                    shineStep++;
                    Thread.sleep(frameDelay);

                    // After shinePeriod steps the task resets shineStep and ends without a final
                    // redraw message; at 30 steps of 30 ms, a sweep takes about 900 ms after the
                    // 800 ms delay.
                    if (shineStep > 0 && (shineStep % shinePeriod) == 0) {
                        shineStep = shinePeriod;
                        return;
                    }

                    redrawHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
