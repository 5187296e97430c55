/*
 * Exercises AppSettings through its static calls against real preference files. Goal, unit, weight
 * and stride setters are read back through their getters, and StepMetrics turns steps and seconds
 * into distance, time, speed and calories. A DailyUsage written into the counter's
 * device-protected preferences is loaded back.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.DateUtil;
import app.timeline2.DailyUsage;

/**
 * The settings the counter and every screen read back (goal, unit, step length, weight), the
 * distance / calorie / time formulas, and a day's step record kept for the counter service.
 * Waits in src/test/pending until AppSettings is in the build; then it moves to src/test/java.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The app caches its config preferences in statics: start each case from a fresh install.
        AppSettings.getConfigPreferences(context).edit().clear().commit();
    }

    @Test
    public void aRaisedGoalIsReadBackAndRestartsTheGoalStreak() {
        // A streak count of 4 is planted first, so that the reset to 0 is visible.
        AppSettings.getConfigPreferences(context).edit().putInt("key_con_goal_counter", 4).commit();

        AppSettings.setGoal(context, 9000);

        assertEquals(9000, AppSettings.getGoalSteps(context));
        // A default of -1 tells a missing key apart from a reset to 0.
        assertEquals(0, AppSettings.getConfigPreferences(context).getInt("key_con_goal_counter", -1));
    }

    @Test
    public void switchingToImperialConvertsTheStoredWeight() {
        AppSettings.saveWeight(context, 70f, 0, true);

        // Switching to unit type 1 rewrites the weight already stored: 70 × 2.2046 ≈ 154.3, which
        // getWeightKg returns from then on.
        AppSettings.setUnitType(context, 1, true);

        assertEquals(1, AppSettings.getUnitType2(context));
        assertEquals(154.3f, AppSettings.getWeightKg(context), 0.05f);
    }

    @Test
    public void aSavedWeightIsReadBackAndMarkedAsSet() {
        // On cleared preferences no weight is set yet.
        assertTrue(AppSettings.isWeightUnset(context));

        AppSettings.saveWeight(context, 82.4f, 0, true);

        assertEquals(82.4f, AppSettings.getWeightKg(context), 0.001f);
        assertFalse(AppSettings.isWeightUnset(context));
    }

    @Test
    public void theStepLengthFollowsTheHeightUntilOneIsSaved() {
        AppSettings.setHeightAndUnit(context, 180f, 0, true);
        // While the stride follows the height, a height of 180 gives 72, that is 0.4 times the
        // height.
        assertEquals(72f, AppSettings.getStrideLength(context), 0f);

        // Turning this key off first is what lets the saved stride count; the test needs 65 back,
        // not the height-based 72.
        AppSettings.saveBoolean(context, "key_stride_from_height", false);
        AppSettings.saveStepStride(context, 65f, 0);
        assertEquals(65f, AppSettings.getStrideLength(context), 0f);
    }

    @Test
    public void distanceCaloriesAndTimeFollowFromStepsAndTheBody() {
        StepMetrics metrics = StepMetrics.getInstance(context);
        // Fixed factors make the outputs exact: 10000 steps over 3600 s give a distance of 7, 1
        // hour, and a speed of 7 / 1 = 7.
        metrics.setFactors(70f, 1f, 70f);

        StepMetrics.StepStats stats = metrics.computeStepStats(10000, 3600);

        assertEquals(7f, stats.distance, 0.0001f);
        assertEquals(1f, stats.timeHours, 0f);
        assertEquals(7f, stats.speed, 0.0001f);
        assertEquals(439.65, stats.calories, 0.01);
        // With no steps the calories are 0, even though time has passed.
        assertEquals(0.0, metrics.computeStepStats(0, 3600).calories, 0.0);
    }

    @Test
    public void aDayRecordKeptForTheCounterIsReadBack() {
        long today = DateUtil.todayKey();
        DailyUsage written = new DailyUsage(today);
        written.addHourUsage(context, 9, 1200);
        written.addHourUsage(context, 18, 3400);
        // The record is written where the counter service keeps it: preferences named service in
        // the device-protected context, with the day under step_date and the encoded record under
        // step_info_base.
        AppSettings.getDeviceProtectedContext(context, "service").getSharedPreferences("service", Context.MODE_PRIVATE)
                .edit().putLong("step_date", today).putString("step_info_base", written.encodeToBase64()).commit();

        DailyUsage read = AppSettings.loadStoredRecord(context, null);

        assertNotNull(read);
        assertEquals(today, read.day);
        // The total is 1200 + 3400 from two hours of the same day.
        assertEquals(4600, read.getTotalCount());
    }
}
