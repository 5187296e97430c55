package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the daily workout screens. There is no analytics account here, so events go to
 * the log only.
 */
public class AnalyticsUtils {

    private static final String TAG = "DailyAnalytics";

    public static void logEvent(Context context, String event, String value) {
        Log.i(TAG, event + ": " + value);
    }

    public static void logEventNow(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void trackEvent(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void logEventWithValue(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void logClick(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void logCount(Context context, String event, String value) {
        logEvent(context, event, value);
    }
}
