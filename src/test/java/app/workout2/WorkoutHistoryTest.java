/*
 * Saves finished workouts through WorkoutManager's static calls and reads back what the Today page
 * relies on: WorkoutCache.hasRecentWorkout and the recent list, which keeps one entry for each
 * workout. DownloadStore's version bookkeeping is checked on its own, with ids and JSON maps
 * passed in directly.
 */
package app.workout2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.DownloadStore;
import app.workout.WorkoutManager;

/**
 * The Today page's recent entry and the workout history (MyApp starts the WorkoutManager), and
 * the loader's rule for when a downloaded workout needs an update.
 */
@RunWith(AppTestRunner.class)
public class WorkoutHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a workout that ended at end and began 70 s earlier; the other arguments are the same
     * for every case.
     */
    private static Workout done(long id, long end) {
        return new Workout(id, 0, end - 70_000L, end, 60, 10, 4, 4, 12.5);
    }

    @Test
    public void aFinishedPlanShowsTheRecentEntry() {
        assertFalse(WorkoutCache.hasRecentWorkout(context));

        WorkoutManager.saveWorkouts(Collections.singletonList(done(Exercise.BASIC_THREE.getId(), 5_000_000L)));

        assertTrue(WorkoutCache.hasRecentWorkout(context));
    }

    @Test
    public void aWorkoutOutsideTheCatalogIsNoRecentPlan() {
        // Id 99999 is not in the catalog, so saving it does not create a recent plan.
        WorkoutManager.saveWorkouts(Collections.singletonList(done(99_999L, 5_000_000L)));

        assertFalse(WorkoutCache.hasRecentWorkout(context));
    }

    @Test
    public void recentListKeepsEachWorkoutOnceWithItsLatestEnd() {
        WorkoutManager.saveWorkouts(Arrays.asList(done(123L, 1_000_000L), done(152L, 2_000_000L)));
        // Saving 123 again with a later end replaces its entry instead of adding a third. The list
        // runs from latest end to earliest, so 123 at 3,000,000 comes before 152 at 2,000,000.
        WorkoutManager.saveWorkouts(Collections.singletonList(done(123L, 3_000_000L)));

        List<RecentWorkout> recent = WorkoutManager.getRecentWorkouts();
        assertEquals(2, recent.size());
        assertEquals(123L, recent.get(0).getWorkoutId());
        assertEquals(3_000_000L, recent.get(0).getLastTime());
        assertEquals(152L, recent.get(1).getWorkoutId());
    }

    @Test
    public void serverVersionListDecidesUpdates() {
        // The map is keyed by workout id as a string: the value saved for 42 is 3, and an id
        // missing from the map gives -1.
        assertEquals(3, DownloadStore.getSavedAttempt(context, 42L, "{\"42\":3}"));
        assertEquals(-1, DownloadStore.getSavedAttempt(context, 7L, "{\"42\":3}"));
        assertEquals(-1, DownloadStore.getSavedAttempt(context, 42L, ""));

        // After 2 is recorded for 42, asking with 1 answers that an update is needed and asking
        // with 2 answers that it is not.
        DownloadStore.markComplete(context, 42L, 2);

        assertTrue(DownloadStore.shouldUpdate(42L, 1));
        assertFalse(DownloadStore.shouldUpdate(42L, 2));
    }
}
