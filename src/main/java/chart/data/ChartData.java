package chart.data;

import java.util.List;

/**
 * Chart data whose DataSets are LineRadarDataSet objects.
 */
public abstract class ChartData<T extends LineRadarDataSet<? extends ChartEntry>> extends ChartDataBase<T> {

    /**
     * Default constructor.
     */
    public ChartData() {
    }

    /**
     * Constructor taking a list of x-values.
     *
     * @param xVals
     */
    public ChartData(List<String> xVals) {
        super(xVals);
    }
}
