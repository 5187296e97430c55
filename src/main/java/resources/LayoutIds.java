package resources;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class LayoutIds {
    public static final int ACTION_DETAIL = R.layout.fragment_action_detail;
    public static final int COUNTDOWN = R.layout.fragment_ready_countdown;
    public static final int EXERCISE_INFO = R.layout.fragment_exercise_info;

    private LayoutIds() {
    }
}
