package unnamed;

import android.content.Context;
import android.content.Intent;

import app.workout.WorkoutManager;
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivity;

/** Opens the exercise player on a day of a workout, as the daily workout pages do. */
public class WorkoutNavigator {
    private static final WorkoutNavigator instance = new WorkoutNavigator();

    public static WorkoutNavigator getInstance() {
        return instance;
    }

    public Intent createWorkoutIntent(Context context, long workoutId, int day) {
        return new Intent(context, ExerciseActivity.class)
                .putExtra("EXTRA_WORKOUT_ID", workoutId)
                .putExtra("EXTRA_WORKOUT_DAY", day)
                .putExtra("type_from", "type_from_daily")
                .putExtra("EXTRA_WORKOUT_VO", WorkoutDataLoader.load(WorkoutManager.getInstance(), workoutId, day));
    }

    public Intent getWorkoutIntent(Context context, long workoutId, int day) {
        return createWorkoutIntent(context, workoutId, day);
    }
}
