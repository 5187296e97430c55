package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class AndroidIdRes {
    public static final int snackbar_text = R.id.snackbar_text;

    private AndroidIdRes() {
    }
}
