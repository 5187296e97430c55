package app.ids;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StyleIds {
    public static final int countdown_text_color = R.color.countdown_text;

    private StyleIds() {
    }
}
