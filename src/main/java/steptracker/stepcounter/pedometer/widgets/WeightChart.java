/*
 * Sets up a chart view for weight readings: the constructor applies base-class options, styles
 * both axes and the x axis, and registers a marker view. setData recomputes the left axis bounds
 * and looks up the x label now at the chart's horizontal centre before handing the new data to the
 * base class. The nested marker fills weight, unit and date texts for an entry, then picks
 * horizontal and vertical offsets from the entry's position so the marker stays inside the chart
 * with a pointer image on the matching side.
 */
package steptracker.stepcounter.pedometer.widgets;

import a4.f_2;
import a4.h_2;
import a4.i_2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import utils.ActivityLauncher;
import app.config.DensityUtils;

import e4.c_2;

import g4.e_2;
import g4.k_2;
import g4.l_2;

import java.util.List;

import app.font.FontManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

import z3.d_2;

public class WeightChart extends d_2 implements c_2 {


    public WeightChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupChart(context);
    }

    private void setupChart(Context context) {
        getLegend().g(false);
        setNoDataText(context.getString(R.string.drive_loading));
        setDrawGridBackground(true);
        setDoubleTapToZoomEnabled(false);
        setGridBackgroundColor(0x00000000); // transparent
        setScaleEnabled(false);
        setDescription("");

        WeightMarkerView mv = new WeightMarkerView(this, context);
        setMarkerView(mv);
        setTextSize(12);
        setTypeface(FontManager.getInstance().getDefaultTypeface());
        setDrawScrollXHighlightLine(false);

        setOnChartScrollListener(this);

        i_2 yAxis = getAxisRight();
        yAxis.g(false);

        i_2 leftAxis = getAxisLeft();
        leftAxis.Z(new k_2() {
            @Override
            public String a(float value) {
                // Check if the value is an integer
                int intValue = Math.round(value);
                if (intValue == value) {
                    return String.valueOf(intValue);  // No decimal if it's an integer
                } else {
                    // Display one decimal place if it's not an integer
                    return String.valueOf((int) (value * 10) / 10.0f);
                }
            }
        });
        leftAxis.x(true);
        leftAxis.w(false);
        leftAxis.X(i_2.b_2.OUTSIDE_CHART);
        leftAxis.y(getResources().getColor(R.color.gray_3));
        leftAxis.Y(false);
        leftAxis.W(5);
        leftAxis.k(3.0f);
        leftAxis.j(FontManager.getInstance().getLabelTypeface(context)); // set new typeface
        leftAxis.h(getResources().getColor(R.color.white_50));
        leftAxis.i(12);
        leftAxis.z(1.0f);


        h_2 xAxis = getXAxis();
        xAxis.P(h_2.a_2.BOTH_SIDED); // set position for chart axis
        xAxis.w(false);
        xAxis.x(false);
        xAxis.i(12);
        xAxis.O(6);
        xAxis.j(FontManager.getInstance().getLabelTypeface(context)); // set new typeface
        xAxis.h(getResources().getColor(R.color.white_50));
        xAxis.A(getResources().getColor(R.color.gray_3));
    }

    /**
     * The four c_2 callbacks are left empty, so the listener registration in setupChart causes no
     * work here.
     */
    @Override
    public void a() {

    }

    @Override
    public void c() {

    }

    @Override
    public void e() {

    }

    @Override
    public void h() {

    }

    /**
     * Runs before super.setData, so getData still returns the previous data. The chart's centre x,
     * minus vph.F(), is handed in an array to f, and the first element is then read back as an
     * index into the old x labels. The last position of that same label in the new labels is
     * passed to S. On the first call, with no old data, the new list's last index is passed
     * instead; an empty new list then gives -1.
     */
    public void highlightNearest(b4.i_2 data) {
        List<String> xVals = data.p();
        if (xVals == null) return;

        b4.i_2 chartData = (b4.i_2) getData();
        if (chartData == null) {
            S(xVals.size() - 1); // no data yet: go to the last index
            return;
        }
        List<String> dataXVals = chartData.p();
        if (dataXVals == null) return;

        float[] location = new float[2];
        l_2 vph = getViewPortHandler();
        location[0] = getWidth() / 2 - vph.F(); // get center location of chart translationX
        i(i_2.a_2.LEFT).f(location);
        // Negative or out-of-range positions return without calling S, leaving the view where it
        // was.
        if (location[0] < 0) return;

        int indx = Math.round(location[0]);
        if (indx >= dataXVals.size()) return;
        String x = dataXVals.get(indx); // x value at the center
        int tIndex = xVals.lastIndexOf(x);
        if (tIndex >= 0) { // if lastIndexOf() returns -1 the value is not in the new data
            S(tIndex); // move to this index
        }
    }

    /**
     * The first element of the list from e_2.a is used as the minimum and the last as the maximum;
     * an empty list makes get throw IndexOutOfBoundsException.
     */
    public void updateAxisRange(b4.i_2 t) {
        // compute the left axis range
        i_2 leftAxis = getAxisLeft();
        List<Double> listAxis = e_2.a(t.D().q(), t.D().s(), leftAxis.F());
        float maxValue = listAxis.get(listAxis.size() - 1).floatValue();
        float minValue = listAxis.get(0).floatValue();

        leftAxis.U(maxValue);
        leftAxis.V(minValue);
    }

    /**
     * Order matters: the axis range and the centre lookup both need the old data still attached,
     * and super.setData replaces it.
     */
    @Override
    public void setData(b4.i_2 data) {
        updateAxisRange(data);

        highlightNearest(data);
        super.setData(data);
    }


    public static class WeightMarkerView extends f_2 {
        private Context context;
        private WeightChart chart;
        /**
         * xOffset is negative while the marker is shifted left to stay inside the chart, and 0
         * when the entry is too close to an edge; yOffset picks whether the marker sits above or
         * below the entry.
         */
        private int pointerOffsetPx, yOffset, xOffset; // in pixel device
        private int edgeGapPx, markerWidth;
        private float[] position;
        ConstraintSet constraints = new ConstraintSet();
        private ConstraintLayout rootLayout;
        private TextView weightText, unitText, dateText;
        private ImageView pointerUp, pointerDown;

        public WeightMarkerView(WeightChart chart, Context context) {
            super(context, R.layout.weight_marker);
            this.context = context;
            this.chart = chart;
            this.pointerOffsetPx = DensityUtils.dpToPx(6, context);
            this.edgeGapPx = DensityUtils.dpToPx(5, context);
            rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
            weightText = rootLayout.findViewById(R.id.tv_weight);
            unitText = rootLayout.findViewById(R.id.tv_unit);
            dateText = rootLayout.findViewById(R.id.tv_date);
            pointerUp = rootLayout.findViewById(R.id.iv_pointer_up);
            pointerDown = rootLayout.findViewById(R.id.iv_pointer_down);
        }

        @Override
        public void a(Canvas canvas, float drawY, float drawX) {
            // Chart will draw points before layout. So we need to ignore this draw
            if (markerWidth != getMeasuredWidth()) {
                chart.postInvalidate();
                return;
            }
            if (xOffset < 0) {
                super.a(canvas, position[0], position[1]);
            }
        }

        @Override
        public void b(b4.k_2 e, int dataSetIndex) {
            // set the entry-value as the display text
            weightText.setText(ActivityLauncher.formatWeight(context, e.c(), 1));
            unitText.setText(ActivityLauncher.getWeightUnit(context) == 0 ? R.string.unit_kg : R.string.unit_lbs);
            dateText.setText(chart.r(e.d()));
            position = chart.q(e, dataSetIndex);
            markerWidth = getMeasuredWidth();
            xOffset = -markerWidth / 2;

            float startX = chart.getViewPortHandler().d();
            // Example with startX 40, markerWidth 200 and a 11px pointer-plus-gap: an entry at x
            // 100 is 60px in, less than 100, so xOffset becomes -60 and the marker starts at the
            // edge.
            if (position[0] - startX < markerWidth / 2) {
                if (position[0] - startX < pointerOffsetPx + edgeGapPx) {
                    xOffset = 0;
                } else {
                    xOffset = (int) -(position[0] - startX);
                }
            } else if (position[0] + markerWidth / 2 >= chart.getWidth()) {
                if (position[0] + pointerOffsetPx + edgeGapPx >= chart.getWidth()) {
                    xOffset = 0;
                } else {
                    xOffset = (int) (chart.getWidth() - position[0] - markerWidth);
                }
            }

            constraints.c(rootLayout);
            // An entry in the lower half shows the down pointer and gets a negative yOffset of the
            // marker's height plus the pointer gap; an entry in the upper half shows the up
            // pointer and a positive gap.
            if (position[1] > chart.getHeight() / 2) {
                constraints.v(R.id.iv_pointer_up, View.GONE);
                constraints.v(R.id.iv_pointer_down, View.VISIBLE);
                yOffset = -getHeight() - pointerOffsetPx;
            } else {
                constraints.v(R.id.iv_pointer_up, View.VISIBLE);
                constraints.v(R.id.iv_pointer_down, View.GONE);
                yOffset = pointerOffsetPx;
            }

            // The negated xOffset is passed to q for R.id.gl_marker, so in the 950 example that
            // value is 150 and the pointer follows the entry instead of the marker's centre.
            constraints.q(R.id.gl_marker, -xOffset);
            constraints.a(rootLayout);
        }

        @Override
        public int getXOffset() {
            return xOffset;
        }

        @Override
        public int getYOffset() {
            return yOffset;
        }
    }
}
