package steptracker.stepcounter.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Opens a screen up to its first resume: there the app stops at a hidden-key collision
 * (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored under the
 * same empty hidden key), so the jobs are checked on the screen as onCreate/onStart leave it.
 */
public final class ScreenStart {
    private ScreenStart() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
