/*
 * Drawable ids for the explore cards under their callers' names; each constant is an R.drawable
 * id.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class DrawableRes {
    /**
     * moreLinkTablet and moreLink hold the same drawable id, so tablet and phone get the same
     * drawable.
     */
    public static final int moreLinkTablet = R.drawable.explore_more_link;
    public static final int moreLink = R.drawable.explore_more_link;
    public static final int explore_add_card_bg = R.drawable.explore_add_card_bg;
    public static final int explore_ic_add = R.drawable.explore_ic_add;
    public static final int explore_training_card_bg = R.drawable.explore_training_card_bg;
    public static final int explore_ic_training = R.drawable.explore_ic_training;
    public static final int explore_tips_cover_placeholder = R.drawable.explore_tips_cover_placeholder;

    private DrawableRes() {
    }
}
