package app.ids;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * String resource ids: one fixed integer and two aliases of entries in the generated R class.
 */
public final class StringIds {
    public static final int stringId1 = 2131755010;
    public static final int add_time_limit = R.string.exercise_add_time_limit;
    public static final int count_label = R.string.exercise_rest;
}
