package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.timeline2.SegmentTimer;
import app.timeline2.Session;
import app.timeline2.Timeline;
import app.util.StepHelper;
import helper.PrefsHelper;
import helper.SessionManager;
import steptracker.stepcounter.pedometer.service.WorkOutService;

/**
 * The walking workout screen hands its walk to the service, or closes when there is nothing to walk.
 * Created, not resumed: the app's first resume stops in WeekStreakHelper.checkWeeklyStreak.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class WorkoutActivityTest {

    @Test
    public void aWorkoutWithNothingToResumeOrStartCloses() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.clearWorkoutCache(app);
        SessionManager.getInstance().setSession(null);
        Intent intent = WorkoutActivity.createContinueIntent(app, 2);
        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopeningARunningWalkReattachesItsService() {
        Application app = RuntimeEnvironment.getApplication();
        // A walk of the current plan level is running: its day is stored, the service's timer is
        // shared and its summary saved (a new walk stops reading the warm-up programme asset).
        long id = 1_700_000_000_000L;
        Session day = Session.create(StepHelper.getSavedSelection(app), 1, 1);
        day.setTime(id);
        StepHelper.saveDayAndNotify(app, day);
        SegmentTimer timer = new SegmentTimer(day);
        timer.setupSegments(new Timeline(new ArrayList<>()));
        timer.setBaseTime(id);
        SessionManager.getInstance().setSession(timer);
        PrefsHelper.saveWorkoutCache(app, new long[]{id, 0L, 60L, 0L});
        WorkOutService running = Robolectric.buildService(WorkOutService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutService.class), running.onBind(null));

        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, WorkoutActivity.createContinueIntent(app, 2)).create().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertFalse(activity.isFinishing());
        assertEquals(timer, running.getSession());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WorkOutService.class.getName(), service.getComponent().getClassName());
    }
}
