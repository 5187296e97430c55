/*
 * Draws the line data of a CombinedData as a simple chart. setData and setVisibleXRange only store
 * state and invalidate; onDraw then finds the first visible x index, scans the visible entries of
 * all sets for a shared y range, places each x index in an evenly spaced column and each value by
 * height, and draws one path with circles per set. Finally it writes every seventh label under the
 * chart. Unless the parent fixes the height, the view is 160 dp tall.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import chart.data.ChartDataSetBuilder;
import chart.data.ChartEntry;
import chart.data.CombinedData;
import chart.data.LineDataSet;
import chart.util.ChartUtils;

/**
 * A plain line chart of a {@link CombinedData}'s line data: the last visible range of x-values
 * (days) across the width, each line data set drawn as a line through its entries with a circle
 * on each (line width and radius in pixels, as the data sets keep them), and the short x labels under the chart.
 */
public class LineChartView extends View {
    /**
     * Labels go on every seventh x index counted from the first visible one, so they do not crowd
     * each other.
     */
    private static final int LABEL_STEP = 7;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private CombinedData data;
    private int visibleXRange = 30;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ChartUtils.init(context);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(10 * density);
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public CombinedData getData() {
        return data;
    }

    /** How many x-values (days) fit in the width; the chart shows the last ones. */
    public void setVisibleXRange(int range) {
        visibleXRange = Math.max(1, range);
        invalidate();
    }

    /** The first x index shown. */
    public int getFirstVisibleX() {
        // With 45 x-values and a range of 30, the first index is 15; with fewer x-values than the
        // range it is 0 and the chart leaves empty columns on the right.
        return data == null ? 0 : Math.max(0, data.getXValCount() - visibleXRange);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width always takes the given size; the height uses the exact size only in EXACTLY
        // mode, otherwise 160 dp.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (160 * density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getLineData() == null) {
            return;
        }
        ChartDataSetBuilder lines = data.getLineData();
        int first = getFirstVisibleX();
        float labelHeight = labelPaint.getTextSize() + 4 * density;
        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - labelHeight;
        // range − 1 gaps put the first visible index at left and the last at right; with a range
        // of 30 and 290 px of width each step is 10 px. Math.max avoids a zero divisor when the
        // range is 1.
        float step = (right - left) / Math.max(1, visibleXRange - 1);

        // One y range is shared by all sets, so their lines are comparable; only entries before
        // the first visible index are left out.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : lines.getDataSets()) {
            for (ChartEntry entry : set.getEntries()) {
                if (entry.getXIndex() >= first) {
                    min = Math.min(min, entry.getVal());
                    max = Math.max(max, entry.getVal());
                }
            }
        }
        // No visible entry gives a 0 to 1 range; a flat span is widened, so all values of 5 give
        // 4.5 to 5.5, drawing the line mid-height and avoiding division by zero below.
        if (min > max) {
            min = 0;
            max = 1;
        } else if (max - min < 1f) {
            min -= 0.5f;
            max += 0.5f;
        }
        for (LineDataSet set : lines.getDataSets()) {
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            circlePaint.setColor(set.getCircleColor());
            path.reset();
            // The first visible entry starts the path and later ones extend it, which relies on
            // entries being in x-index order.
            boolean started = false;
            for (ChartEntry entry : set.getEntries()) {
                if (entry.getXIndex() < first) {
                    continue;
                }
                float x = left + (entry.getXIndex() - first) * step;
                // The y-axis is flipped: with min 0 and max 10, a value of 5 lands halfway between
                // bottom and top.
                float y = bottom - (entry.getVal() - min) / (max - min) * (bottom - top);
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
                canvas.drawCircle(x, y, set.getCircleRadius(), circlePaint);
            }
            canvas.drawPath(path, linePaint);
        }
        // Extra labels, when set, replace the x-values as the label texts.
        List<String> labels = data.getExtraLabels() != null ? data.getExtraLabels() : data.getXVals();
        for (int i = first; i < labels.size() && i < first + visibleXRange; i += LABEL_STEP) {
            String label = labels.get(i);
            // Each label is centered on its column and clamped at 0 so the first one is not cut at
            // the left edge.
            float x = left + (i - first) * step - labelPaint.measureText(label) / 2;
            canvas.drawText(label, Math.max(0, x), getHeight() - getPaddingBottom() - 2 * density, labelPaint);
        }
    }
}
