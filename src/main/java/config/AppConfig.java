package config;

import android.content.Context;

import org.json.JSONObject;

import app.util.AppSettings;

/**
 * Process-wide configuration switches and hooks: debug and logging switches (off in this release
 * build), the event listener the analytics hooks report to, the loaded course resource session,
 * the optional logger, and the storage settings of the resource downloader.
 */
public class AppConfig {
    public static boolean debug = false;
    public static boolean verbose = false;
    public static boolean debugFlag = false;
    public static boolean debugEnabled = false;
    public static boolean isOffline = false;
    public static boolean useLocalArchive = false;
    private static boolean enabled;
    private static EventListener eventListener;
    private static Session session;
    private static Logger logger;

    /** Receives the events of the hooks that AppConfig is initialised with. */
    public interface EventListener {
        void onEvent(String category, String event);
    }

    /** A sink for metric lines. */
    public interface Logger {
        void log(String key, String line);
    }

    /** The downloaded course resources: the course and name tables and where they lie. */
    public static class Session {
        public boolean isLoaded;
        public JSONObject courseJson;
        public JSONObject nameJson;
        public String path;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void init(Context context, String appKey, EventListener listener) {
        eventListener = listener;
    }

    /** Passes an event on to the listener while the hooks are enabled. */
    public static void onEvent(String category, String event) {
        if (enabled && eventListener != null) {
            eventListener.onEvent(category, event);
        }
    }

    public static Session getSession() {
        return session;
    }

    public static void setSession(Session value) {
        session = value;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger value) {
        logger = value;
    }

    public static String getStorageBucket() {
        return "";
    }

    public static boolean isAlternateMode() {
        return false;
    }

    /** Resources are read from plain files, not through the native reader. */
    public static boolean useNative() {
        return false;
    }

    public static boolean isLogEnabled() {
        return verbose || AppSettings.isNotRestricted() && debug;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    /** The heart-rate measurement needs a camera. */
    public static boolean isAvailable(Context context) {
        return AppSettings.hasCamera(context);
    }

    /** How many measurements the user unlocked with a rewarded ad that are not used yet. */
    public static int getUnlockCount(Context context) {
        return AppSettings.syncInt(context, "key_hr_unlock_count", null, 0);
    }
}
