package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class Styleable {
    public static final int[] NestedScrollEditText = R.styleable.NestedScrollEditText;

    private Styleable() {
    }
}
