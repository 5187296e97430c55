/*
 * Shows a horizontally paged list module. ListModuleVo.init parses a JSON module into pages of up
 * to page_item items, and initData copies those values into the module. onCreateView then inflates
 * the layout, sizes the RecyclerView to one page of rows and wires a ViewPagerLayoutManager to a
 * ListViewPageAdapter. Each page is a LinearLayout that is filled with one inflated row per item
 * at bind time, and tapping a row logs the click and runs the item's ClickEvent. Item impressions
 * are logged once per page, first for page 0 and then on each page change the layout manager
 * reports.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylalor.explore.util.DebounceClickListener;
import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.util.ModuleScrollListener;
import com.cylalor.explore.util.TagParser;
import com.cylalor.explore.util.ViewPagerLayoutManager;
import com.cylalor.explore.view.IconView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickEvent;
import unnamed.ClickEventCallback;
import unnamed.DimenRes;
import unnamed.ExploreParser;
import unnamed.IconStyle;
import unnamed.IdRes;
import unnamed.BaseModuleVo;
import unnamed.LayoutRes;
import unnamed.LocalizedText;

public final class PageListModule extends ExploreModuleBase<PageListModule.ListModuleVo> {

    public static final int TYPE = 3;
    private static final int PAGE_ITEM = 3;//一页展示的item个数
    private static final int ICON_SIZE = 88;
    private static final int NAME_TEXT_SIZE = 18;
    private static final int CONTENT_TEXT_SIZE = 14;
    /**
     * Pages of items, each inner list holding one page's rows. It is the same list object parsed
     * by ListModuleVo.init and is shared with the adapter.
     */
    private List<List<ListModuleVo.ListItemVo>> listItemVos;
    private LocalizedText moduleName;
    private LocalizedText moduleContent;
    private ListViewPageAdapter listViewPageAdapter;
    private RecyclerView recyclerView;
    private int page_item;
    private int marginBottom = 0;
    /**
     * Width in pixels of every page except the last; it is set in initViewPager before the adapter
     * is created.
     */
    private int itemWidth;
    /**
     * Holds dp after initData and pixels once initSize has run; the adapter reads the pixel value.
     */
    private int iconSize;
    private int iconMarginLeft;
    /**
     * Vertical margin in pixels above and below each icon: 8dp, raised when the icon is shorter
     * than minitemHeight.
     */
    private int iconMargin;
    private int itemMarginLeft = 0;
    /**
     * Minimum row height in pixels, read from a dimension resource.
     */
    private float minitemHeight;
    private int moduleId;

    private Set<Integer> sendedPageSet = new HashSet<>();//埋点已上报的page记录
    private int mThisPosition = 0;//初始默认第0页上报;


    public PageListModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(ListModuleVo vo) {
        if (vo == null) {
            return;
        }
        this.listItemVos = vo.listItemVos;
        this.moduleName = vo.moduleName;
        this.moduleContent = vo.moduleContent;
        this.page_item = vo.page_item;
        this.iconSize = vo.iconSize;
        this.iconMarginLeft = vo.iconMarginLeft;
        this.marginBottom = vo.marginBottom;
        this.moduleId = vo.moduleId;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // Without an activity no view is built and nothing is logged.
        if (mActivity == null) {
            return null;
        }
        // Logs a module show each time a view is created, not once per module.
        ExploreLogger.logModuleShow(mActivity, moduleId);

        int layoutRes = LayoutRes.explore_list_view_module;
        if (DeviceHelper.getInstance().isRtl(mActivity)) {
            layoutRes = LayoutRes.explore_list_post_view_module;
        }
        LinearLayout exploreListViewModule = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

        GradientUtils.bindModuleTitle(exploreListViewModule, moduleName, moduleContent);

        recyclerView = exploreListViewModule.findViewById(IdRes.explore_listview);
        recyclerView.setNestedScrollingEnabled(false);
        initSize();
        // The list is as tall as one page: row height times rows per page. With iconSize 176px,
        // iconMargin 16px and page_item 3, this is (176 + 32) * 3 = 624px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (iconSize + 2 * iconMargin) * page_item);
        layoutParams.bottomMargin = DensityUtils.dp2px(mActivity, marginBottom);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.addOnScrollListener(new ModuleScrollListener(mActivity, moduleId));

        // Read after initSize but before initViewPager so the adapter sees the pixel value when it
        // binds rows.
        itemMarginLeft = (int) DensityUtils.dp2px(mActivity, ExploreParser.getInstance().marginLeft);

        initViewPager();
        return exploreListViewModule;
    }


    /**
     * Must run before the list height is computed. It converts iconSize and iconMarginLeft from dp
     * to pixels in place, so it relies on them still holding dp when it is called.
     */
    private void initSize() {
        if (mActivity == null) {
            return;
        }
        iconMargin = (int) DensityUtils.dp2px(mActivity, 8);
        minitemHeight = mActivity.getResources().getDimension(DimenRes.dp_42_x);

        iconSize = (int) DensityUtils.dp2px(mActivity, iconSize);
        // Short icons get extra margin so the row reaches minitemHeight. For example, with an 60px
        // icon and an 84px minimum, (84 - 60) / 2 = 12 is added; the compound assignment truncates
        // the float sum to int.
        if (iconSize < minitemHeight) {
            iconMargin += (minitemHeight - iconSize) / 2f;
        }

        iconMarginLeft = (int) DensityUtils.dp2px(mActivity, iconMarginLeft);

    }

    private void initViewPager() {
        // Without pages no layout manager or adapter is attached, so the list stays empty.
        if (mActivity == null || listItemVos == null) {
            return;
        }
        int dp20 = (int) DensityUtils.dp2px(mActivity, 40);
        // Pages other than the last are narrower than the screen by 40dp converted to pixels, so
        // the next page shows at the edge.
        itemWidth = DensityUtils.getScreenWidth(mActivity) - dp20;

        final ViewPagerLayoutManager viewPagerLayoutManager = new ViewPagerLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        viewPagerLayoutManager.setPageListener(new ViewPagerLayoutManager.PageChangeListener() {
            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {


            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // mThisPosition starts at 0, so a selection of page 0 is ignored here; page 0 is
                // reported directly below instead.
                if (position == mThisPosition) {
                    return;
                }
                mThisPosition = position;
                sendedPagePosition(mThisPosition);
            }
        });
        //初始化完成时，上报默认第一页数据
        sendedPagePosition(0);

        recyclerView.setLayoutManager(viewPagerLayoutManager);
        listViewPageAdapter = new ListViewPageAdapter(mActivity, listItemVos);
        recyclerView.setAdapter(listViewPageAdapter);
    }

    /**
     * Logs an item show for each non-null item on the given page, at most once per page. Positions
     * past the end and null pages are skipped. Items without an event are logged with -1 for both
     * action type and action id. Any exception is printed and the page is left unmarked.
     */
    private void sendedPagePosition(int position) {
        try {
            if (listItemVos == null) {
                return;
            }
            if (listItemVos.size() <= position) {
                return;
            }
            List<ListModuleVo.ListItemVo> listItemVoList = listItemVos.get(position);
            if (listItemVoList == null) {
                return;
            }

            // The set makes repeated visits to a page log nothing after the first.
            if (sendedPageSet.contains(position)) {
                return;
            }

            for (int i = 0; i < listItemVoList.size(); i++) {
                ListModuleVo.ListItemVo listItemVo = listItemVoList.get(i);
                if (listItemVo == null) {
                    continue;
                }
                ExploreLogger.logItemShow(mActivity, moduleId, position, listItemVo.event == null ? -1 : listItemVo.event.getActionType(), listItemVo.event == null ? -1 : listItemVo.event.getActionId());
            }
            // Marked only after the whole loop finishes, so a page whose logging threw can be
            // logged again later.
            sendedPageSet.add(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parsed module data; the defaults below apply when the JSON omits the matching keys.
     */
    public static class ListModuleVo extends BaseModuleVo {
        public List<List<ListItemVo>> listItemVos = new ArrayList<>();

        public LocalizedText moduleName;
        public LocalizedText moduleContent;
        public int page_item = PAGE_ITEM;
        public int iconSize = ICON_SIZE;
        public int iconMarginLeft = 0;
        public int marginBottom = 0;
        public int moduleId;

        public static class ListItemVo {
            public LocalizedText name;
            public LocalizedText shortContent;
            public IconStyle icon;
            public TagParser.Tag tag;
            public ClickEvent event;
        }

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(final int moduleId, JSONObject mod, ClickEventCallback clickEventCallback, Object pro) {
            if (mod == null) {
                return false;
            }

            if (clickEventCallback == null) {
                return false;
            }
            this.moduleId = moduleId;

            try {

                //底部间距
                marginBottom = GradientUtils.getMarginBottom(mod);

                //一页显示个数
                if (mod.has("rownum")) {
                    // A "rownum" value that is not an int falls back to PAGE_ITEM.
                    page_item = mod.optInt("rownum", PAGE_ITEM);
                }

                // getJSONObject throws when "data" is missing or not an object; the outer catch
                // then returns false.
                JSONObject data = mod.getJSONObject("data");

                //modname
                if (data.has("modname")) {
                    JSONObject modName = data.getJSONObject("modname");
                    moduleName = ExploreParser.parseModuleName(modName);
                }

                //modcontent
                if (data.has("modcontent")) {
                    JSONObject modContent = data.getJSONObject("modcontent");
                    moduleContent = ExploreParser.parseModuleContent(modContent);
                }

                if (mod.has("style")) {
                    JSONObject jsonObject = mod.getJSONObject("style");
                    if (jsonObject.has("itemheight")) {
                        // "itemheight" is stored as the icon size in dp; the row height is derived
                        // from it later.
                        iconSize = jsonObject.optInt("itemheight", ICON_SIZE);
                    }
                    if (jsonObject.has("marginleft")) {
                        iconMarginLeft = jsonObject.optInt("marginleft", 0);
                    }
                }

                if (!data.has("childs")) {
                    return false;
                }
                JSONArray jsonArray = data.getJSONObject("childs").getJSONArray("datavalue");
                List<ListItemVo> itemVoList = null;
                // A JSONException inside one item, such as a missing "data", "name" or "icon",
                // skips only that item. The partly filled page stays open for the next item.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject itemData = jsonArray.getJSONObject(i);
                        if (itemData == null) {
                            continue;
                        }
                        // The "clickevent" key is read from the outer entry, while the display
                        // fields come from its nested "data" object.
                        JSONObject itemObject = itemData.getJSONObject("data");
                        if (itemObject == null) {
                            continue;
                        }
                        if (itemVoList == null) {
                            itemVoList = new ArrayList<>();
                        }
                        ListItemVo listItemVo = new ListItemVo();

                        //name
                        JSONObject name = itemObject.getJSONObject("name");
                        listItemVo.name = ExploreParser.parseName(name);
                        //icon
                        JSONObject icon = itemObject.getJSONObject("icon");
                        listItemVo.icon = ExploreParser.parseIcon(icon);
                        //shortcontent
                        if (itemObject.has("shortcontent")) {
                            JSONObject shortContent = itemObject.getJSONObject("shortcontent");
                            listItemVo.shortContent = ExploreParser.parseShortContent(shortContent);
                        }

                        if (itemObject.has("tag")) {
                            listItemVo.tag = TagParser.parseTag(GradientUtils.getJsonValue(itemObject, "tag"));
                        }

                        // An item carrying a clickevent gets its event from the callback.
                        if (itemData.has("clickevent")) {
                            JSONObject clickEvent = itemData.getJSONObject("clickevent");
                            listItemVo.event = clickEventCallback.onClickEvent(clickEvent);
                        }
                        itemVoList.add(listItemVo);
                        // Each page is closed once it holds page_item items, so 7 items with
                        // page_item 3 give pages of 3, 3 and 1. A page_item of 0 or less makes
                        // every item its own page.
                        if (itemVoList.size() >= page_item) {
                            listItemVos.add(itemVoList);
                            itemVoList = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Adds the final short page; an empty or fully consumed list adds nothing.
                if (itemVoList != null && itemVoList.size() > 0) {
                    listItemVos.add(itemVoList);
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

    }

    /**
     * Binds one page per position, building that page's rows anew on each bind. The item list is
     * shared with the module, and sizes come from the module's pixel fields.
     */
    public class ListViewPageAdapter extends RecyclerView.Adapter<ListViewPageAdapter.ListViewHould> {

        private List<List<ListModuleVo.ListItemVo>> listItemVoList;
        private Activity context;

        public ListViewPageAdapter(Activity context, List<List<ListModuleVo.ListItemVo>> listItemVoList) {
            this.context = context;
            this.listItemVoList = listItemVoList;
        }

        @Override
        public ListViewHould onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Creates the page container; ListViewHould casts its root to LinearLayout, so this
            // layout must have a LinearLayout root.
            context.getLayoutInflater();
            View view = LayoutInflater.from(context).inflate(LayoutRes.item_view_explore_list_page_module, viewGroup, false);
            return new ListViewHould(view);
        }

        @Override
        public void onBindViewHolder(final ListViewHould listViewHould, final int position) {
            // The last page fills the list width, while the others use itemWidth so that the
            // following page peeks in.
            if (position == listItemVoList.size() - 1) {
                listViewHould.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            } else {
                listViewHould.view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));
            }
            // The position is stored as the view tag, and old rows are removed because holders are
            // reused across pages.
            listViewHould.view.setTag(position);
            listViewHould.view.removeAllViews();
            List<ListModuleVo.ListItemVo> pageItemVos = listItemVoList.get(position);
            for (final ListModuleVo.ListItemVo listItemVo : pageItemVos) {
                int layoutRes = LayoutRes.item_view_explore_list_module;
                // Each row uses the RTL layout variant when the device is RTL, matching the module
                // layout choice.
                if (DeviceHelper.getInstance().isRtl(mActivity)) {
                    layoutRes = LayoutRes.item_view_explore_list_post_module;
                }
                context.getLayoutInflater();
                View view = LayoutInflater.from(context).inflate(layoutRes, listViewHould.view, false);

                final IconView icon = view.findViewById(IdRes.explore_icon);
                final TextView name = view.findViewById(IdRes.explore_name);
                final TextView shortContent = view.findViewById(IdRes.explore_content);
                View anchor = view.findViewById(IdRes.explore_space);
                final TextView explore_tag = view.findViewById(IdRes.explore_tag);

                // Rows on the last page are fixed to itemWidth so they line up with rows on the
                // narrower pages; elsewhere they fill the page, which is already itemWidth wide.
                if (position == listItemVoList.size() - 1) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, iconSize + 2 * iconMargin));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize + 2 * iconMargin));
                }

                // The icon is centred vertically and inset from the start edge, which is right in
                // RTL and left otherwise, by the module's own margin plus the parser's left
                // margin.
                ConstraintLayout.LayoutParams iconParam = new ConstraintLayout.LayoutParams(iconSize, iconSize);
                iconParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                iconParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

                if (DeviceHelper.getInstance().isRtl(context)) {
                    iconParam.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    iconParam.rightMargin = iconMarginLeft + itemMarginLeft;
                } else {
                    iconParam.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    iconParam.leftMargin = iconMarginLeft + itemMarginLeft;
                }
                icon.setLayoutParams(iconParam);

                try {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) anchor.getLayoutParams();
                    int anchorId;
                    // When rows are taller than the icon, the spacer's bottom is tied to the text
                    // anchor instead of the icon. Any failure, such as layout params of another
                    // type, is printed and the inflated constraint is kept.
                    if (minitemHeight > iconSize) {
                        anchorId = IdRes.explore_text_anchor;
                    } else {
                        anchorId = IdRes.explore_icon;
                    }
                    layoutParams.bottomToBottom = anchorId;
                    anchor.setLayoutParams(layoutParams);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // name is set by every parse that keeps an item, so it is read without a null
                // check; shortContent is optional.
                listItemVo.name.applyTo(name);
                // The content line is shown only when applyTo reports true; otherwise it is
                // hidden.
                if (listItemVo.shortContent != null && listItemVo.shortContent.applyTo(shortContent)) {
                    shortContent.setVisibility(View.VISIBLE);
                } else {
                    shortContent.setVisibility(View.GONE);
                }

                selectTag(explore_tag, listItemVo.tag);

                // Loads the icon at the pixel size used for its layout params.
                listItemVo.icon.loadInto(icon, iconSize, iconSize);
                view.setOnClickListener(new DebounceClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // Rows without an event ignore taps entirely: no tag update and no
                        // logging.
                        if (listItemVo.event == null) {
                            return;
                        }
                        // A tag is marked clicked and then redrawn, so its text can change after
                        // the tap.
                        if (listItemVo.tag != null) {
                            if (mActivity != null) {
                                listItemVo.tag.markClicked(mActivity);
                                selectTag(explore_tag, listItemVo.tag);
                            }
                        }
                        ExploreLogger.logModuleClick(mActivity, moduleId);
                        ExploreLogger.logItemClick(mActivity, moduleId, position, listItemVo.event.getActionType(), listItemVo.event.getActionId());
                        // The source is set just before execute, so the event carries this module
                        // and page position.
                        listItemVo.event.setSource(moduleId, position);
                        listItemVo.event.execute();
                    }
                });
                listViewHould.view.addView(view);
            }
        }

        /**
         * Hides the tag view when there is no tag or no context; otherwise it shows the text the
         * tag gives for this context.
         */
        private void selectTag(TextView explore_tag, TagParser.Tag tag) {
            if (tag == null) {
                explore_tag.setVisibility(View.GONE);
            } else {
                if (context == null) {
                    explore_tag.setVisibility(View.GONE);
                } else {
                    explore_tag.setVisibility(View.VISIBLE);
                    explore_tag.setText(tag.getText(context));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts pages, not items.
            return listItemVoList.size();
        }

        public class ListViewHould extends RecyclerView.ViewHolder {
            public LinearLayout view;

            public ListViewHould(View view) {
                super(view);
                this.view = (LinearLayout) view;
            }
        }
    }
}
