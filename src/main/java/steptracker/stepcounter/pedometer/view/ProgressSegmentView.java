package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar cut into the parts of a walk or a warm-up, each as wide as its duration: parts done are
 * filled, the current one up to the time spent in it.
 */
public class ProgressSegmentView extends View {
    private static final float GAP_DP = 3f;
    private static final float HEIGHT_DP = 4f;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> segments = new ArrayList<>();
    private int index;
    private int seconds;
    private float heightRate = 1f;

    public ProgressSegmentView(Context context) {
        this(context, null);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.argb(0x4D, 0xFF, 0xFF, 0xFF));
        donePaint.setColor(Color.rgb(0x4B, 0xBC, 0x9D));
    }

    /** The parts' durations, in seconds. */
    public void setSegments(List<Integer> durations) {
        segments.clear();
        if (durations != null) {
            segments.addAll(durations);
        }
        invalidate();
    }

    /**
     * The part now going on, and the seconds spent: the time since the start of the walk, or
     * the time within the part when that is shorter than the parts before it.
     */
    public void setProgress(int index, int seconds) {
        this.index = index;
        this.seconds = seconds;
        invalidate();
    }

    /** The bar's thickness as a multiple of its normal one. */
    public void setHeightRate(float heightRate) {
        this.heightRate = heightRate;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (HEIGHT_DP * heightRate * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = segments.size();
        if (count == 0) {
            return;
        }
        float total = 0f;
        int before = 0;
        for (int i = 0; i < count; i++) {
            total += Math.max(segments.get(i), 1);
            if (i < index) {
                before += segments.get(i);
            }
        }
        float gap = GAP_DP * getResources().getDisplayMetrics().density;
        float width = getWidth() - gap * (count - 1);
        float inPart = seconds >= before ? seconds - before : seconds;
        float x = 0f;
        for (int i = 0; i < count; i++) {
            float w = width * Math.max(segments.get(i), 1) / total;
            canvas.drawRect(x, 0, x + w, getHeight(), backPaint);
            float done = i < index ? w : i == index ? w * Math.min(1f, inPart / Math.max(segments.get(i), 1)) : 0f;
            if (done > 0f) {
                canvas.drawRect(x, 0, x + done, getHeight(), donePaint);
            }
            x += w + gap;
        }
    }
}
