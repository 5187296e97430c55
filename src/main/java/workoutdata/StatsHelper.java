package workoutdata;

import android.content.Context;

import workout.GroupUtils;
import workout.Workout;

/**
 * The figures a workout's page shows before its actions are downloaded, by workout name.
 */
public class StatsHelper {

    public static final StatsHelper instance = new StatsHelper();

    /** Calories burned in a minute of exercise. */
    private static final double CALORIES_PER_MINUTE = 5.0;

    private Workout find(String name) {
        for (Workout workout : Workout.values()) {
            if (workout.name().equals(name)) {
                return workout;
            }
        }
        return null;
    }

    public double calories(Context context, String name) {
        Workout workout = find(name);
        if (workout == null || GroupUtils.isCaloriesHidden(context, workout.getId())) {
            return 0;
        }
        return workout.getSeconds() / 60.0 * CALORIES_PER_MINUTE;
    }

    /** The length in seconds. */
    public int minutes(Context context, String name) {
        Workout workout = find(name);
        return workout == null ? 0 : workout.getSeconds();
    }

    public int count(Context context, String name) {
        Workout workout = find(name);
        return workout == null ? 0 : workout.getExerciseCount();
    }
}
