/*
 * setCount and setProgress only store state and invalidate; onDraw does all the work. All dots are
 * drawn dim. Then one white dot is drawn at the fractional index position + offset, so it moves
 * smoothly between dots. The dot diameter equals the view's height.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots under a pager: one dot a page, and the current page's dot sliding towards the
 * next one as the pager scrolls (position plus offset).
 */
public class CustomIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int position;
    private float offset;

    public CustomIndicator(Context context) {
        this(context, null);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        // A negative count is treated as 0, and nothing is drawn.
        this.count = Math.max(count, 0);
        invalidate();
    }

    public void setProgress(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float radius = getHeight() / 2f;
        // Dot centres sit four radii apart: a height of 10 gives radius 5, centres 20 apart and
        // gaps of 10.
        float step = radius * 4f;
        // Centres the row: with width 100 and 3 dots, start = (100 - 40) / 2 = 30, so the dots sit
        // at 30, 50 and 70.
        float start = (getWidth() - step * (count - 1)) / 2f;
        paint.setColor(Color.argb(80, 255, 255, 255));
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + step * i, radius, radius, paint);
        }
        // Position 1 with offset 0.5 gives 1.5, halfway between the second and third dots; the min
        // keeps it from passing the last dot.
        float current = Math.min(position + offset, count - 1);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(start + step * current, radius, radius, paint);
    }
}
