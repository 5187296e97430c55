/*
 * Holds thirty-six view ids as int constants copied from the app's R class; their resource names
 * start with detail_, countdown_ or info_. A view is found by one of these ids only in a layout
 * that declares it, and findViewById on any other layout returns null.
 */
package resources;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    /**
     * The ids are not grouped by prefix: detail_, countdown_ and info_ ids each appear in two
     * separate runs, so search the whole list before adding an id.
     */
    public static final int DETAIL_START = R.id.detail_start;
    public static final int DETAIL_TOGGLE = R.id.detail_toggle;
    public static final int DETAIL_ACTION_PLAYER = R.id.detail_action_player;
    public static final int COUNTDOWN_START_FAB = R.id.countdown_start_fab;
    public static final int COUNTDOWN_TOGGLE_FAB = R.id.countdown_toggle_fab;
    public static final int COUNTDOWN_PREV = R.id.countdown_prev;
    public static final int COUNTDOWN_NEXT = R.id.countdown_next;
    public static final int COUNTDOWN_SOUND = R.id.countdown_sound;
    public static final int COUNTDOWN_INFO = R.id.countdown_info;
    public static final int COUNTDOWN_LOCK = R.id.countdown_lock;
    public static final int INFO_NEXT_BUTTON = R.id.info_next_button;
    public static final int INFO_PAUSE_BUTTON = R.id.info_pause_button;
    public static final int INFO_PREVIOUS_BUTTON = R.id.info_previous_button;
    /**
     * Views with the same role on different screens still get separate constants; for example,
     * DETAIL_PROGRESS_BAR and INFO_PROGRESS_BAR point at different R ids.
     */
    public static final int DETAIL_PROGRESS_CONTAINER = R.id.detail_progress_container;
    public static final int DETAIL_PROGRESS_BAR = R.id.detail_progress_bar;
    public static final int DETAIL_TITLE = R.id.detail_title;
    public static final int DETAIL_HINT = R.id.detail_hint;
    public static final int DETAIL_DESC = R.id.detail_desc;
    public static final int DETAIL_TIPS = R.id.detail_tips;
    public static final int DETAIL_TOGGLE_ICON = R.id.detail_toggle_icon;
    public static final int DETAIL_TOGGLE_TEXT = R.id.detail_toggle_text;
    public static final int DETAIL_VIDEO_CONTAINER = R.id.detail_video_container;
    public static final int DETAIL_ROOT = R.id.detail_root;
    /**
     * COUNTDOWN_VIEW and COUNTDOWN_ROOT are distinct ids, because each R.id value in the app is
     * unique.
     */
    public static final int COUNTDOWN_VIEW = R.id.countdown_view;
    public static final int COUNTDOWN_ACTION_PLAYER = R.id.countdown_action_player;
    public static final int COUNTDOWN_TITLE = R.id.countdown_title;
    public static final int COUNTDOWN_SUBTITLE = R.id.countdown_subtitle;
    public static final int COUNTDOWN_ROOT = R.id.countdown_root;
    public static final int INFO_PROGRESS_BAR = R.id.info_progress_bar;
    public static final int INFO_PROGRESS_CONTAINER = R.id.info_progress_container;
    public static final int INFO_TITLE = R.id.info_title;
    public static final int INFO_ACTION_PLAYER = R.id.info_action_player;
    public static final int INFO_CARD = R.id.info_card;
    public static final int INFO_CONTENT = R.id.info_content;
    public static final int INFO_TIME = R.id.info_time;
    public static final int INFO_COUNT = R.id.info_count;

    private ViewIds() {
    }
}
