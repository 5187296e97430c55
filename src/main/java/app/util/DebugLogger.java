/*
 * Sends debug output to logcat and appends it to a debug.log file in the app cache; both paths are
 * gated by AppSettings.isDebugLogEnabled. getInstance hands out one lazily created shared
 * instance. The methods d and debug write to logcat, while log, logMessage and logToFile append to
 * the file. The static routines dump stored preference values and the started-activity count at
 * error level. logPendingState also sends a refresh broadcast and, while any activity is started,
 * reports activity and persists pedometer state.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.base.StringDecoder;
import app.constants.PermissionKeys;
import app.lifecycle2.AppLifecycleObserver;
import keepalive.KeepAliveGuide;
import prefs.PrefsReader;

/**
 * 调试日志工具类
 */
public class DebugLogger {

    private static DebugLogger instance;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    /** Logs to logcat while debug logging is on. */
    public void d(String tag, String msg) {
        if (AppSettings.isDebugLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public void debug(String tag, String msg) {
        d(tag, msg);
    }

    public void log(Context context, String msg) {
        logToFile(context, msg);
    }

    public void logMessage(Context context, String msg) {
        logToFile(context, msg);
    }

    /** Appends a timestamped line to the debug log file (the file feedback mails attach). */
    public synchronized void logToFile(Context context, String msg) {
        // A null context or disabled logging returns before any folder or file is touched.
        if (context == null || !AppSettings.isDebugLogEnabled()) {
            return;
        }
        File dir = new File(getLogDirPath(context));
        // mkdirs is attempted only when the folder is missing. If creation fails, the message is
        // dropped without any report.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.ENGLISH keeps the timestamp digits in ASCII whatever the device locale is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        // The writer opens in append mode, so lines accumulate across calls, and
        // try-with-resources closes it. An IOException goes to logcat and is not rethrown.
        try (FileWriter writer = new FileWriter(new File(dir, "debug.log"), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("DebugLogger", "logToFile", e);
        }
    }

    /** The app's own log folder, in its cache. */
    public static String getLogDirPath(Context context) {
        // The folder lies under getCacheDir, which the system may clear when storage runs low.
        return new File(context.getCacheDir(), "log").getAbsolutePath();
    }

    /** The shared folder that logs are copied to for mailing before Android 10. */
    public static File getLogDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 记录调试信息
     *
     * @param context 上下文
     */
    public static void logDebugInfo(Context context) {
        // Nothing is logged unless AppSettings.isNotRestricted returns true.
        if (!AppSettings.isNotRestricted()) {
            return;
        }

        // Four preference keys are read and logged one by one. Each log tag comes from
        // StringDecoder.
        logKeyValue(context, StringDecoder.decode("", ""), PermissionKeys.KEY_FIRST.getKey());
        logKeyValue(context, StringDecoder.decode("", ""), PermissionKeys.KEY_SECOND.getKey());
        logKeyValue(context, StringDecoder.decode("", ""), PermissionKeys.KEY_THIRD.getKey());
        logKeyValue(context, StringDecoder.decode("", ""), PermissionKeys.KEY_FOURTH.getKey());
    }

    /**
     * 记录键值对到日志
     *
     * @param context 上下文
     * @param tag 日志标签
     * @param key SharedPreferences键名
     */
    private static void logKeyValue(Context context, String tag, String key) {
        // A key that is not stored is logged with an empty value.
        String value = PrefsReader.getString(context, key, "");
        Log.e(tag, key + StringDecoder.decode("", "") + value);
    }

    /**
     * 记录待处理状态
     *
     * @param context 上下文
     */
    public static void logPendingState(Context context) {
        if (context == null) {
            return;
        }

        // The broadcast is sent on every call with a non-null context, before the activity count
        // is checked.
        AppSettings.sendRefreshPlanBroadcast(context);

        if (AppSettings.isNotRestricted()) {
            Log.e(StringDecoder.decode("", ""),
                     StringDecoder.decode("", "") +
                             AppLifecycleObserver.getStartedActivityCount());
        }

        // Reporting and persisting happen only while at least one activity is started.
        if (AppLifecycleObserver.getStartedActivityCount() > 0) {
            KeepAliveGuide.reportDau(context);
            PedometerStore.INSTANCE.persist(context);
        }
    }
}
