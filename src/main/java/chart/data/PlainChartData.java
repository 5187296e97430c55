/*
 * ChartData with no extra members, built with empty x-value and data set lists.
 */
package chart.data;

public class PlainChartData extends ChartData<LineRadarDataSet<?>> {

    public PlainChartData() {
        super();
    }
}
