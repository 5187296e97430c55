package utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import keepalive.KeepAliveGuide;

/**
 * When the phone stopped the workout service while a walk was going on (MainActivity records it
 * as key_killed_status 1), the continue screen offers the trouble-shooting guide that lets the
 * app keep running.
 */
public class KilledStatusHelper {
    private static KilledStatusHelper instance;

    private KilledStatusHelper() {
    }

    public static synchronized KilledStatusHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KilledStatusHelper();
        }
        return instance;
    }

    /** The fix is shown when asked for, or when the service was found killed. */
    public static boolean shouldShowFix(Context context, boolean force, boolean killed) {
        return force || killed;
    }

    /** Opens the keep-alive guide; once opened, the killed status counts as handled. */
    public void showTroubleShooting(FragmentActivity activity, boolean markHandled) {
        KeepAliveGuide.showKeepAlivePermission(activity);
        if (markHandled) {
            ActivityLauncher.putInt(activity, "key_killed_status", 2);
        }
    }
}
