/*
 * A singleton that starts the daily workout list screen by its class name, passing the workout id
 * and the two origin tags as extras.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a daily workout's page from a list, telling it where it was opened from.
 */
public final class CategoryTracker {

    public static final CategoryTracker INSTANCE = new CategoryTracker();

    private static final String WORKOUT_LIST_ACTIVITY =
            "steptracker.stepcounter.pedometer.dailyworkout.activity.DailyWorkoutListActivity";

    private CategoryTracker() {
    }

    public void openWorkout(Activity activity, long workoutId, String typeFrom, String moduleName) {
        Intent intent = new Intent();
        // The target is named by string, so a wrong name fails only at startActivity, with
        // ActivityNotFoundException.
        intent.setClassName(activity, WORKOUT_LIST_ACTIVITY);
        intent.putExtra("EXTRA_WORKOUT_ID", workoutId);
        intent.putExtra("type_from", typeFrom);
        intent.putExtra("module_name", moduleName);
        activity.startActivity(intent);
    }
}
