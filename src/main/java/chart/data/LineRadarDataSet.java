package chart.data;

import android.graphics.Color;

import chart.util.ChartUtils;

import java.util.List;

/**
 * data set for line and radar
 */
public abstract class LineRadarDataSet<T extends ChartEntry> extends DataSet<T> {

    /**
     * color that is used for drawing the highlight indicators
     */
    protected int highlightColor = Color.rgb(255, 187, 115);

    /**
     * flag indicating whether highlight lines should be drawn or not
     */
    private boolean drawHorizontalHighlight = false;

    /**
     * flag indicating whether highlight lines should be drawn or not
     */
    private boolean drawVerticalHighlight = false;

    /**
     * the width of the drawn data lines
     */
    private float lineWidth = ChartUtils.convertDpToPixel(8f);

    /**
     * flag that indicates if filled drawing is enabled or not
     */
    private boolean drawFilled = false;

    /**
     * Constructor for this dataset
     */
    public LineRadarDataSet(List<T> values, String label) {
        super(values, label);
    }


    public boolean isDrawHorizontalHighlight() {
        return drawHorizontalHighlight;
    }

    public boolean isDrawVerticalHighlight() {
        return drawVerticalHighlight;
    }

    public int getHighlightColor() {
        return highlightColor;
    }


    public boolean isDrawFilled() {
        return drawFilled;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Sets the width of the drawn line in dp.
     */
    public void setLineWidth(float width) {
        this.lineWidth = ChartUtils.convertDpToPixel(width);
    }


    /**
     * set or hide the horizontal highlight-line
     *
     * @param enabled
     */
    public void setDrawHorizontalHighlight(boolean enabled) {
        this.drawHorizontalHighlight = enabled;
    }

    /**
     * set or hide the vertical highlight-line
     *
     * @param enabled
     */
    public void setDrawVerticalHighlight(boolean enabled) {
        this.drawVerticalHighlight = enabled;
    }

}
