package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.CoordFormat;
import app.util.LocalDataCleaner;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;

/**
 * Workout settings rows (BaseListAdapter's pinned row layouts). The page is opened with its page type
 * alone: createIntent puts the type and the value under the same hidden key, so the value hides the
 * type and the container closes at once. The warm-up pager and the stretch session stop at
 * CoordFormat.loadItemsFromAssets (its programme assets are read only by the native decoder).
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class WorkoutSettingsAndStretchTest {

    @Test
    public void theWorkoutSettingsSwitchStoresItsValue() {
        Application app = RuntimeEnvironment.getApplication();
        boolean before = CoordFormat.listPrompt(app, null);
        Intent intent = new Intent(app, ContainerActivity.class).putExtra(ContainerActivity.EXTRA_TYPE, 2);
        // Started and shown, not resumed: the app's first resume stops in WeekStreakHelper.checkWeeklyStreak.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).create().start().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(16, list.getAdapter().getItemCount());
        // row 5 is the countdown-sound switch (type 2, CardType2.PROMPT)
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertNotEquals(before, CoordFormat.listPrompt(app, null));
    }

    @Test
    public void theWorkoutStartPageListsTheSelectedSessionsWalk() {
        Application app = RuntimeEnvironment.getApplication();
        int level = CoordFormat.getSavedSelection(app);
        LocalDataCleaner.saveSession(app, level, 1, 1, 1000L, "");
        LocalDataCleaner.saveSession(app, level, 1, 2, 2000L, "");
        // type and value share the hidden key: page type 1 also selects the session at index 1
        Intent intent = new Intent(app, ContainerActivity.class).putExtra(ContainerActivity.EXTRA_TYPE, 1);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).create().start().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_workout_items);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
