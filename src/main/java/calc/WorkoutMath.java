package calc;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import app.action.ActionCache;

/**
 * The length and calories of a downloaded workout, from its actions.
 */
public class WorkoutMath {

    /** Seconds one repeat of a counted action takes. */
    private static final int SECONDS_PER_REPEAT = 3;
    /** Calories burned in a minute of exercise. */
    public static final double CALORIES_PER_MINUTE = 5.0;

    /**
     * The whole length in seconds: each action's time (repeats at 3 s each) and its rest.
     */
    public static int minutes(WorkoutVo workout) {
        if (workout == null || workout.getDataList() == null) {
            return 0;
        }
        int seconds = 0;
        for (ActionListVo action : workout.getDataList()) {
            seconds += actionSeconds(workout, action) + action.rest;
        }
        return seconds;
    }

    /** Calories of the exercise time, rests left out. */
    public static double calories(WorkoutVo workout) {
        if (workout == null || workout.getDataList() == null) {
            return 0;
        }
        int seconds = 0;
        for (ActionListVo action : workout.getDataList()) {
            seconds += actionSeconds(workout, action);
        }
        return seconds / 60.0 * CALORIES_PER_MINUTE;
    }

    private static int actionSeconds(WorkoutVo workout, ActionListVo action) {
        ActionCache info = workout.getExerciseVoMap().get(action.actionId);
        boolean timed = info == null ? ActionCache.UNIT_SECONDS.equals(action.unit) : info.isTimeBased();
        return timed ? action.time : action.time * SECONDS_PER_REPEAT;
    }
}
