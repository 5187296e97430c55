package repository;

import android.content.Context;

import com.cylalor.workouthelper.vo.WorkoutVo;

import app.workout.WorkoutManager;

/**
 * Loads a daily workout's actions, frames and action texts for playing.
 */
public class WorkoutRepository {

    private static final WorkoutRepository instance = new WorkoutRepository();

    public static WorkoutRepository getInstance() {
        return instance;
    }

    public WorkoutVo getWorkout(Context context, long workoutId, int day) {
        return WorkoutManager.getInstance().loadWorkout(context, workoutId, Math.max(day, 0));
    }
}
