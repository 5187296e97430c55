/*
 * Layout ids for the explore modules. Most names come in pairs with a Tablet, _tablet, _rtl or
 * _pad twin, and in every pair both constants hold the same R.layout id, so either choice inflates
 * the same layout.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class LayoutRes {
    /**
     * bigCardCenter and bigCardTop are separate layouts, explore_big_card_center and
     * explore_big_card_top.
     */
    public static final int bigCardCenter = R.layout.explore_big_card_center;
    public static final int bigCardCenterTablet = R.layout.explore_big_card_center;
    public static final int bigCardTop = R.layout.explore_big_card_top;
    public static final int bigCardTopTablet = R.layout.explore_big_card_top;
    /**
     * The double card list and its item are two layouts: the list holds items inflated from
     * doubleCardItem's id.
     */
    public static final int doubleCardList = R.layout.explore_double_card_list;
    public static final int doubleCardListTablet = R.layout.explore_double_card_list;
    public static final int doubleCardItem = R.layout.explore_double_card_item;
    public static final int doubleCardItemTablet = R.layout.explore_double_card_item;
    public static final int horizontal_list_module = R.layout.explore_horizontal_list_module;
    public static final int horizontal_list_module_tablet = R.layout.explore_horizontal_list_module;
    public static final int horizontal_list_item = R.layout.explore_horizontal_list_item;
    public static final int horizontal_list_item_tablet = R.layout.explore_horizontal_list_item;
    /**
     * listLayout and itemLayout map to the sublist module and sublist item layouts, whatever their
     * generic names suggest.
     */
    public static final int listLayout = R.layout.explore_sublist_module;
    public static final int listLayoutTablet = R.layout.explore_sublist_module;
    public static final int itemLayout = R.layout.explore_sublist_item;
    public static final int itemLayoutTablet = R.layout.explore_sublist_item;
    /**
     * explore_module_recycler backs six constants: the item list, my-training and tips list
     * modules with their rtl or pad twins.
     */
    public static final int explore_module_item_list = R.layout.explore_module_recycler;
    public static final int explore_module_item_list_rtl = R.layout.explore_module_recycler;
    public static final int explore_item_list_item = R.layout.explore_item_list_item;
    public static final int explore_item_list_item_rtl = R.layout.explore_item_list_item;
    public static final int explore_module_my_training = R.layout.explore_module_recycler;
    public static final int explore_module_my_training_rtl = R.layout.explore_module_recycler;
    public static final int explore_my_training_item = R.layout.explore_my_training_item;
    public static final int explore_my_training_item_rtl = R.layout.explore_my_training_item;
    public static final int explore_list_view_module = R.layout.explore_list_view_module;
    /**
     * The post variant of the list view module holds the same id as the plain one.
     */
    public static final int explore_list_post_view_module = R.layout.explore_list_view_module;
    /**
     * Page items use explore_list_page_item, while the list and list-post rows below both use
     * explore_list_row.
     */
    public static final int item_view_explore_list_page_module = R.layout.explore_list_page_item;
    public static final int item_view_explore_list_module = R.layout.explore_list_row;
    public static final int item_view_explore_list_post_module = R.layout.explore_list_row;
    /**
     * The tips card module has its own layout, separate from the tips list's shared recycler
     * layout.
     */
    public static final int explore_module_tips_card = R.layout.explore_module_tips_card;
    public static final int explore_module_tips_card_pad = R.layout.explore_module_tips_card;
    public static final int explore_module_tips_list = R.layout.explore_module_recycler;
    public static final int explore_module_tips_list_pad = R.layout.explore_module_recycler;
    public static final int explore_item_tips_sublist = R.layout.explore_item_tips_sublist;
    public static final int explore_item_tips_sublist_pad = R.layout.explore_item_tips_sublist;
    public static final int explore_item_tips = R.layout.explore_item_tips;
    public static final int explore_item_tips_pad = R.layout.explore_item_tips;
    /**
     * Has no tablet, rtl or pad twin.
     */
    public static final int explore_module_ui_test = R.layout.explore_module_ui_test;

    private LayoutRes() {
    }
}
