package app.config2;

import android.content.Context;

import bj.ActivityLauncher;

/** The water features' test settings. */
public final class AbConfig {
    private AbConfig() {
    }

    /** Whether the drink-water reminder switch is on. */
    public static boolean initWaterSwitch(Context context) {
        return ActivityLauncher.isWaterReminderOn(context, null);
    }
}
