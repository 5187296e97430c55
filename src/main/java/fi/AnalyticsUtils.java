/*
 * Sends the daily-workout module's events and logs to AnalyticsTracker under the fixed category
 * daily, so callers pass only an action and a label.
 */
package fi;

import android.content.Context;

import bj.AnalyticsTracker;

/** Events of the daily-workout module, logged under its own category. */
public class AnalyticsUtils {
    private static final String CATEGORY = "daily";

    public static void event(Context context, String action, String label) {
        // The last argument to the tracker is null for every event sent from here.
        AnalyticsTracker.event(context, CATEGORY, action, label, null);
    }

    public static void log(Context context, String action, String label) {
        AnalyticsTracker.log(context, CATEGORY, action, label);
    }

    public static void logDailyOpened(Context context) {
        event(context, "open", "");
    }
}
