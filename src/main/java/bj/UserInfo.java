package bj;

import android.content.Context;
import android.content.pm.PackageManager;

import app.config2.DateUtil;

/** What the main screen needs to know about the user: rating, store and how new the install is. */
public class UserInfo {
    /** The rating prompt is on remotely and the user hasn't rated yet. */
    public static boolean canRate(Context context) {
        return ActivityLauncher.isRateEnabled(context) && !ActivityLauncher.hasRated(context, null);
    }

    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The day of the first open, as a day key; today when none is stored yet. */
    public static long getFirstOpenDate(Context context) {
        long firstDate = ActivityLauncher.getFirstDate(context);
        return firstDate > 0 ? firstDate : DateUtil.today();
    }

    /** Still on the day of the first open. */
    public static boolean isNewUser(Context context) {
        return DateUtil.daysBetween(getFirstOpenDate(context), DateUtil.today()) == 0;
    }
}
