package app.res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class LayoutIds {
    public static final int exerciseLayout = R.layout.fragment_exercise;

    private LayoutIds() {
    }
}
