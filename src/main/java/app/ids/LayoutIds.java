package app.ids;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Layout resource ids: two fixed integers and two read from the generated R class.
 */
public final class LayoutIds {
    public static final int layoutId1 = 2131427334;
    public static final int layoutId2 = 2131427356;
    public static final int activity_exercise = R.layout.activity_exercise;
    public static final int fragment_countdown = R.layout.fragment_countdown;
}
