/*
 * Holds seven drawable ids, all from resources named with an exercise_ prefix, as int constants
 * copied from the app's R class.
 */
package resources;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class DrawableIds {
    public static final int PAUSE_ICON = R.drawable.exercise_pause_icon;
    public static final int PAUSE_BG = R.drawable.exercise_pause_bg;
    public static final int READY_ICON = R.drawable.exercise_ready_icon;
    public static final int READY_BG = R.drawable.exercise_ready_bg;
    /**
     * ICON_PAUSE and ICON_PLAY are not PAUSE_ICON and READY_ICON: each field points at a different
     * drawable.
     */
    public static final int ICON_PAUSE = R.drawable.exercise_icon_pause;
    public static final int ICON_PLAY = R.drawable.exercise_icon_play;
    public static final int CARD_BACKGROUND = R.drawable.exercise_card_bg;

    private DrawableIds() {
    }
}
