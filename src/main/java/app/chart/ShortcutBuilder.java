package app.chart;

import java.math.BigDecimal;

/** Rounding and the log description used while a chart's data is built. */
public class ShortcutBuilder {

    /** The value rounded half-up to the given number of decimals. */
    public static float round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Period, metric and start of a chart, for the debug log. */
    public static String describe(ChartData data) {
        return "period=" + data.getPeriod() + " metric=" + data.getMetric() + " start=" + data.getStartTime();
    }
}
