package app.speech2;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    public static final int progressBar = R.id.progress_bar;
    public static final int progressText = R.id.tv_progress;

    private ViewIds() {
    }
}
