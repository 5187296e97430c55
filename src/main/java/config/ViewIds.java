package config;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    public static final int FRAGMENT_CONTAINER = R.id.content_container;

    private ViewIds() {
    }
}
