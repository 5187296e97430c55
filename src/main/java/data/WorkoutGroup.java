package data;

import android.content.Context;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The groups a daily category is split into; the category list shows one section a group, in the
 * order the user saved (by ordinal) in DailyAdjustOrderActivity.
 */
public enum WorkoutGroup {
    MORNING_STRETCH(0, 0, R.string.daily_group_morning_stretch),
    BEDTIME_STRETCH(1, 0, R.string.daily_group_bedtime_stretch),
    FACE_YOGA(2, 1, R.string.daily_group_face_yoga),
    NECK_SHOULDER(3, 2, R.string.daily_group_neck_shoulder),
    POSTURE(4, 3, R.string.daily_group_posture),
    WARM_UP(5, 4, R.string.daily_group_warm_up),
    HIIT(6, 5, R.string.daily_group_hiit),
    ABS(7, 6, R.string.daily_group_abs),
    LEGS(8, 6, R.string.daily_group_legs);

    private final int id;
    private final int categoryId;
    private final int titleRes;

    WorkoutGroup(int id, int categoryId, int titleRes) {
        this.id = id;
        this.categoryId = categoryId;
        this.titleRes = titleRes;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }
}
