package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ThemeIds {
    public static final int dialog_theme = R.style.DialogTheme;

    private ThemeIds() {
    }
}
