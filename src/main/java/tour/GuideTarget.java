package tour;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The guide's full-window layer: the page dimmed, a rounded hole over the target, and the guide's
 * components laid over it. A tap in the hole is a tap on the target; one outside dismisses the
 * guide when it may be touched outside.
 */
public class GuideTarget extends FrameLayout {
    private final Paint dim = new Paint();
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private Rect targetRect = new Rect();
    private float cornerRadius;
    private int padding;
    GuideDialog dialog;

    public GuideTarget(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
    }

    void configure(int alpha, float cornerRadius, int padding) {
        dim.setColor(Color.argb(alpha, 0, 0, 0));
        this.cornerRadius = cornerRadius;
        this.padding = padding;
    }

    /** Where the target is, in window coordinates. */
    public void setTargetRect(Rect rect) {
        targetRect = new Rect(rect);
        invalidate();
    }

    public Rect getTargetRect() {
        return targetRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        hole.set(targetRect.left - padding, targetRect.top - padding, targetRect.right + padding, targetRect.bottom + padding);
        canvas.drawRoundRect(hole, cornerRadius, cornerRadius, clear);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dialog != null) {
            dialog.onTouch(targetRect.contains((int) event.getX(), (int) event.getY()));
        }
        return true;
    }
}
