package chart.data;

/**
 * The line data of a chart: the LineDataSets that CombinedData draws as lines.
 */
public class ChartDataSetBuilder extends ChartData<LineDataSet> {

    public ChartDataSetBuilder() {
        super();
    }
}
