package app.res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StyleIds {
    public static final int active_color = R.color.exercise_active;

    private StyleIds() {
    }
}
