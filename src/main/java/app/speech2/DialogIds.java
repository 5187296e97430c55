package app.speech2;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class DialogIds {
    public static final int initProgressLayout = R.layout.dialog_tts_progress;

    private DialogIds() {
    }
}
