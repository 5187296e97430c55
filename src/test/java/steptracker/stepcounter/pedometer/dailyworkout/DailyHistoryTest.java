/*
 * Checks two ways into the daily workout history using Robolectric. Each test first writes
 * finished workouts built by done() through WorkoutManager.saveWorkouts. It then builds a screen
 * with open(), lays out its RecyclerView with list() and reads row text with row(). The first test
 * follows the intent the done screen starts on back press into the history screen. The second
 * opens the recent screen and checks its single row and the intent a click on that row starts.
 */
package steptracker.stepcounter.pedometer.dailyworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.zaldadex.workout.data.model.Workout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.util.AppSettings;
import app.workout.WorkoutManager;
import app.workout2.Exercise;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyExerciseDoneActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyHistoryActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyRecentlyActivity;
import workout.course.WorkoutCategoryResolver;

/** The daily history (job E6): where the daily done screen returns, and the Today page's recent entry. */
@RunWith(AppTestRunner.class)
public class DailyHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a finished workout that ends at end and starts 70,000 ms earlier, which is 70
     * seconds, the 01:10 the history detail line is checked for; 12.5 is the calorie figure the
     * same line expects.
     */
    private static Workout done(long id, long end) {
        return new Workout(id, 0, end - 70_000L, end, 60, 10, 4, 4, 12.5);
    }

    /** A fresh install: the app keeps its preferences in statics, which outlive one test. */
    @Before
    public void setUp() {
        // Both stores are cleared so that workouts and flags saved by an earlier test in the same
        // process are gone.
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        AppSettings.getDefaultPrefs(context).edit().clear().commit();
    }

    /** Not resumed: the first resume after a start stops at WeekStreakHelper.checkWeeklyStreak (hidden keys). */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // get() hands back the activity after postCreate, so the views made in onCreate are there
        // but onResume has not run.
        return Robolectric.buildActivity(screen, intent).create().start().postCreate(null).get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // A RecyclerView binds no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition returns null and row() would throw.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    private static String row(RecyclerView recycler, int position, int id) {
        // Reads one TextView inside a bound row; the position must already be laid out by list(),
        // otherwise the view holder is null.
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theDailyDoneScreenReturnsToTheHistoryOfFinishedWorkouts() {
        // Two workouts, ids 55 and 56, ending at 1,000,000 and 2,000,000 ms; the history is
        // expected to show exactly these two rows.
        WorkoutManager.saveWorkouts(Arrays.asList(done(55L, 1_000_000L), done(56L, 2_000_000L)));
        // The extras stand for the daily flow finishing workout 56 in 70 seconds with 12.5
        // calories.
        Intent doneIntent = new Intent(context, DailyExerciseDoneActivity.class)
                .putExtra("type_from", "type_from_daily").putExtra("total_time", 70)
                .putExtra("total_calories", 12.5).putExtra("workout_id", 56L);
        DailyExerciseDoneActivity doneScreen = open(DailyExerciseDoneActivity.class, doneIntent);

        doneScreen.onBackPressed();

        // Takes the first intent the done screen started, which the back press is expected to have
        // aimed at DailyHistoryActivity.
        Intent next = shadowOf(doneScreen).getNextStartedActivity();
        assertEquals(DailyHistoryActivity.class.getName(), next.getComponent().getClassName());
        // The history is opened with that same intent, so any extras the done screen put on it
        // reach the history.
        RecyclerView recycler = list(open(DailyHistoryActivity.class, next));
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.sleep_workout), row(recycler, 0, R.id.tv_title));
        assertEquals(context.getString(R.string.morning), row(recycler, 1, R.id.tv_title));
        // 70 seconds formats as 01:10, followed by the calories 12.5.
        assertTrue(row(recycler, 0, R.id.tv_detail).startsWith("01:10 · 12.5 "));
    }

    @Test
    public void theRecentEntryListsKnownPlansOnceEachAndOpensThem() {
        // The plan id is saved twice, at 1,000,000 and 3,000,000 ms, next to id 99_999; the recent
        // list is expected to hold one row, titled with the plan's category name.
        long plan = Exercise.BASIC_THREE.getId();
        WorkoutManager.saveWorkouts(Arrays.asList(done(plan, 1_000_000L), done(99_999L, 2_000_000L)));
        WorkoutManager.saveWorkouts(Collections.singletonList(done(plan, 3_000_000L)));
        DailyRecentlyActivity activity = open(DailyRecentlyActivity.class, new Intent(context, DailyRecentlyActivity.class));
        RecyclerView recycler = list(activity);

        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(WorkoutCategoryResolver.INSTANCE.getCategoryName(context, plan), row(recycler, 0, R.id.tv_title));

        // Clicking the row must start the workout with the plan's id and the daily source; -1 as
        // the default makes a missing id fail the check.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(plan, open.getLongExtra("EXTRA_WORKOUT_ID", -1));
        assertEquals("type_from_daily", open.getStringExtra("type_from"));
    }
}
