package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import ads.policy.AnalyticsLogger;
import app.analytics.Analytics;

/**
 * Analytics events under the names the screens use; each goes to Firebase Analytics through
 * AnalyticsLogger / LogUtils, and to the log. Callers reach it statically or through INSTANCE.
 */
public class EventLogger {
    public static final EventLogger INSTANCE = new EventLogger();
    public static final EventLogger instance = INSTANCE;

    private static final String KEY_EVENT_COUNT = "event_count";

    public static void log(String event) {
        Log.i("EventLogger", event);
    }

    public static void log(Context context, String event) {
        LogUtils.logEvent(context, event);
    }

    public static void log(Context context, String category, String content) {
        LogUtils.logWithExtra(context, category, content);
    }

    public static void log(Context context, String event, String[] keys, Object[] values) {
        AnalyticsLogger.logArrays(context, event, keys, values);
    }

    public static void logEvent(Context context, String event) {
        LogUtils.logEvent(context, event);
    }

    public static void logEvent(Context context, String category, String content) {
        log(context, category, content);
    }

    public static void logEvent(Context context, String category, String action, String label, Long value) {
        LogUtils.logFull(context, category, action, label, value);
    }

    public static void logInfo(Context context, String category, String content) {
        LogUtils.logWithExtra(context, category, content);
    }

    public static void logEventPair(Context context, String category, String value1, String value2) {
        LogUtils.logWithExtra(context, category, value1.isEmpty() || value2.isEmpty() ? value1 : value1 + "_" + value2);
    }

    public static void logException(Context context, String key, Throwable throwable, boolean fatal) {
        LogUtils.logException(context, key, throwable, fatal);
    }

    /** The key under which a once-only ("uv") event is kept, as AnalyticsReporter writes it. */
    public String buildUvKey(String key) {
        return "uv_" + key;
    }

    /** Counts each event that reached Firebase Analytics. */
    public static void onEventLogged(Context context) {
        SharedPreferences prefs = Analytics.getPreferences(context);
        prefs.edit().putLong(KEY_EVENT_COUNT, prefs.getLong(KEY_EVENT_COUNT, 0L) + 1).apply();
    }

    /** Sends the number of events counted so far as one event. */
    public static void send(Context context) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_EVENT_COUNT, Analytics.getPreferences(context).getLong(KEY_EVENT_COUNT, 0L));
        AnalyticsLogger.logEventAndSync(context, KEY_EVENT_COUNT, bundle, false);
    }
}
