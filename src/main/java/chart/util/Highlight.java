package chart.util;

/**
 * A selected value of a chart: the x-index and the DataSet it belongs to.
 */
public class Highlight {

    private final int xIndex;

    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
