/*
 * Chart data that combines a bar part and a line part. Only the line part's data sets are merged
 * into this object's own list. The plain, stub and secondary getters always return null.
 */
package chart.data;

import java.util.List;

public class CombinedData extends ChartData<LineRadarDataSet<?>> {

    private BarData barData;
    private ChartDataSetBuilder lineData;


    public CombinedData() {
        super();
    }

    public CombinedData(List<String> xVals) {
        super(xVals);

    } // constructor

    public BarData getBarData() {
        return barData;
    }

    public PlainChartData getPlainChartData() {
        return null;
    }

    public ChartDataStub getChartDataStub() {
        return null;
    }

    public ChartDataSetBuilder getLineData() {
        return lineData;
    }

    public SecondaryChartData getSecondaryData() {
        return null;
    }


    /**
     * Appends the sets to the inherited list and reruns init, which throws if any set has more
     * entries than there are x-values. With the default constructor's empty x-values, any
     * non-empty line set is rejected.
     */
    public void setLineData(ChartDataSetBuilder data) {
        lineData = data;
        dataSets.addAll(data.getDataSets());
        init();
    }
}
