package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    public static final int container = R.id.container;

    private ViewIds() {
    }
}
