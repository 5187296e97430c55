/*
 * Exposes layout resource ids from R under camelCase constant names, so callers read ViewIds
 * fields instead of R.id.
 */
package ids;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    public static final int bottomBtnLy = R.id.bottom_btn_ly;
    public static final int tvBottomBtn = R.id.tv_bottom_btn;
    public static final int rvWorkout = R.id.rv_workout;
    public static final int lyProgress = R.id.ly_progress;
    public static final int ivBack = R.id.iv_back;
    public static final int ivBack1 = R.id.iv_back1;
    public static final int tvProgress = R.id.tv_progress;
    public static final int progressBar = R.id.progress_bar;

    /**
     * Never instantiated; only its static constants are used.
     */
    private ViewIds() {
    }
}
