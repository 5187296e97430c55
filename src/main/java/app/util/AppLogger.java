/*
 * One shared instance, reached through any of the five static getters, sends every message
 * straight to android.util.Log. Messages go through String.valueOf, so a null message logs as
 * "null". Tags go through tag(), so a null or empty tag falls back to "AppLogger". The Context
 * parameters are accepted but never read, and the many alias methods end in d, info, verbose, warn
 * or error.
 */
package app.util;

import android.content.Context;
import android.util.Log;

/** The app's log: every message, and each reported exception, goes to android.util.Log. */
public class AppLogger {
    private static final String TAG = "AppLogger";
    private static final AppLogger instance = new AppLogger();

    public static AppLogger getInstance() {
        return instance;
    }

    public static AppLogger get() {
        return instance;
    }

    public static AppLogger getLogger() {
        return instance;
    }

    public static AppLogger logger() {
        return instance;
    }

    public static AppLogger l() {
        return instance;
    }

    public void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public void debug(String tag, String msg) {
        d(tag, msg);
    }

    public void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public void log(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Unlike the three-argument log, this logs at info level under the fixed "AppLogger" tag.
     */
    public void log(Context context, String msg) {
        info(TAG, msg);
    }

    public void log(Context context, String tag, String msg) {
        info(tag, msg);
    }

    public void logTagged(Context context, String tag, String msg) {
        info(tag, msg);
    }

    public void writeTaggedLog(Context context, String tag, String msg) {
        info(tag, msg);
    }

    public void verbose(Context context, String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public void info(Context context, String msg) {
        info(TAG, msg);
    }

    /**
     * There is no tag parameter; warnings always use the fixed tag.
     */
    public void warn(Context context, String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public void error(Context context, String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public void logMessage(Context context, String msg) {
        log(context, msg);
    }

    public void logDetail(Context context, String msg) {
        log(context, msg);
    }

    public void logStep(Context context, String msg) {
        log(context, msg);
    }

    public void logEvent(Context context, String msg) {
        log(context, msg);
    }

    public void writeLog(Context context, String msg) {
        log(context, msg);
    }

    public void appendLog(Context context, String msg) {
        log(context, msg);
    }

    public void record(Context context, String msg) {
        log(context, msg);
    }

    /**
     * report logs at error level, while the record, appendLog and logStep group logs at info
     * level.
     */
    public void report(Context context, String msg) {
        error(context, TAG, msg);
    }

    public void reportException(Context context, Throwable throwable) {
        reportException(context, throwable, false);
    }

    /**
     * The fatal flag is not read, so fatal and non-fatal exceptions log the same way, with the
     * throwable passed along for its stack trace.
     */
    public void reportException(Context context, Throwable throwable, boolean fatal) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public void recordException(Context context, Throwable throwable, boolean fatal) {
        reportException(context, throwable, fatal);
    }

    /**
     * For example, tag(null) and tag("") give "AppLogger", while "Steps" stays "Steps".
     */
    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }
}
