package chart.components;

/**
 * The y-axis of a chart; a DataSet is drawn against the left or the right one.
 */
public class YAxis {

    /**
     * The axis a DataSet is plotted against.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
