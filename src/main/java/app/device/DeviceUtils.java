/*
 * Static device helpers: opening system settings screens, status bar height, platform version
 * checks, notification and exact-alarm permission checks, locale and brand lookup, and logging
 * hooks whose bodies are empty. The version checks share one lazily filled SDK cache, and the
 * status bar height is cached after the first lookup. isReady combines the notification and
 * exact-alarm checks into one reminder readiness answer.
 */
package app.device;

import app.base.StringDecoder;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import core.SessionHolder;

import java.util.Locale;
import app.config.DensityUtils;

public class DeviceUtils {

    /**
     * -1 marks a cache that has not been filled yet.
     */
    private static int cachedToolbarHeight = -1;
    private static int cachedSdkVersion = -1;

    /**
     * The settings screen opens without history and outside recents, with a URI built from this
     * app's package name. startActivitySafely logs any launch failure instead of throwing it.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();

        intent.setAction(StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        intent.setData(Uri.fromParts(StringDecoder.decode("", ""), context.getPackageName(), null));
        startActivitySafely(context, intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
     * context. A null context does nothing, and any Throwable is logged to the session rather than
     * rethrown.
     */
    public static void startActivitySafely(final Context context, final Intent intent) {
        if (context != null) {
            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (final Throwable t) {
                SessionHolder.getSession().logError(context, StringDecoder.decode("", ""), t, false);
            }
        }
    }

    public static boolean isDarkMode(Context context) {
        // Masks uiMode down to its night bits before comparing.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The first call looks the dimension up by name in the application resources. On
     * NotFoundException it falls back to 28dp converted to pixels. If the identifier resolves to
     * 0, nothing is cached, so the method returns -1 and retries on the next call.
     */
    public static int getStatusBarHeight(Context context) {
        if(-1 == cachedToolbarHeight) {
            try {
                final int resId = context.getApplicationContext().getResources().getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (resId > 0) {
                    cachedToolbarHeight = context.getApplicationContext().getResources().getDimensionPixelSize(resId);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                cachedToolbarHeight = DensityUtils.dpToPx(context, 28.0F);
            }
        }
        return cachedToolbarHeight;
    }

    /**
     * Always true below Android 12. On 12 and later AlarmManager decides, and a missing service
     * leaves the result true.
     */
    public static boolean canScheduleAlarms(Context context) {
        boolean result = true;
        if (isAtLeastAndroid12()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(StringDecoder.decode("", ""));
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    result = alarmManager.canScheduleExactAlarms();
                }
            }
        }
        return result;
    }

    /**
     * Any exception from the query counts as notifications disabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canUseNotificationChannels(Context context) {
        // Before Android O this is always true; from O on it depends on notifications being
        // enabled.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || areNotificationsEnabled(context);
    }

    /**
     * Whichever version check runs first fills cachedSdkVersion for all of them. On API 23 both
     * isAtMostMarshmallow and isAtLeastMarshmallow return true.
     */
    public static boolean isAtMostMarshmallow() {
        if (-1 == cachedSdkVersion) {
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }

        return cachedSdkVersion <= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastMarshmallow() {
        if (-1 == cachedSdkVersion) {
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }

        return cachedSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isAtMostKitKat() {
        if (-1 == cachedSdkVersion) {
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }

        return cachedSdkVersion <= Build.VERSION_CODES.KITKAT;
    }

    /** From KitKat on a screen can draw under a translucent status bar and keeps its height free at the top. */
    public static boolean needsTopInset() {
        // Reads Build.VERSION.SDK_INT directly instead of the shared cache.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastAndroid11() {
        if (-1 == cachedSdkVersion) {
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }

        return cachedSdkVersion >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastAndroid12() {
        if (-1 == cachedSdkVersion) {
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }

        return cachedSdkVersion >= Build.VERSION_CODES.S;
    }

    /**
     * Builds the URI by appending the package name to a fixed prefix. It launches and logs
     * failures itself instead of using startActivitySafely.
     */
    public static void openAppDetails(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse(StringDecoder.decode("", "") + packageName);
        Intent intent = new Intent(StringDecoder.decode("", ""), uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            SessionHolder.getSession().logError(context, StringDecoder.decode("", ""), t, false);
        }
    }

    public static Locale getLocale(Context context) {
        Locale locale = null;
        Configuration config = context.getResources().getConfiguration();
        if (null != config) {
            // From Android N the first entry of the locale list is used; older versions read the
            // single locale field.
            locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        }
        if (null == locale) {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale;
    }

    public static String getDeviceBrand() {
        String brand = Build.MANUFACTURER;
        // When the manufacturer matches a fixed value, BRAND is used instead.
        if (StringDecoder.decode("", "").equals(brand)) {
            brand = Build.BRAND;
        }
        if (null == brand) {
            return "";
        }
        // Lowercasing with Locale.ENGLISH keeps the result the same whatever the device language
        // is.
        return brand.toLowerCase(Locale.ENGLISH);
    }

    public static void requestGc() {
        try {
            // System.gc is only a request; the JVM may ignore it.
            System.gc();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public static void logWarning(String message) {
    }

    public static void logError(Throwable t) {
    }

    public static void logMessage(String method, String append) {
    }

    // Log lines go through logMessage, which the release build leaves empty.

    public static void log(String tag, String message) {
        logMessage(tag, message);
    }

    public static void logDebug(String tag, String message) {
        logMessage(tag, message);
    }

    public static void logError(String tag, String message) {
        logMessage(tag, message);
    }

    public static boolean canNotify(Context context) {
        return areNotificationsEnabled(context);
    }

    public static boolean canScheduleExact(Context context) {
        return canScheduleAlarms(context);
    }

    /** From Android 12 exact alarms need the user's permission. */
    public static boolean requiresExactAlarm() {
        return isAtLeastAndroid12();
    }

    /** Reminders can fire: notifications are on and, where needed, exact alarms are allowed. */
    public static boolean isReady(Context context) {
        // Example: notifications on, Android 12 and exact alarms denied gives false, while on
        // Android 11 only the notification check counts.
        return canNotify(context) && (!requiresExactAlarm() || canScheduleExact(context));
    }

    public static boolean hasReminderPermission(Context context) {
        return isReady(context);
    }

    /** Expanded notification layouts exist on every version the app runs on. */
    public static boolean isBigViewSupported() {
        return true;
    }

    /** Frees memory before a workout's media is loaded. */
    public static void reset() {
        requestGc();
    }
}
