package chart.data;

import android.graphics.Color;

import chart.components.YAxis;
import chart.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line (or bar series) of a chart, with its label and how it is drawn.
 * Entries are kept in the order of their x-index.
 */
public abstract class DataSet<T extends ChartEntry> {

    /**
     * the entries this DataSet represents
     */
    protected List<T> entries;

    /**
     * the label that describes this DataSet
     */
    private String label;

    /**
     * maximum and minimum y-value of the entries of the last calcMinMax range
     */
    protected float yMax = 0.0f;

    protected float yMin = 0.0f;

    /**
     * the sum of all y-values
     */
    private float yValueSum = 0.0f;

    private int color = Color.rgb(140, 234, 255);

    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    private boolean drawValues = true;

    private boolean highlightEnabled = true;

    private ValueFormatter valueFormatter;

    private int valueTextColor = Color.BLACK;

    private float valueTextSize = 17f;

    public DataSet(List<T> values, String label) {
        this.entries = values != null ? values : new ArrayList<T>();
        this.label = label;
        calcMinMax(0, 0);
        calcYValueSum();
    }

    /**
     * Calculates the minimum and maximum y-value of the entries whose x-index lies from fromX to
     * toX; a toX of 0 or less takes every entry from fromX on.
     */
    public void calcMinMax(int fromX, int toX) {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : entries) {
            int x = e.getXIndex();
            if (x < fromX || (toX > 0 && x > toX)) {
                continue;
            }
            if (e.getVal() < yMin)
                yMin = e.getVal();
            if (e.getVal() > yMax)
                yMax = e.getVal();
        }
        if (yMin == Float.MAX_VALUE) {
            yMin = 0f;
            yMax = 0f;
        }
    }

    private void calcYValueSum() {
        yValueSum = 0f;
        for (T e : entries) {
            yValueSum += e.getVal();
        }
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public float getYValueSum() {
        return yValueSum;
    }

    public float getYMax() {
        return yMax;
    }

    public float getYMin() {
        return yMin;
    }

    /**
     * Returns the entry at the given x-index, or the one with the closest x-index; null when
     * there are no entries.
     */
    public T getEntryForXIndex(int xIndex) {
        T closest = null;
        for (T e : entries) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
            if (closest == null
                    || Math.abs(e.getXIndex() - xIndex) < Math.abs(closest.getXIndex() - xIndex)) {
                closest = e;
            }
        }
        return closest;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /**
     * Sets the size of the value texts in dp.
     */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }
}
