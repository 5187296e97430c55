package app.workout2;

import android.content.Context;

import steptracker.stepcounter.pedometer.R;

/**
 * The levels the daily plans are grouped in. id is the group id the exercises name, category
 * the {@link Category} type the group is listed under, and mode the workout set that shows it
 * (0 or 1, 2 for both).
 */
public enum Group2 {
    BEGINNER(0, 2, 2, R.string.daily_group_beginner),
    INTERMEDIATE(1, 2, 2, R.string.daily_group_intermediate),
    ADVANCED(2, 3, 2, R.string.daily_group_advanced);

    private final int id;
    private final int category;
    private final int mode;
    private final int labelRes;

    Group2(int id, int category, int mode, int labelRes) {
        this.id = id;
        this.category = category;
        this.mode = mode;
        this.labelRes = labelRes;
    }

    /** The groups listed under a category in a workout set. */
    public static Group2[] forCategory(Context context, int mode, int category) {
        java.util.List<Group2> groups = new java.util.ArrayList<>();
        for (Group2 g : values()) {
            if (g.category == category && (g.mode == 2 || g.mode == mode)) {
                groups.add(g);
            }
        }
        return groups.toArray(new Group2[0]);
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getMode() {
        return mode;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
