/*
 * Dimension ids for the explore layouts under the names the explore code uses; each constant is an
 * R.dimen id, so the sizes themselves come from the dimension resources.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class DimenRes {
    public static final int doubleCardItemHeight = R.dimen.explore_double_card_height;
    public static final int doubleCardItemMargin = R.dimen.explore_double_card_margin;
    public static final int explore_cover_margin_bottom = R.dimen.explore_cover_margin_bottom;
    public static final int defaultBottomMargin = R.dimen.explore_default_bottom_margin;
    public static final int explore_item_list_item_height = R.dimen.explore_item_list_item_height;
    /**
     * This name differs from its resource; the id held is explore_list_row_min_height.
     */
    public static final int dp_42_x = R.dimen.explore_list_row_min_height;
    public static final int coverShadowElevation = R.dimen.explore_cover_shadow_elevation;

    private DimenRes() {
    }
}
