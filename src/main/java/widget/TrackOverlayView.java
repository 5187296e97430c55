package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import java.util.List;

/**
 * Draws the walk's route over the map in screen points while the map itself draws nothing of
 * it: a line from the start through each new point, a dot at the start and an arrow at the
 * walker pointing along the bearing. When the map moves, the drawing follows by the offset.
 */
public class TrackOverlayView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path arrow = new Path();
    private boolean hasStart;
    private float lastX;
    private float lastY;
    private float bearing;
    private int offsetX;
    private int offsetY;

    public TrackOverlayView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f * density);
        linePaint.setColor(Color.parseColor("#33DF93"));
        dotPaint.setColor(Color.WHITE);
        float size = 8f * density;
        arrow.moveTo(0f, -size);
        arrow.lineTo(size * 0.7f, size);
        arrow.lineTo(0f, size * 0.5f);
        arrow.lineTo(-size * 0.7f, size);
        arrow.close();
    }

    /** Forgets the route drawn so far. */
    public void reset() {
        path.reset();
        hasStart = false;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    public void setStartPoint(Point start, float bearing) {
        path.reset();
        path.moveTo(start.x, start.y);
        lastX = start.x;
        lastY = start.y;
        this.bearing = bearing;
        offsetX = 0;
        offsetY = 0;
        hasStart = true;
        invalidate();
    }

    /** Goes on from the last point by this many pixels; drawn at once when asked. */
    public void addSegment(int dx, int dy, float bearing, boolean draw) {
        if (!hasStart) {
            return;
        }
        lastX += dx;
        lastY += dy;
        path.lineTo(lastX, lastY);
        this.bearing = bearing;
        if (draw) {
            invalidate();
        }
    }

    /** The whole route at once, in screen points. */
    public void setPoints(List<Point> points, float bearing) {
        path.reset();
        hasStart = false;
        for (Point point : points) {
            if (!hasStart) {
                path.moveTo(point.x, point.y);
                hasStart = true;
            } else {
                path.lineTo(point.x, point.y);
            }
            lastX = point.x;
            lastY = point.y;
        }
        this.bearing = bearing;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    /** How far the map moved since the points were projected. */
    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasStart) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.drawPath(path, linePaint);
        canvas.translate(lastX, lastY);
        canvas.rotate(bearing);
        canvas.drawPath(arrow, dotPaint);
        canvas.restore();
    }
}
