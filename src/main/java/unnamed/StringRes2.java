/*
 * String ids for the workout instruction screens under their callers' names; the first six map to
 * instruction_ resources with different names, and the last three keep theirs.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringRes2 {
    /**
     * workout_minutes and minutes_format hold the same id, instruction_minutes, so both read the
     * same text.
     */
    public static final int workout_minutes = R.string.instruction_minutes;
    public static final int action_index_prefix = R.string.instruction_action_prefix;
    public static final int minutes_format = R.string.instruction_minutes;
    public static final int exercises = R.string.instruction_exercises;
    public static final int download = R.string.instruction_download;
    public static final int loading_failed = R.string.instruction_loading_failed;
    public static final int retry = R.string.retry;
    public static final int downloading = R.string.downloading;
    public static final int start = R.string.start;

    private StringRes2() {
    }
}
