package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class LayoutIds {
    public static final int popup_message = R.layout.popup_message;
    public static final int dialog_rating = R.layout.dialog_rating;
    public static final int dialog_settings = R.layout.dialog_settings;

    private LayoutIds() {
    }
}
