package ei;

import android.content.Context;

import bj.ActivityLauncher;

/**
 * Puts an existing user into one of two groups for the daily-workout invite, once, at random;
 * the group stays stored.
 */
public class GroupUtils {
    public static void init(Context context) {
        if (ActivityLauncher.intPref(context, "key_daily_invite_group", null, -1) < 0) {
            ActivityLauncher.intPref(context, "key_daily_invite_group", (int) (Math.random() * 2), -1);
        }
    }
}
