package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ColorRes {
    public static final int snackbar_action_color = R.color.snackbar_action;

    private ColorRes() {
    }
}
