/*
 * View ids for the workout instruction and download screens under their callers' names; each
 * constant is the R.id id of the same name, except recyclerTitleTv, which maps recycler_title_tv.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class IdRes2 {
    public static final int action_time = R.id.action_time;
    public static final int action_name = R.id.action_name;
    public static final int workout_tag = R.id.workout_tag;
    /**
     * The replace_ pair is separate from action_name and action_time; findViewById with one never
     * returns a view that carries the other.
     */
    public static final int replace_action_name = R.id.replace_action_name;
    public static final int replace_action_time = R.id.replace_action_time;
    public static final int action_click_view = R.id.action_click_view;
    public static final int workout_name = R.id.workout_name;
    public static final int workout_time = R.id.workout_time;
    public static final int workout_icon = R.id.workout_icon;
    public static final int action_image = R.id.action_image;
    public static final int lock_layout = R.id.lock_layout;
    public static final int bottom_btn_layout = R.id.bottom_btn_layout;
    public static final int bottom_btn_text = R.id.bottom_btn_text;
    /**
     * download_icon, progress_view and bottom_btn_text are separate ids within the bottom button
     * area.
     */
    public static final int download_icon = R.id.download_icon;
    public static final int progress_view = R.id.progress_view;
    public static final int btn_unlock = R.id.btn_unlock;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int recyclerTitleTv = R.id.recycler_title_tv;
    public static final int ly_root = R.id.ly_root;

    private IdRes2() {
    }
}
