package chart.data;

import android.graphics.Color;

import java.util.List;
import java.util.Locale;

import chart.util.ChartUtils;

/**
 * The entries of one line of a line chart, with how its line and its value circles are drawn.
 */
public class LineDataSet extends LineRadarDataSet<ChartEntry> {

    private int circleColor = Color.rgb(140, 234, 255);

    private int circleColorHole = Color.WHITE;

    private float circleRadius = ChartUtils.convertDpToPixel(4f);

    private boolean drawCircleHole = true;

    private boolean drawCubic = false;

    /**
     * the range, from and to, that the area under the line is filled over
     */
    private float fillFrom = 0f;

    private float fillTo = 0f;

    /**
     * the locale the values are formatted in, and the unit written after them
     */
    private Locale locale = Locale.getDefault();

    private String unit = "";

    public LineDataSet(List<ChartEntry> values, String label) {
        super(values, label);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColorHole() {
        return circleColorHole;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    /**
     * Sets the radius of the value circles in dp.
     */
    public void setCircleRadius(float radius) {
        this.circleRadius = ChartUtils.convertDpToPixel(radius);
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public boolean isDrawCubicEnabled() {
        return drawCubic;
    }

    public void setDrawCubic(boolean enabled) {
        this.drawCubic = enabled;
    }

    public float getFillFrom() {
        return fillFrom;
    }

    public float getFillTo() {
        return fillTo;
    }

    public void setFillRange(float from, float to) {
        this.fillFrom = from;
        this.fillTo = to;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
