/*
 * ChartData with no extra members, built with empty x-value and data set lists.
 */
package chart.data;

public class ChartDataStub extends ChartData<LineRadarDataSet<?>> {

    public ChartDataStub() {
        super();
    }
}
