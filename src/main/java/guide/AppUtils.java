package guide;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import ads.policy.NetworkChecker;

/**
 * Checks the permission guides and the purchase screens make before they open something:
 * network, the Play Store, a settings screen that exists, the app in front.
 */
public class AppUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkChecker.isNetworkConnected(context);
    }

    /** The online guide texts can be fetched. */
    public static boolean hasAccess(Context context) {
        return isNetworkAvailable(context);
    }

    /** An activity that answers the intent is installed. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) return false;
        try {
            return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The Play Store is installed (purchases go through it). */
    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The activity can no longer show a dialog. */
    public static boolean isRestricted(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The app's process is the one in front of the user. */
    public static boolean isForegroundApp(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
