/*
 * Holds five string ids, all from resources named with an exercise_ prefix, as int constants
 * copied from the app's R class.
 */
package resources;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringIds {
    public static final int HALF_TIME_HINT = R.string.exercise_half_time_hint;
    public static final int PAUSE = R.string.exercise_pause;
    public static final int READY = R.string.exercise_ready;
    public static final int GET_READY = R.string.exercise_get_ready;
    /**
     * ROUND_COUNT holds a string id, not a number of rounds.
     */
    public static final int ROUND_COUNT = R.string.exercise_round;

    private StringIds() {
    }
}
