package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * The same helper as {@link CoordFormat} under another name: callers that name StepHelper reach
 * CoordFormat's members through this subclass. The few names only StepHelper's callers use stand
 * here, each over the CoordFormat member that does the work.
 */
public class StepHelper extends CoordFormat {
    /** A purchase flow left for another screen is still to be resumed. */
    public static boolean resumePending;
    public static final long[] vibratePattern = vibrationPattern;
    /** The coach's tips were muted for a pause; cleared when the stretch session goes on. */
    public static boolean tipsMuted;

    public static String getPackageName(ResolveInfo info) {
        return getResolvedPackageName(info);
    }

    public static int getPlanStatus(Context context, boolean invert) {
        return getTypeZeroValue(context, invert);
    }

    public static int getTypeLabelShort(int savedValue, int field) {
        return resolveLevel(savedValue, field, false);
    }

    public static void setTypeEnabled(Context context, int position, boolean enabled) {
        setBitPosition(context, position, enabled);
    }

    /** Short screens (under 600 dp high) get the compact progress panel. */
    public static boolean isCompactLayout(Context context, boolean force) {
        return force || context.getResources().getConfiguration().screenHeightDp < 600;
    }

    public static void openPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            AppSettings.startActivitySafely(context, intent);
        }
    }

    /** The coach's line for a stretch step: the tip format (a string resource with one argument) filled with what it names. */
    public static String getTipText(Context context, int step, int titleId, String arg) {
        return titleId == 0 ? arg : context.getString(titleId, arg);
    }
}
