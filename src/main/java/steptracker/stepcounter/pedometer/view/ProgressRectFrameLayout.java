/*
 * Draws a faint rectangular track along the layout's edges and, over it, a coloured stroke
 * covering a given fraction of the perimeter. The path is rebuilt on each draw from the current
 * size. It starts at the top centre and runs clockwise back to it, and PathMeasure cuts off the
 * first percent of its length.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame round the walk's counter: its border fills clockwise from the top as the walk's
 * time goes by.
 */
public class ProgressRectFrameLayout extends FrameLayout {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path borderPath = new Path();
    private final Path progressPath = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();
    private float percent;

    public ProgressRectFrameLayout(Context context) {
        this(context, null);
    }

    public ProgressRectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the border would never appear.
        setWillNotDraw(false);
        // Both strokes are 4 dp wide.
        float stroke = 4f * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x4D, 0xFF, 0xFF, 0xFF));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x4B, 0xBC, 0x9D));
    }

    /** The share of the walk done, 0 to 1. */
    public void setProgressPercent(float percent) {
        // Clamped, so values outside 0..1 draw an empty or a full border.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public float getProgressPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so its outer edge sits inside the view instead of being
        // clipped.
        float inset = trackPaint.getStrokeWidth() / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawRect(rect, trackPaint);
        borderPath.reset();
        borderPath.moveTo(rect.centerX(), rect.top);
        borderPath.lineTo(rect.right, rect.top);
        borderPath.lineTo(rect.right, rect.bottom);
        borderPath.lineTo(rect.left, rect.bottom);
        borderPath.lineTo(rect.left, rect.top);
        borderPath.lineTo(rect.centerX(), rect.top);
        // For a 200 × 100 rectangle the perimeter is 600. Percent 0.25 gives 150: 100 from the top
        // centre to the top-right corner, then 50 down the right side.
        pathMeasure.setPath(borderPath, false);
        progressPath.reset();
        pathMeasure.getSegment(0f, pathMeasure.getLength() * percent, progressPath, true);
        canvas.drawPath(progressPath, progressPaint);
    }
}
