package app.res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringIds {
    public static final int categoryName = R.string.exercise_category;

    private StringIds() {
    }
}
