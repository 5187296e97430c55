package chart.data;

/**
 * A ChartData subclass that includes all BarDataSet objects.
 */
public class BarData extends ChartData<BarDataSet> {

    private float groupSpace = 0.8f;

    public boolean isGrouped() {
        return dataSets.size() > 1;
    }

    public float getGroupSpace() {
        if (!isGrouped())
            return 0f;
        else
            return groupSpace;
    }
}
