/*
 * Drives ExerciseActivity through a daily workout by posting the EventBus events its pages post,
 * then checks which fragment is on top after each step. start() passes a WorkoutVo built by
 * workout() and the daily source as extras, then idles the main looper so the first page is added.
 * shown() flushes pending fragment transactions and returns the last fragment. One test also
 * registers itself on the bus to collect timer ticks from the rest page, and waits for them in
 * real time with awaitTick().
 */
package steptracker.stepcounter.pedometer.dailyworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.countdown.CountdownTimer;
import app.event.NextStepEvent;
import app.event.QuitExerciseEvent;
import app.event.StartActionEvent;
import app.event.TimerTickEvent;
import app.exercise.CountdownFragment;
import app.exercise.ExercisePlayFragment2;
import app.exercise.RestCountdownFragment;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyExerciseDoneActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivity;

/** Playing a daily workout: ready page, the action, the end with the done screen; quitting. */
@RunWith(AppTestRunner.class)
public class ExercisePlayerTest {

    /** Frames stay still, so the ready countdown's ring does not run out while the looper idles. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Makes one action per argument, with ids counted from 1, each timed in seconds with a
     * 10-second rest; workout(30, 20) gives actions 1 and 2 of 30 and 20 seconds. The workout id
     * 55 is what the done screen is expected to receive.
     */
    private static WorkoutVo workout(int... seconds) {
        List<ActionListVo> actions = new ArrayList<>();
        for (int i = 0; i < seconds.length; i++) {
            ActionListVo vo = new ActionListVo();
            vo.actionId = i + 1;
            vo.time = seconds[i];
            vo.unit = "s";
            vo.rest = 10;
            actions.add(vo);
        }
        return new WorkoutVo(55, actions, null, null);
    }

    private static ActivityController<ExerciseActivity> start(WorkoutVo vo) {
        Intent intent = new Intent().putExtra("EXTRA_WORKOUT_VO", vo).putExtra("type_from", "type_from_daily");
        // setup() runs create, start, post-create, resume and visible; the idle then runs work the
        // activity posted, such as adding its first page.
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment shown(ExerciseActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the one showing; with no fragments this
        // throws, which is why noWorkoutExtraShowsNoPage does not call it.
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void playsTheWorkoutToTheDoneScreen() {
        ExerciseActivity activity = start(workout(30)).get();
        assertTrue(shown(activity) instanceof CountdownFragment);

        // Posting StartActionEvent is expected to move from the ready countdown to the action
        // page.
        EventBus.getDefault().post(new StartActionEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ExercisePlayFragment2);

        // With a single action this step ends the workout: the activity finishes and starts the
        // done screen.
        EventBus.getDefault().post(new NextStepEvent(true, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyExerciseDoneActivity.class.getName(), done.getComponent().getClassName());
        // The 30-second action plus its 10-second rest give the expected total of 40.
        assertEquals(30 + 10, done.getIntExtra("total_time", 0));
        assertEquals(55L, done.getLongExtra("workout_id", 0));
    }

    /**
     * EventBus delivers on the posting thread, which for timer ticks need not be the test thread,
     * so the list allows a concurrent add and read.
     */
    private final List<TimerTickEvent> ticks = new CopyOnWriteArrayList<>();

    /**
     * Receives events only while this test object is registered, which happens inside the
     * rest-page test between register and unregister.
     */
    @Subscribe
    public void onTick(TimerTickEvent event) {
        ticks.add(event);
    }

    private void awaitTick() throws InterruptedException {
        // Polls every 50 ms for at most 60 rounds, about three seconds of real time, and returns
        // as soon as one tick is in; it never fails by itself, the caller's assertFalse does.
        for (int i = 0; i < 60 && ticks.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * The rest page's clock ticks once a second; adding time stops it, counts the added seconds
     * up on screen, then starts it again, whose first tick is its first second.
     */
    @Test
    public void addingRestTimeStartsTheClockAgainFromItsFirstSecond() throws Exception {
        // Two actions, so ending the first is expected to show the rest page rather than the done
        // screen.
        ExerciseActivity activity = start(workout(30, 20)).get();
        EventBus.getDefault().post(new StartActionEvent());
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new NextStepEvent(true, false));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rest = shown(activity);
        assertTrue(rest instanceof RestCountdownFragment);

        // Registering only once the rest page is up keeps ticks from earlier pages out of the
        // list.
        EventBus.getDefault().register(this);
        try {
            awaitTick();
            assertFalse(ticks.isEmpty());
            rest.requireView().findViewById(R.id.add_time_button).performClick();
            // the added seconds are counted up one message each 16 ms
            for (int i = 0; i < 40; i++) {
                // 40 steps of 20 ms advance the looper by 800 ms so the count-up messages can run
                // out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // Dropping the ticks from before the click leaves only those of the restarted clock,
            // whose first must report elapsed 1.
            ticks.clear();
            awaitTick();
            assertFalse(ticks.isEmpty());
            assertEquals(1, ticks.get(0).elapsed);
        } finally {
            // Unregistering and stopping the timer reached through getInstance keep this test's
            // ticks from reaching later tests.
            EventBus.getDefault().unregister(this);
            CountdownTimer.getInstance().stop();
        }
    }

    @Test
    public void quittingClosesTheScreenWithoutTheDoneScreen() {
        ExerciseActivity activity = start(workout(30, 20)).get();
        // Quitting is expected to finish the activity without starting any screen, so
        // getNextStartedActivity returns null.
        EventBus.getDefault().post(new QuitExerciseEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noWorkoutExtraShowsNoPage() {
        Intent intent = new Intent().putExtra("type_from", "type_from_daily");
        // Without EXTRA_WORKOUT_VO no fragment is added at all; iterator().hasNext() checks that
        // the fragment list is empty.
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        assertFalse(activity.getSupportFragmentManager().getFragments().iterator().hasNext());
    }
}
