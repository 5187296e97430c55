/*
 * View ids for the explore screens under the names their callers use. Each constant is an R.id id;
 * most share their resource's name, and a few camelCase ones map to snake_case ids, e.g. cardCover
 * to card_cover. Several names look alike but are separate ids, so a lookup with one never finds a
 * view that carries the other.
 */
package unnamed;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class IdRes {
    /**
     * explore_recycler, recycler and exploreRecyclerView (explore_recycler_view) are three
     * distinct ids.
     */
    public static final int explore_recycler = R.id.explore_recycler;
    /**
     * cardCover, title and shortContent map to card_cover, title and short_content.
     */
    public static final int cardCover = R.id.card_cover;
    public static final int title = R.id.title;
    public static final int shortContent = R.id.short_content;
    public static final int iconLayout = R.id.icon_layout;
    /**
     * explore_icon is a different id from explore_icon_iv and explore_card_icon below.
     */
    public static final int explore_icon = R.id.explore_icon;
    public static final int recycler = R.id.recycler;
    public static final int itemCover = R.id.item_cover;
    public static final int itemName = R.id.item_name;
    /**
     * explore_item_list and explore_listview further down are separate ids.
     */
    public static final int explore_item_list = R.id.explore_item_list;
    /**
     * explore_iconcard is distinct from explore_cardview and explore_cardbg below.
     */
    public static final int explore_iconcard = R.id.explore_iconcard;
    public static final int explore_name_tv_out = R.id.explore_name_tv_out;
    public static final int explore_smallIcon = R.id.explore_smallIcon;
    public static final int explore_name_tv_in = R.id.explore_name_tv_in;
    /**
     * The _center and _top sets repeat the same roles, a text container, a name and a short
     * content, under separate ids for each placement.
     */
    public static final int explore_text_ll_center = R.id.explore_text_ll_center;
    public static final int explore_name_tv_center = R.id.explore_name_tv_center;
    public static final int explore_shortcontent_tv_center = R.id.explore_shortcontent_tv_center;
    public static final int explore_text_ll_top = R.id.explore_text_ll_top;
    public static final int explore_name_tv_top = R.id.explore_name_tv_top;
    public static final int explore_shortcontent_tv_top = R.id.explore_shortcontent_tv_top;
    /**
     * The camelCase run from here to moreLinkView maps to snake_case ids, e.g. subListContainer to
     * sub_list_container.
     */
    public static final int exploreRecyclerView = R.id.explore_recycler_view;
    public static final int bannerView = R.id.banner_view;
    public static final int nameView = R.id.name_view;
    public static final int itemTextLl = R.id.item_text_ll;
    public static final int shortContentView = R.id.short_content_view;
    public static final int subListContainer = R.id.sub_list_container;
    public static final int showAllView = R.id.show_all_view;
    public static final int moreLinkView = R.id.more_link_view;
    public static final int explore_icon_iv = R.id.explore_icon_iv;
    public static final int explore_item_name_tv = R.id.explore_item_name_tv;
    public static final int explore_cardview = R.id.explore_cardview;
    public static final int explore_cardbg = R.id.explore_cardbg;
    public static final int explore_card_icon = R.id.explore_card_icon;
    /**
     * explore_name_tv, explore_name and nameView are three separate ids.
     */
    public static final int explore_name_tv = R.id.explore_name_tv;
    public static final int explore_exercise_tv = R.id.explore_exercise_tv;
    public static final int explore_listview = R.id.explore_listview;
    public static final int explore_name = R.id.explore_name;
    public static final int explore_content = R.id.explore_content;
    public static final int explore_space = R.id.explore_space;
    public static final int explore_tag = R.id.explore_tag;
    public static final int explore_text_anchor = R.id.explore_text_anchor;
    /**
     * The tips card ids share the explore_tips_ prefix, and explore_tips_card_ll is their
     * container id.
     */
    public static final int explore_tips_iv = R.id.explore_tips_iv;
    public static final int explore_tips_title_tv = R.id.explore_tips_title_tv;
    public static final int explore_tips_desc_tv = R.id.explore_tips_desc_tv;
    public static final int explore_tips_more_tv = R.id.explore_tips_more_tv;
    public static final int explore_tips_card_ll = R.id.explore_tips_card_ll;
    public static final int explore_cover_iv = R.id.explore_cover_iv;
    public static final int explore_title_tv = R.id.explore_title_tv;
    public static final int explore_excerpt_tv = R.id.explore_excerpt_tv;
    public static final int explore_like_button = R.id.explore_like_button;
    /**
     * explore_sublist_container is not subListContainer; the two are separate resources.
     */
    public static final int explore_sublist_container = R.id.explore_sublist_container;
    public static final int explore_sublist_title_tv = R.id.explore_sublist_title_tv;
    public static final int explore_sublist_des_tv = R.id.explore_sublist_des_tv;
    /**
     * explore_statue_tv keeps its resource's spelling; the constant and the id share the name.
     */
    public static final int explore_statue_tv = R.id.explore_statue_tv;
    public static final int explore_message_tv = R.id.explore_message_tv;

    private IdRes() {
    }
}
