/*
 * Lists each daily workout with its numeric id, its group, its title, subtitle and detail string
 * resources, its exercise count and its length in seconds. GroupUtils finds workouts by scanning
 * values() for the first match on id, name or key, so these must stay distinct.
 */
package workout;

import android.content.Context;

import java.util.Locale;

import data.WorkoutGroup;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The daily workouts, by the id the list, intro, exercise and done screens pass on.
 */
public enum Workout {
    /**
     * NotificationChannels turns 420 seconds into 7 minutes and splits them over 10 exercises, 0.7
     * minutes each.
     */
    MORNING_STRETCH(55, WorkoutGroup.MORNING_STRETCH, R.string.morning, R.string.des_morning, R.string.daily_detail_7, 10, 420),
    BEDTIME_STRETCH(56, WorkoutGroup.BEDTIME_STRETCH, R.string.sleep_workout, R.string.des_sleep, R.string.daily_detail_7, 10, 420),
    SLIM_FACE(65, WorkoutGroup.FACE_YOGA, R.string.face_yoga_des_short, R.string.slim_face_des, R.string.daily_detail_5, 8, 300),
    NO_DOUBLE_CHIN(66, WorkoutGroup.FACE_YOGA, R.string.double_chin, R.string.double_chin_des, R.string.daily_detail_5, 8, 300),
    NECK_RELIEF(71, WorkoutGroup.NECK_SHOULDER, R.string.daily_workout_neck, R.string.daily_workout_neck_des, R.string.daily_detail_6, 9, 360),
    POSTURE_FIX(81, WorkoutGroup.POSTURE, R.string.daily_workout_posture, R.string.daily_workout_posture_des, R.string.daily_detail_6, 9, 360),
    FULL_WARM_UP(91, WorkoutGroup.WARM_UP, R.string.daily_workout_warm_up, R.string.daily_workout_warm_up_des, R.string.daily_detail_5, 8, 300),
    FAT_BURNING_HIIT(266, WorkoutGroup.HIIT, R.string.fat_burning_hiit, R.string.fat_burning_hiit_short_des, R.string.daily_detail_7, 12, 420),
    ONLY_ABS(42, WorkoutGroup.ABS, R.string.only_4_moves_abs_name, R.string.only_4_moves_abs_des, R.string.daily_detail_4, 4, 240),
    LEG_SHAPE(43, WorkoutGroup.LEGS, R.string.daily_workout_legs, R.string.daily_workout_legs_des, R.string.daily_detail_6, 9, 360);

    private final int id;
    private final WorkoutGroup group;
    private final int titleRes;
    private final int subtitleRes;
    private final int detailRes;
    private final int exerciseCount;
    private final int seconds;

    Workout(int id, WorkoutGroup group, int titleRes, int subtitleRes, int detailRes,
            int exerciseCount, int seconds) {
        this.id = id;
        this.group = group;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.detailRes = detailRes;
        this.exerciseCount = exerciseCount;
        this.seconds = seconds;
    }

    /** How many exercises the workout has. */
    public int getExerciseCount() {
        // NotificationChannels divides a plan's minutes by this count to size each item.
        return exerciseCount;
    }

    /** How long the workout takes, in seconds. */
    public int getSeconds() {
        return seconds;
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        // The id comes from the group, so all workouts of one group share it;
        // GroupUtils.getGroupWorkouts matches on it.
        return group.getId();
    }

    public WorkoutGroup getGroup() {
        return group;
    }

    /** The name the workout is stored and logged under. */
    public String getName() {
        // This is the constant's own name, so renaming a constant changes what is stored and
        // logged.
        return name();
    }

    /** The key analytics events of this workout start with. */
    public String getKey() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    public String getTitle(Context context) {
        // The string is read from the context on each call, so it follows the current locale.
        return context.getString(titleRes);
    }

    public String getSubtitle(Context context) {
        return context.getString(subtitleRes);
    }

    public String getDetail(Context context) {
        return context.getString(detailRes);
    }
}
