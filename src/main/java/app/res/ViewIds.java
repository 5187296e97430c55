/*
 * Gives view ids the names their callers use, and each field holds one R.id value. A lookup
 * through a field finds a view only if the inflated layout carries that id; otherwise findViewById
 * returns null.
 */
package app.res;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    /**
     * All twenty-eight ids are distinct, so no two names here ever find the same view.
     */
    public static final int rootLayout = R.id.root_layout;
    public static final int closeIcon = R.id.close_icon;
    public static final int actionPlayView = R.id.action_play_view;
    public static final int infoLayout = R.id.info_layout;
    public static final int exitButton = R.id.exit_button;
    public static final int titleText = R.id.title_text;
    public static final int progressLayout = R.id.progress_layout;
    /**
     * totalTimeText, leftTimeText and timeText are three separate ids, so a layout with only one
     * of them leaves lookups of the other two null.
     */
    public static final int totalTimeText = R.id.total_time_text;
    public static final int leftTimeText = R.id.left_time_text;
    public static final int timeText = R.id.time_text;
    public static final int nameText = R.id.name_text;
    public static final int countText = R.id.count_text;
    public static final int tipText = R.id.tip_text;
    public static final int hintIcon = R.id.hint_icon;
    public static final int settingsIcon = R.id.settings_icon;
    /**
     * fabNext and nextButton are different ids, and code must use the one its layout declares.
     */
    public static final int fabNext = R.id.fab_next;
    public static final int prevButton = R.id.prev_button;
    public static final int pauseButton = R.id.pause_button;
    public static final int nextButton = R.id.next_button;
    public static final int countdownText = R.id.countdown_text;
    public static final int resultView = R.id.result_view;
    public static final int backButton = R.id.back_button;
    public static final int skipButton = R.id.skip_button;
    public static final int replayButton = R.id.replay_button;
    public static final int helpButton = R.id.help_button;
    public static final int progressBar = R.id.progress_bar;
    public static final int contentContainer = R.id.content_container;
    public static final int bottomView = R.id.bottom_view;

    private ViewIds() {
    }
}
