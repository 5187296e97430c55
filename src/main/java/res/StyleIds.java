package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StyleIds {
    public static final int dialog_background = R.drawable.dialog_window_transparent;

    private StyleIds() {
    }
}
