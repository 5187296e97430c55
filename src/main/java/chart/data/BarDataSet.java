package chart.data;

/**
 * Determines how to draw the data within a DataSet object.
 */
public class BarDataSet extends LineRadarDataSet<BarEntry> {
    /**
     * the size of the stacks, indicates how many entries are stack inside the
     * stacked-bar entry
     */
    private int stackSize;

    /**
     * the space that is left out on the left and right side of each
     * BarEntry
     */
    private float barSpace;

    /**
     * labels describing the different values of the stacked bars
     */
    private String[] stackLabels;

    /**
     * the maximum number of bars that are stacked upon each other
     */
    private int stackLimit;

    protected BarDataSet() {
        super(null, null);
    }

    /**
     * Get stack size: more than 1 meaning stacked
     *
     * @return
     */
    public int getStackSize() {
        return stackSize;
    }

    /**
     * Returns true if this DataSet is stacked (stacksize > 1) or not.
     *
     * @return
     */
    public boolean isStacked() {
        return stackSize > 1 ? true : false;
    }


    /**
     * returns the stack index of this DataSet
     *
     * @return
     */
    public int getStackIndex() {
        return stackIndex;
    }

    private int stackIndex;

    /**
     * Returns the space that is left out on the left and right side of each
     * BarEntry
     *
     * @return
     */
    public float getBarSpace() {
        return barSpace;
    }

    /**
     * Returns the maximum number of bars that can be stacked upon another in
     * this DataSet.
     *
     * @return
     */
    public int getStackLimit() {
        return stackLimit;
    }

    /**
     * Returns the array of labels used to describe different values of the
     * stacked bars.
     *
     * @return
     */
    public String[] getStackLabels() {
        return stackLabels;
    }

}
