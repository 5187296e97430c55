package chart.data;

import chart.components.YAxis;
import chart.util.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for chart data holding a list of DataSets.
 */
public abstract class ChartDataBase<T extends DataSet<? extends ChartEntry>> {

    /**
     * maximum y-value in the value array across all axes
     */
    protected float yMax = 0.0f;

    /**
     * the minimum y-value in the value array across all axes
     */
    protected float yMin = 0.0f;

    /**
     * maximum y-value for the left axis
     */
    protected float leftYMax = 0.0f;

    /**
     * minimum y-value for the left axis
     */
    protected float leftYMin = 0.0f;

    /**
     * maximum y-value for the right axis
     */
    protected float rightYMax = 0.0f;

    /**
     * minimum y-value for the right axis
     */
    protected float rightYMin = 0.0f;

    /**
     * total y-sum across all DataSet objects the this object represents.
     */
    private float yValueSum = 0.0f;

    /**
     * the last start value used for calcMinMax
     */
    protected int phaseX = 0;

    /**
     * the average length (in characters) across all x-value strings
     */
    private float averageLength = 0.0f;

    /**
     * array that holds all DataSets the this object represents
     */
    protected List<T> dataSets;

    /**
     * the x-values the chart represents
     */
    protected List<String> xVals;

    /**
     * list of labels used for the x-axis
     */
    protected List<String> extraLabels;

    /**
     * Default constructor.
     */
    public ChartDataBase() {
        xVals = new ArrayList<>();
        dataSets = new ArrayList<>();
    }

    /**
     * Constructor taking a list of x-values.
     *
     */
    public ChartDataBase(List<String> xVals) {
        this.xVals = xVals;
        dataSets = new ArrayList<>();
        init();
    }

    /**
     * Calculates the average (across all x-values) length of all x-value strings.
     */
    private void calcAverageLength() {

        if (xVals.size() <= 0) {
            averageLength = 1;
            return;
        }

        float sum = 1;

        for (int i = 0; i < xVals.size(); i++) {
            sum += xVals.get(i).length();
        }

        averageLength = sum / xVals.size();
    }


    private void updateFallbackRange(T firstLeft, T firstRight) {
        if (firstLeft == null) {
            leftYMax = rightYMax;
            leftYMin = rightYMin;
        } else if (firstRight == null) {
            rightYMax = leftYMax;
            rightYMin = leftYMin;
        }
    }

    /**
     * checks itself for the invariant that the amount of values in the entries-array of the DataSet does NOT exceed the
     * maximum x-value count
     */
    private void validateEntries() {
        if (dataSets != null) {
            for (int i = 0; i < dataSets.size(); i++) {
                if (dataSets.get(i).getEntries().size() > xVals.size()) {
                    throw new IllegalArgumentException("One or more of the DataSet Entry arrays are longer than the " +
                            "x-values array of this ChartData object.");
                }
            }
        }
    }


    /**
     * Appends a new DataSet the ChartData object.
     *
     */
    public void addDataSet(T ds) {
        if (ds == null) {
            return;
        }

        entryCount += ds.getEntryCount();
        yValueSum += ds.getYValueSum();

        if (dataSets.size() <= 0) {
            yMax = ds.getYMax();
            yMin = ds.getYMin();

            if (ds.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                leftYMax = ds.getYMax();
                leftYMin = ds.getYMin();
            } else {
                rightYMax = ds.getYMax();
                rightYMin = ds.getYMin();
            }

        } else {
            if (yMax < ds.getYMax())
                yMax = ds.getYMax();
            if (yMin > ds.getYMin())
                yMin = ds.getYMin();

            if (ds.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                if (leftYMax < ds.getYMax())
                    leftYMax = ds.getYMax();
                if (leftYMin > ds.getYMin())
                    leftYMin = ds.getYMin();
            } else {
                if (rightYMax < ds.getYMax())
                    rightYMax = ds.getYMax();
                if (rightYMin > ds.getYMin())
                    rightYMin = ds.getYMin();
            }
        }

        dataSets.add(ds);

        updateFallbackRange(getFirstLeftDataSet(), getFirstRightDataSet());
    }

    /**
     * Does a MinMax calculation on the specified range of the DataSets.
     *
     * @param fromX   the x-value to start the calculation from
     * @param toX the x-value to which to calculate
     */
    public void calcMinMax(int fromX, int toX) {

        if (dataSets == null || dataSets.size() < 1) {
            yMax = 0f;
            yMin = 0f;
        } else {
            this.phaseX = fromX;
            this.phaseY = toX;

            yMin = Float.MAX_VALUE;
            yMax = -Float.MAX_VALUE;

            for (int i = 0; i < dataSets.size(); i++) {

                dataSets.get(i).calcMinMax(fromX, toX);

                if (dataSets.get(i).getYMin() < yMin)
                    yMin = dataSets.get(i).getYMin();

                if (dataSets.get(i).getYMax() > yMax)
                    yMax = dataSets.get(i).getYMax();

            }

            T firstLeft = getFirstLeftDataSet();

            if (firstLeft != null) {
                leftYMax = firstLeft.getYMax();
                leftYMin = firstLeft.getYMin();

                for (T dataSet : dataSets) {
                    if (dataSet.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                        if (dataSet.getYMin() < leftYMin)
                            leftYMin = dataSet.getYMin();
                        if (dataSet.getYMax() > leftYMax)
                            leftYMax = dataSet.getYMax();
                    }
                }
            }

            T firstRight = getFirstRightDataSet();

            if (firstRight != null) {
                rightYMax = firstRight.getYMax();
                rightYMin = firstRight.getYMin();

                for (T dataSet : dataSets) {
                    if (dataSet.getAxisDependency() == YAxis.AxisDependency.RIGHT) {
                        if (dataSet.getYMin() < rightYMin)
                            rightYMin = dataSet.getYMin();
                        if (dataSet.getYMax() > rightYMax)
                            rightYMax = dataSet.getYMax();
                    }
                }
            }

            updateFallbackRange(firstLeft, firstRight);
        }
    }

    /**
     * Returns the minimum y-value for the specified axis.
     *
     * @param axis
     * @return
     */
    public float getYMinForAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? leftYMin : rightYMin;
    }

    /**
     * Returns the maximum y-value for the specified axis.
     *
     * @param axis
     * @return
     */
    public float getYMaxForAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? leftYMax : rightYMax;
    }

    /**
     * Returns the index of the provided DataSet in the DataSet array of this data object.
     *
     * @return
     */
    public int getIndexOfDataSet(T dataSet) {
        for (int i = 0; i < dataSets.size(); i++) {
            if (dataSets.get(i) == dataSet)
                return i;
        }
        return -1;
    }

    /**
     * returns the first DataSet whose axis dependency is LEFT
     *
     * @return
     */
    public T getFirstLeftDataSet() {

        for (T dataSet : dataSets) {
            if (dataSet.getAxisDependency() == YAxis.AxisDependency.LEFT)
                return dataSet;
        }

        return null;
    }

    /**
     * returns the first DataSet whose axis dependency is RIGHT
     *
     * @return
     */
    public T getFirstRightDataSet() {

        for (T dataSet : dataSets) {
            if (dataSet.getAxisDependency() == YAxis.AxisDependency.RIGHT)
                return dataSet;
        }

        return null;
    }


    /**
     * Get Entry for highlight
     *
     * @param highlight
     * @return
     */
    public ChartEntry getEntryForHighlight(Highlight highlight) {
        return dataSets.get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
    }


    /**
     * Returns the maximum y-value across all DataSets.
     *
     * @return
     */
    public float getYMax() {
        return yMax;
    }


    /**
     * Returns the minimum y-value across all DataSets.
     *
     * @return
     */
    public float getYMin() {
        return yMin;
    }


    /**
     * Returns the number of x-values this ChartData represents.
     * This is the size of the x-array of labels.
     *
     * @return
     */
    public int getXValCount() {
        return xVals.size();
    }


    /**
     * Returns the array of x-values that this object represents.
     *
     * @return
     */
    public List<String> getXVals() {
        return xVals;
    }


    /**
     * Returns the array of labels used for the x-axis.
     *
     * @return
     */
    public List<String> getExtraLabels() {
        return extraLabels;
    }

    /**
     * Returns the average length (in characters) across all values in the x-vals array.
     *
     * @return
     */
    public float getAverageLength() {
        return averageLength;
    }

    /**
     * Returns the total number of entries this ChartData represents (the size of all DataSets  combined).
     *
     * @return
     */
    public int getEntryCount() {
        return entryCount;
    }

    /**
     * total entry count, across all DataSet objects
     */
    private int entryCount = 0;

    /**
     * the last end value used for calcMinMax
     */
    protected int phaseY = 0;


    /**
     * Sets the labels used for the x-axis for this LineData.
     *
     * @param xVals
     */
    public void setExtraLabels(List<String> xVals) {
        this.extraLabels = xVals;
    }


    /**
     * Calculates the total number of entries this data object represents.
     */
    protected void calcEntryCount() {

        entryCount = 0;

        if (dataSets == null)
            return;

        int count = 0;

        for (int i = 0; i < dataSets.size(); i++) {
            count += dataSets.get(i).getEntryCount();
        }

        entryCount = count;
    }

    /**
     * Calculates the sum of the absolute y-value sums of all DataSets this object represents.
     */
    protected void calcAbsYSum() {
        yValueSum = 0;

        if (dataSets != null) {

            for (int i = 0; i < dataSets.size(); i++) {
                yValueSum += Math.abs(dataSets.get(i).getYValueSum());
            }
        }
    }


    /**
     * Returns the sum of the absolute values of all y-values inside this data object. Note that
     * negative values are counted as positive values.
     *
     * @return
     */
    public float getYValueSum() {
        return yValueSum;
    }

    /**
     * initialize method
     */
    protected void init() {

        validateEntries();

        calcMinMax(phaseX, phaseY);

        calcAbsYSum();

        calcEntryCount();

        calcAverageLength();
    }

    /**
     * Returns the DataSet at the given index, or null if there is none.
     *
     */
    public T getDataSetByIndex(int index) {
        if (dataSets == null || index < 0 || index >= dataSets.size())
            return null;
        else
            return dataSets.get(index);
    }

    public int getDataSetCount() {
        if (dataSets == null)
            return 0;
        return dataSets.size();
    }

    /**
     * Returns all DataSet objects this ChartData object holds.
     */
    public List<T> getDataSets() {
        return dataSets;
    }
}
