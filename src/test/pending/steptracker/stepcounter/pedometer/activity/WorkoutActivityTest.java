package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import helper.PrefsHelper;
import steptracker.stepcounter.pedometer.service.WorkOutService;

/** The walking workout screen starts its service, or closes when there is nothing to walk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkoutActivityTest {

    @Test
    public void aWorkoutWithNothingToResumeOrStartCloses() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.clearWorkoutCache(app);
        Intent intent = WorkoutActivity.createContinueIntent(app, 2);
        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startingAPlanDayStartsTheWorkoutService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WorkoutActivity.class).putExtra("key_pos", 0);
        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WorkOutService.class.getName(), service.getComponent().getClassName());
    }
}
