package bj;

import android.content.Context;
import android.content.Intent;

/**
 * Notices a new day on the main screen: the first check of a day asks the step list to reload,
 * so yesterday's count moves into the history.
 */
public class DailyScheduler {
    /** Marks today as seen, for a step list that is being loaded right now. */
    public static void init(Context context) {
        ActivityLauncher.isNewDayStart(context, true);
    }

    public static void check(Context context) {
        if (ActivityLauncher.isNewDayStart(context, true)) {
            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST")
                    .setPackage(context.getPackageName()));
        }
    }
}
