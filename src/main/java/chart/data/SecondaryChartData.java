package chart.data;

/**
 * Data of a further chart type that CombinedData can hold beside its lines and bars.
 */
public class SecondaryChartData extends ChartData<LineRadarDataSet<?>> {

    public SecondaryChartData() {
        super();
    }
}
