package chart.data;

/**
 * One value of a chart: the y-value and the index of the x-value (label) it belongs to.
 */
public class ChartEntry {

    /**
     * the y-value of this entry
     */
    private float val;

    /**
     * the index of the x-value this entry belongs to
     */
    private int xIndex;

    public ChartEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public void setXIndex(int xIndex) {
        this.xIndex = xIndex;
    }
}
