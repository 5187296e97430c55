package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pulse around a button: a rounded outline that grows from the button's size (the anchor) to
 * the view's bounds as the progress runs from 0 to 100, fading out as it goes.
 */
public class PauseRippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float anchorWidth;
    private float anchorHeight;
    private float progress;

    public PauseRippleView(Context context) {
        this(context, null);
    }

    public PauseRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /** The size of the button the pulse starts from. */
    public void setRippleSize(float width, float height) {
        anchorWidth = width;
        anchorHeight = height;
        invalidate();
    }

    public void setAnchorSize(float width, float height) {
        setRippleSize(width, height);
    }

    /** 0 to 100. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fraction = progress / 100f;
        float width = anchorWidth + (getWidth() - anchorWidth) * fraction;
        float height = anchorHeight + (getHeight() - anchorHeight) * fraction;
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        bounds.set(left, top, left + width, top + height);
        paint.setAlpha((int) (255 * (1f - fraction)));
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, paint);
    }
}
