package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class DrawableIds {
    public static final int rating_icon = R.drawable.rating_icon;

    private DrawableIds() {
    }
}
