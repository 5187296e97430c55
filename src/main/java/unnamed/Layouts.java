package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Layout ids under the names their callers use. */
public final class Layouts {
    public static final int activityActionInfo = R.layout.activity_action_info;

    private Layouts() {
    }
}
