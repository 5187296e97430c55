package chart.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions for the charts. {@link #init(Context)} must run once (the main screen calls
 * it) before sizes in dp are turned into pixels.
 */
public final class ChartUtils {

    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Converts dp to pixels; before {@link #init(Context)} the value is returned as it is.
     */
    public static float convertDpToPixel(float dp) {
        if (metrics == null) {
            return dp;
        }
        return dp * metrics.density;
    }
}
