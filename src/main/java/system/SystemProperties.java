package system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/** Device state the feedback log reports. */
public class SystemProperties {

    /** Whether the user restricted the app's background work (Android 9+). */
    public static boolean isBackgroundRestricted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isBackgroundRestricted();
    }
}
