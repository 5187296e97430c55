package utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import exercise.ExerciseItem;
import workout.Workout;
import workoutdata.StatsHelper;

/**
 * The exercises of a daily plan before its actions are downloaded, for the plan page's totals.
 */
public class NotificationChannels {

    /** The daily workouts that plan types 1-6 stand for (DailyWorkoutListActivity.getPlanType). */
    private static final Workout[] PLANS = {Workout.MORNING_STRETCH, Workout.BEDTIME_STRETCH,
            Workout.SLIM_FACE, Workout.NO_DOUBLE_CHIN, Workout.FAT_BURNING_HIIT, Workout.ONLY_ABS};

    /**
     * One item per exercise, each an equal share of the plan's minutes, burning what the workout's
     * stats give a minute. Type 0 (no plan) gives null. The plan's texts are already set by the
     * caller and are not read.
     */
    public static ArrayList<ExerciseItem> getExercises(Context context, int planType, Map<String, String> texts) {
        if (planType < 1 || planType > PLANS.length) {
            return null;
        }
        Workout plan = PLANS[planType - 1];
        float minutes = plan.getSeconds() / 60f;
        float perMinute = minutes > 0 ? (float) (StatsHelper.instance.calories(context, plan.name()) / minutes) : 0f;
        ArrayList<ExerciseItem> items = new ArrayList<>();
        for (int i = 0; i < plan.getExerciseCount(); i++) {
            items.add(new ExerciseItem(minutes / plan.getExerciseCount(), perMinute));
        }
        return items;
    }
}
