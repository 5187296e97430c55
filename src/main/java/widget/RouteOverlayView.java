package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Draws a finished walk's route over its map thumbnail: the route line, a start mark and an end
 * mark, on a tinted background.
 */
public class RouteOverlayView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable startMark;
    private Drawable endMark;
    private Path route;
    private float[] start;
    private float[] end;

    public RouteOverlayView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The start and end marks (0: none); flags is kept for the callers' form. */
    public void setMarkers(Context context, int startRes, int endRes, int flags) {
        startMark = startRes != 0 ? ContextCompat.getDrawable(context, startRes) : null;
        endMark = endRes != 0 ? ContextCompat.getDrawable(context, endRes) : null;
    }

    public void setLineStyle(int color, float widthPx) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(widthPx);
        invalidate();
    }

    /** The route in this view's pixels and its two ends (either may be null); cache is unused. */
    public void setRoute(Path path, float[] start, float[] end, Bitmap cache) {
        this.route = path;
        this.start = start;
        this.end = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (route != null) {
            canvas.drawPath(route, linePaint);
        }
        drawMark(canvas, startMark, start);
        drawMark(canvas, endMark, end);
    }

    private void drawMark(Canvas canvas, Drawable mark, float[] at) {
        if (mark == null || at == null) {
            return;
        }
        int w = mark.getIntrinsicWidth() > 0 ? mark.getIntrinsicWidth() : 24;
        int h = mark.getIntrinsicHeight() > 0 ? mark.getIntrinsicHeight() : 24;
        mark.setBounds((int) at[0] - w / 2, (int) at[1] - h / 2, (int) at[0] + w / 2, (int) at[1] + h / 2);
        mark.draw(canvas);
    }
}
