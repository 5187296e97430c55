/*
 * Drives the exit dialog and the continue-walk screen through their buttons, then reads back what
 * each leaves behind: the result code and result intent, the next started activity, and the saved
 * workout cache. The continue tests first save a session and then a workout cache whose first
 * element is that session's id, so the continue screen finds a walk to offer. Without them the
 * screen finishes during onCreate. Each screen is only created and never resumed.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.util.LocalDataCleaner;
import helper.PrefsHelper;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Quitting, finishing and continuing a walk. The screens are created, not resumed: the app's first
 * resume stops in WeekStreakHelper.checkWeeklyStreak (hidden preference keys collide).
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ExitWorkoutActivityTest {

    @Test
    public void confirmingTheExitReportsTheQuit() {
        // With key_type 1 the dialog is expected to show the finish-training title, and this is
        // checked before the quit button is pressed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitWorkoutActivity.class).putExtra("key_type", 1);
        ExitWorkoutActivity activity = Robolectric.buildActivity(ExitWorkoutActivity.class, intent).create().get();

        assertEquals(activity.getString(R.string.finish_training_title),
                ((TextView) activity.findViewById(R.id.tv_quit_title)).getText().toString());
        activity.findViewById(R.id.tv_quit).performClick();

        assertTrue(activity.isFinishing());
        // The caller gets result code 100 together with the quit extra set to true only when the
        // exit is confirmed.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("workout_quit_workout", false));
    }

    @Test
    public void cancellingTheExitKeepsTheWalk() {
        ExitWorkoutActivity activity = Robolectric.buildActivity(ExitWorkoutActivity.class).create().get();
        activity.findViewById(R.id.tv_cancel).performClick();
        // The default of true makes this pass only if the cancel path put the extra explicitly as
        // false. If there were no result intent at all, the call would throw instead.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("workout_quit_workout", true));
    }

    @Test
    public void endingAnUnfinishedWalkFromTheContinueScreenForgetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        long id = 1_700_000_000_000L;
        // The same id is reused as the first element of the cache below, which ties the cached
        // walk to this saved session.
        LocalDataCleaner.saveSession(app, 1, 2, 3, id, "");
        PrefsHelper.saveWorkoutCache(app, new long[]{id, 0L, 60L, 0L});

        ActivityController<ContinueWorkoutActivity> controller = Robolectric.buildActivity(ContinueWorkoutActivity.class).create();
        controller.get().findViewById(R.id.tv_cancel).performClick();

        // Ending the walk from this screen must drop the workout cache, so that getWorkoutCache
        // returns null afterwards.
        assertNull(PrefsHelper.getWorkoutCache(app));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theContinueScreenClosesWhenNoWalkWasLeft() {
        // This test saves no session and no cache, so onCreate has no walk to offer and finishes
        // the screen straight away.
        ContinueWorkoutActivity activity = Robolectric.buildActivity(ContinueWorkoutActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continuingOpensTheWorkoutAgain() {
        Application app = RuntimeEnvironment.getApplication();
        long id = 1_700_000_100_000L;
        LocalDataCleaner.saveSession(app, 1, 2, 3, id, "");
        PrefsHelper.saveWorkoutCache(app, new long[]{id, 0L, 60L, 0L});
        ContinueWorkoutActivity activity = Robolectric.buildActivity(ContinueWorkoutActivity.class).create().get();

        activity.findViewById(R.id.tv_quit).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), next.getComponent().getClassName());
        // Only the started intent is checked here: it must target WorkoutActivity and carry
        // key_continue as 1. The workout screen itself is not built.
        assertEquals(1, next.getIntExtra("key_continue", 0));
    }
}
