package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.LogUtils;

/**
 * Screen analytics: each event goes to Firebase Analytics (through LogUtils) and is remembered in
 * its own preferences, so a screen can ask whether an event has happened and log some only once.
 */
public class Analytics {
    public static final Analytics INSTANCE = new Analytics();

    private static final String PREFS = "analytics";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    private static String key(AnalyticsCategory category, AnalyticsEvent event) {
        return category.key + "_" + event.key;
    }

    public static void log(Context context, AnalyticsCategory category, AnalyticsEvent event) {
        if (context == null || category == null || event == null) {
            return;
        }
        getPreferences(context).edit().putLong(key(category, event), System.currentTimeMillis()).apply();
        LogUtils.logWithExtra(context, category.key, event.key);
    }

    public static void logEvent(Context context, AnalyticsCategory category, AnalyticsEvent event) {
        log(context, category, event);
    }

    public static void track(Context context, AnalyticsCategory category, AnalyticsEvent event) {
        log(context, category, event);
    }

    public static boolean hasEvent(Context context, AnalyticsCategory category, AnalyticsEvent event) {
        return getPreferences(context).contains(key(category, event));
    }

    /** Logs name with its value under key. */
    public static void log(Context context, String name, String value, String key) {
        LogUtils.logSimple(context, name, TextUtils.isEmpty(key) ? value : key + "_" + value);
    }

    /** Logs the event the first time only; true when it was logged now. */
    public static boolean logOnce(Context context, String category, String label, String value) {
        String key = "uv_" + category + "_" + label + "_" + value;
        SharedPreferences prefs = getPreferences(context);
        if (prefs.contains(key)) {
            return false;
        }
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        LogUtils.logWithSuffix(context, category, label, value);
        return true;
    }

    public static void logAction(Context context, String category, String action, String label, String value) {
        LogUtils.logWithSuffix(context, category, action, TextUtils.isEmpty(label) ? value : label + "_" + value);
    }

    /**
     * Whether the category was recorded before this call; logs label/value when send is set and
     * marks the category recorded when mark is set.
     */
    public static boolean record(Context context, AnalyticsCategory category, String label, String value,
                                 boolean send, boolean mark) {
        SharedPreferences prefs = getPreferences(context);
        String key = "record_" + category.key;
        boolean recorded = prefs.contains(key);
        if (send) {
            LogUtils.logWithExtra(context, TextUtils.isEmpty(label) ? category.key : label, value);
        }
        if (mark) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
        return recorded;
    }

    public void track(Context context, String category, String action) {
        LogUtils.logWithExtra(context, category, action);
    }

    public void trackWithLabel(Context context, String category, String action, String label) {
        LogUtils.logWithSuffix(context, category, action, label);
    }
}
