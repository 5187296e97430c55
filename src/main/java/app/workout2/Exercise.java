package app.workout2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.R;

/**
 * The daily plans of the Today page. id is the workout id the player and the history pass on,
 * mode the workout set that lists the plan (0 or 1, 2 for both), group its level; a plan hidden
 * for premium users stays known by id only in its premium mode (-1: in none). Names and
 * descriptions are the entries of R.array.daily_exercise_names / _descriptions, in this order.
 */
public enum Exercise {
    BASIC_ONE(121, 2, Group2.BEGINNER, true, -1),
    BASIC_TWO(122, 2, Group2.BEGINNER, true, -1),
    BASIC_THREE(123, 2, Group2.BEGINNER, false, -1),
    SPECIAL_ONE(131, 1, Group2.INTERMEDIATE, true, -1),
    SPECIAL_TWO(132, 1, Group2.INTERMEDIATE, true, -1),
    ADVANCED_ONE(133, 1, Group2.INTERMEDIATE, false, -1),
    MIXED_ONE(151, 1, Group2.ADVANCED, false, -1),
    MIXED_TWO(152, 2, Group2.ADVANCED, false, -1),
    MIXED_THREE(153, 1, Group2.ADVANCED, false, -1),
    MIXED_FOUR(154, 1, Group2.ADVANCED, false, -1),
    MIXED_FIVE(155, 2, Group2.BEGINNER, true, -1),
    LIGHT_ONE(161, 0, Group2.BEGINNER, false, -1),
    LIGHT_TWO(162, 0, Group2.BEGINNER, false, -1),
    LIGHT_THREE(163, 0, Group2.BEGINNER, false, -1),
    LIGHT_FOUR(164, 0, Group2.BEGINNER, false, -1),
    STEADY_ONE(171, 0, Group2.INTERMEDIATE, false, -1),
    STEADY_TWO(172, 0, Group2.INTERMEDIATE, false, -1),
    POWER_ONE(181, 0, Group2.ADVANCED, false, -1),
    POWER_TWO(182, 0, Group2.ADVANCED, true, -1),
    POWER_THREE(183, 0, Group2.ADVANCED, false, -1),
    POWER_FOUR(184, 0, Group2.ADVANCED, false, -1),
    POWER_FIVE(185, 0, Group2.ADVANCED, false, -1);

    private final int id;
    private final int mode;
    private final Group2 group;
    private final boolean hiddenForPremium;
    private final int premiumMode;
    /** The {@link Category} type the plan is listed under (its group's). */
    public final int categoryId;

    Exercise(int id, int mode, Group2 group, boolean hiddenForPremium, int premiumMode) {
        this.id = id;
        this.mode = mode;
        this.group = group;
        this.hiddenForPremium = hiddenForPremium;
        this.premiumMode = premiumMode;
        this.categoryId = group.getCategory();
    }

    /** The plans of a category in a workout set. */
    public static Exercise[] forCategory(Context context, int mode, int category) {
        List<Exercise> list = new ArrayList<>();
        for (Exercise e : values()) {
            if (e.categoryId == category && (e.mode == 2 || e.mode == mode)) {
                list.add(e);
            }
        }
        return list.toArray(new Exercise[0]);
    }

    /** The plans of a group in a workout set. */
    public static Exercise[] forGroup(Context context, int mode, int groupId) {
        List<Exercise> list = new ArrayList<>();
        for (Exercise e : values()) {
            if (e.group.getId() == groupId && (e.mode == 2 || e.mode == mode)) {
                list.add(e);
            }
        }
        return list.toArray(new Exercise[0]);
    }

    public int getId() {
        return id;
    }

    public int getMode() {
        return mode;
    }

    /** The workout set (week-start setting) the plan belongs to. */
    public int getStartDay() {
        return mode;
    }

    public int getGroupId() {
        return group.getId();
    }

    public int getCategory() {
        return categoryId;
    }

    public int categoryId() {
        return categoryId;
    }

    public boolean isHiddenForPremium() {
        return hiddenForPremium;
    }

    public int getPremiumMode() {
        return premiumMode;
    }

    public String getName(Context context) {
        return context.getResources().getStringArray(R.array.daily_exercise_names)[ordinal()];
    }

    public String getDescription(Context context) {
        return context.getResources().getStringArray(R.array.daily_exercise_descriptions)[ordinal()];
    }
}
