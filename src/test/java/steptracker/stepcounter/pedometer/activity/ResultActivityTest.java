/*
 * Opens the result screen with a week and a day, taps the hardest rating, and checks that the
 * choice lands in the workout_state preferences and that the screen then closes.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The result screen stores the difficulty the user picks and then closes. Created, not resumed:
 * the app's first resume stops in WeekStreakHelper.checkWeeklyStreak (hidden keys collide).
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ResultActivityTest {

    @Test
    public void ratingTheWorkoutStoresItAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ResultActivity.class).putExtra("key_week", 1).putExtra("key_day", 2);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).create().get();

        // Tapping iv_brutal is expected to store difficulty 3.
        activity.findViewById(R.id.iv_brutal).performClick();
        // The main looper's clock is moved on 600 ms so that delayed main-thread work, such as the
        // save and the close, runs before the checks.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);

        // The file is read directly with a default of 0, so a rating that was never saved fails
        // the check.
        assertEquals(3, app.getSharedPreferences("workout_state", Context.MODE_PRIVATE)
                .getInt("key_workout_difficulty", 0));
        assertTrue(activity.isFinishing());
    }
}
