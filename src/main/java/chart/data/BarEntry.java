package chart.data;

/**
 * Subclass of Entry that represents one entry(value) of a BarChart. Each bar can encapsulate
 * multiple different values.
 */
public class BarEntry extends ChartEntry {

    /**
     * array of values, in case the bar is drawn stacked
     */
    private float[] yVals;


    protected BarEntry() {
        super(0.0F, 0);
    }

    public float getSumAbove(int stackIndex) {
        if (yVals == null)
            return 0f;
        else {
            float remainsSum = 0f;
            for (int i = yVals.length - 1; i > stackIndex && i >= 0; i--) {
                remainsSum += yVals[i];
            }

            return remainsSum;
        }
    }

    public int getIndexForValue(float val) {
        int result = 0;

        if (yVals == null)
            return result;
        else {
            int y = yVals.length - 1;
            float sum = 0f;
            while (y > 0 && val > sum + yVals[y]) {
                sum += yVals[y];
                y--;
            }
            result = y;
        }

        return result;
    }

    /**
     * Returns the references to all values in the stack (all the segments in
     * the stacked-bar).
     *
     * @return
     */
    public float[] getYVals() {
        return yVals;
    }
}
