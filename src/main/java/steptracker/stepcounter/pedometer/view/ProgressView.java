/*
 * Draws a progress ring: an arc that starts at the top and runs clockwise by progress degrees,
 * with round ends drawn as filled circles. The sweep is held between 10 and 350 degrees, so
 * progress 0 still shows a short arc and 360 leaves a gap. setStrokeAndProgress sets the stroke
 * width in dp and the angle, then redraws.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import pedometer.steptracker.calorieburner.stepcounter.R;

public class ProgressView extends View
{
    private Paint paint = new Paint();
    private float density;
    private float strokeWidth = 14;
    private int progress = 200;
    private int color;
    private int viewHeight;
    private int viewWidth;
    public ProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        density = context.getResources().getDisplayMetrics().density;
        color = context.getResources().getColor(R.color.green);
    }

    RectF arcBounds = new RectF();

    public ProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        color = context.getResources().getColor(R.color.green);
    }

    /**
     * Centre of a cap at a clockwise angle from the top: x moves from the ring centre by radius
     * times sin, y down from the top stroke centre by radius times (1 - cos). Example: width 200,
     * stroke 14, radius 93 and angle 90 give (193, 100).
     */
    private void drawEndCap(Canvas canvas, float radius, float strokeWidth, int givenAngle)
    {
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        double angle = (double)givenAngle * Math.PI / 180;
        double x = (double)(viewWidth / 2) + radius * Math.sin(angle);
        double y = (double) strokeWidth / 2 + radius * (1 - Math.cos(angle));
        canvas.drawCircle((float) x, (float) y, strokeWidth / 2, paint);
    }

    /**
     * The first argument becomes strokeWidth in dp, multiplied by the display density in onDraw.
     */
    public void setStrokeAndProgress(float density, int sumProgress)
    {
        strokeWidth = density;
        progress = sumProgress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        float stroke = strokeWidth * density;
        // Fits the stroke centre line inside the smaller side: 200 px with a 14 px stroke gives
        // 93.
        float radius = (Math.min(viewWidth, viewHeight) - stroke) / 2f;
        paint.setAntiAlias(true);
        // Reset on every draw because drawEndCap leaves the paint filled with zero width.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setPathEffect(null);
        paint.setColor(color);

        arcBounds.set(stroke / 2f, stroke / 2f, viewWidth - stroke / 2f,
                viewHeight - stroke / 2f);
        if (progress <= 10)
        {
            canvas.drawArc(arcBounds, -90, 10, false, paint);
            drawEndCap(canvas, radius, stroke, 0);
            drawEndCap(canvas, radius, stroke, 10);
        }
        else if (progress >= 350)
        {
            canvas.drawArc(arcBounds, -90, 350, false, paint);
            drawEndCap(canvas, radius, stroke, 0);
            drawEndCap(canvas, radius, stroke, 350);
        }
        else
        {
            if (progress <= 270)
            {
                canvas.drawArc(arcBounds, -90, progress, false, paint);
                drawEndCap(canvas, radius, stroke, 0);
            }
            else
            {
                // Above 270 the arc starts 10 degrees later and the start cap moves with it, e.g.
                // 300 sweeps 290 from -80 and still ends at 300.
                canvas.drawArc(arcBounds, -80, progress - 10, false, paint);
                drawEndCap(canvas, radius, stroke, 10);
            }
            drawEndCap(canvas, radius, stroke, progress);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
