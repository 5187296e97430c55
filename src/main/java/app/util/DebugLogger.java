package app.util;

import android.content.Context;
import android.util.Log;

import app.base.StringDecoder;
import app.constants.PermissionKeys;
import app.lifecycle2.AppLifecycleObserver;
import keepalive.KeepAliveGuide;
import prefs.PrefsReader;

/**
 * 调试日志工具类
 */
public class DebugLogger {

    /**
     * 记录调试信息
     *
     * @param context 上下文
     */
    public static void logDebugInfo(Context context) {
        if (!AppSettings.isNotRestricted()) {
            return;
        }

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

        AppSettings.sendRefreshPlanBroadcast(context);

        if (AppSettings.isNotRestricted()) {
            Log.e(StringDecoder.decode("", ""),
                     StringDecoder.decode("", "") +
                             AppLifecycleObserver.INSTANCE.getActiveSessions());
        }

        if (AppLifecycleObserver.INSTANCE.getActiveSessions() > 0) {
            KeepAliveGuide.reportDau(context);
            PedometerStore.INSTANCE.persist(context);
        }
    }
}
