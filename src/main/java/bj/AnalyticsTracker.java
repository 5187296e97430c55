/*
 * Logs analytics events. Every event helper with a category and an action funnels into the
 * five-argument logEvent, which hands the event to LogUtils.logFull. Shorter forms fill in an
 * empty label and a null value. Triggers, page views, reports and exceptions go to their own
 * LogUtils or AppLogger calls. The two static service-state fields are written only by
 * setServiceState and its aliases, and are read there for a debug line.
 */
package bj;

import android.content.Context;

import app.util.AppLogger;
import app.util.LogUtils;

/**
 * Screen and service analytics as (category, action, label, value) events, sent to Firebase
 * Analytics through LogUtils.
 */
public class AnalyticsTracker {
    /**
     * Static fields: the latest call from any service overwrites both values for the whole
     * process.
     */
    private static boolean foreground;
    private static boolean serviceRunning;

    public static void logEvent(Context context, String category, String action, String label, Long value) {
        LogUtils.logFull(context, category, action, label, value);
    }

    /**
     * A missing value is passed on as null, not 0.
     */
    public static void logEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    /**
     * Without a label, the empty string is sent as the label along with a null value.
     */
    public static void logEvent(Context context, String category, String action) {
        logEvent(context, category, action, "", null);
    }

    public static void event(Context context, String category, String action, String label, Long value) {
        logEvent(context, category, action, label, value);
    }

    public static void logStat(Context context, String category, String action, String label, Long value) {
        logEvent(context, category, action, label, value);
    }

    public static void logHealthEvent(Context context, String category, String action, String label, Long value) {
        logEvent(context, category, action, label, value);
    }

    public static void logDifficulty(Context context, String category, String action, String label, Long value) {
        logEvent(context, category, action, label, value);
    }

    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        logEvent(context, category, action, label, value);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        logEvent(context, category, action, label, value);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    public static void trackEventSimple(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    public static void log(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    public static void logClick(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    public static void track(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    /**
     * Fills in the empty label and null value just like the three-argument logEvent.
     */
    public static void userEvent(Context context, String category, String action) {
        logEvent(context, category, action, "", null);
    }

    public static void trackTrigger(Context context, String action) {
        LogUtils.logTag(context, action);
    }

    public static void pageView(Context context, String page) {
        LogUtils.logPage(context, page);
    }

    /**
     * Same as pageView, which goes to LogUtils.logPage and not through logEvent.
     */
    public static void sendScreenView(Context context, String page) {
        pageView(context, page);
    }

    /**
     * Goes to AppLogger's report, bypassing the event path.
     */
    public static void report(Context context, String message) {
        AppLogger.getInstance().report(context, message);
    }

    public static void logException(Context context, String key, Throwable throwable, boolean fatal) {
        LogUtils.logException(context, key, throwable, fatal);
    }

    /**
     * Alias of logException: the key, the throwable and the fatal flag all reach LogUtils
     * unchanged.
     */
    public static void logError(Context context, String key, Throwable throwable, boolean fatal) {
        logException(context, key, throwable, fatal);
    }

    /** Records whether the calling service is in the foreground and whether it runs. */
    public static void setServiceState(boolean inForeground, boolean running) {
        foreground = inForeground;
        serviceRunning = running;
        // Logs the values just stored, so each state change leaves one debug line.
        AppLogger.getInstance().d("AnalyticsTracker", "service foreground=" + foreground + " running=" + serviceRunning);
    }

    /**
     * setTracking and setSessionState both store exactly the same two flags as setServiceState.
     */
    public static void setTracking(boolean inForeground, boolean running) {
        setServiceState(inForeground, running);
    }

    public static void setSessionState(boolean inForeground, boolean running) {
        setServiceState(inForeground, running);
    }
}
