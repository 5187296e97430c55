package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class DrawableRes2 {
    public static final int bg_item_selected = R.drawable.bg_item_selected;
    public static final int bg_item_normal = R.drawable.bg_item_normal;
    public static final int ic_snackbar_tip = R.drawable.ic_snackbar_tip;

    private DrawableRes2() {
    }
}
