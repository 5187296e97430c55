package app.ids;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int content_container = R.id.content_container;
    public static final int root_layout = R.id.root_layout;
    public static final int countdown_view = R.id.countdown_view;
    public static final int action_play_view = R.id.action_play_view;
    public static final int skip_button = R.id.skip_button;
    public static final int container = R.id.container;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_layout = R.id.progress_layout;
    public static final int title_text = R.id.title_text;
    public static final int quit_button = R.id.quit_button;
    public static final int add_time_button = R.id.add_time_button;
    public static final int time_text = R.id.time_text;
    public static final int progress_text = R.id.progress_text;

    private ViewIds() {
    }
}
