package res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ResourceIds {
    public static final int expireTime = R.integer.expire_time;

    private ResourceIds() {
    }
}
