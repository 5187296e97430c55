/*
 * Gives voice-prompt string ids the constant names that callers use. Each constant holds the
 * resource it is assigned, not one matching its own name: PAUSE reads voice_each_side, and HEADER
 * reads voice_start.
 */
package config;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class StringIds {
    public static final int PAUSE = R.string.voice_each_side;
    public static final int HEADER = R.string.voice_start;
    public static final int UNIT = R.string.voice_seconds;
    public static final int ANNOUNCE = R.string.voice_ready_to_go;
    public static final int DONE = R.string.voice_well_done;
    public static final int END = R.string.voice_rest;
    public static final int BEGIN = R.string.voice_begin;
    public static final int TICK_ANNOUNCE = R.string.voice_ready_next;
    public static final int EARLY = R.string.voice_almost_done;
    public static final int MID = R.string.voice_keep_up;
    public static final int HALF = R.string.voice_half_time;

    private StringIds() {
    }
}
