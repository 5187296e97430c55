/*
 * Builds an explore-feed module that shows cover cards in a horizontally scrolling grid with one
 * or more rows, set up from JSON. ModuleVo.init parses the module JSON into sizes in dp, a
 * text-placement mode, a row count and a list of ItemVo. initData stores that ModuleVo as the
 * shared baseVo. onCreateView then inflates the phone or tablet layout, converts the sizes to
 * pixels with initSize, and wires the layout manager, adapter, scroll listener and spacing
 * decoration. HorizontalListAdapter reads the outer module's pixel fields and baseVo to size, fill
 * and log each card, so initData must run before onCreateView, and onCreateView before any
 * binding.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DensityUtils;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ModuleScrollListener;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.view.CoverView;
import com.cylalor.explore.view.IconView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CoverStyle;
import unnamed.IconStyle;
import unnamed.ExploreParser;
import unnamed.DimenRes;
import unnamed.LocalizedText;
import unnamed.IdRes;
import unnamed.BaseModuleVo;
import unnamed.LayoutRes;
import unnamed.ClickEvent;
import unnamed.ClickEventCallback;

/**
 * default margin left 0 right 8
 * default: cover image width 130, height 95
 */
public final class HorizontalListModule extends ExploreModuleBase<HorizontalListModule.ModuleVo> {

    /**
     * Returned by both the module and its ModuleVo from getModuleType, so the parsed data and the
     * view report the same type.
     */
    public static final int TYPE = 9;

    private HorizontalListAdapter horizontalListAdapter;
    private ModuleVo baseVo;
    /**
     * Pixel width of one grid cell: the cover width plus both cover margins. initSize sets it, and
     * the adapter reads it.
     */
    private int itemWidth;
    private int coverImageHeight;
    private int coverImageWidth;
    private int coverImageMarginLeft;
    private int coverImageMarginRight;
    /**
     * Defaults in dp; they seed the ModuleVo fields and are the optInt fallbacks in init. initSize
     * converts them to pixels.
     */
    private static final int COVERIMAGE_HEIGHT_DEFAULT  = 95;
    private static final int COVERIMAGE_WIDTH_DEFAULT   = 130;
    private static final int COVERIMAGE_LEFTMARGIN_DEFAULT = 0;
    private static final int COVERIMAGE_RIGHTMARGIN_DEFAULT = 8;

    public HorizontalListModule(Activity activity) {
        super(activity);
    }

    /**
     * Converts the dp sizes in ModuleVo to pixels in the copies in this class, which the adapter
     * reads. ModuleVo keeps its dp values, so a later call converts them afresh.
     */
    private void initSize() {
        // Without an activity nothing is converted, so the pixel fields keep their earlier values,
        // or 0 if this is the first call.
        if (mActivity == null)
            return;

        coverImageHeight = DensityUtils.dpToPx(mActivity, baseVo.coverImageHeight);
        coverImageWidth = DensityUtils.dpToPx(mActivity, baseVo.coverImageWidth);
        coverImageMarginLeft = DensityUtils.dpToPx(mActivity, baseVo.coverImageMarginLeft);
        coverImageMarginRight = DensityUtils.dpToPx(mActivity, baseVo.coverImageMarginRight);

        // With the defaults the cell spans 130 dp of cover plus 0 dp left and 8 dp right margin.
        // Each part is converted on its own before the three are summed.
        itemWidth = coverImageWidth + coverImageMarginLeft + coverImageMarginRight;
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(ModuleVo baseVo) {
        this.baseVo = baseVo;
    }

    @Override
    public View onCreateView(ViewGroup container) {
        int layoutId = LayoutRes.horizontal_list_module;
        // Tablets get their own module layout. The same check in onCreateViewHolder picks the
        // matching item layout.
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            layoutId = LayoutRes.horizontal_list_module_tablet;
        }
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        // The view is inflated first, but null is returned instead of it when there is no
        // ModuleVo, no item list or no activity.
        if (baseVo == null || baseVo.itemList == null || mActivity == null) {
            return null;
        }
        ExploreLogger.logModuleShow(mActivity, baseVo.moduleId);
        GradientUtils.applyStyles(view, baseVo.moduleNameStyle, baseVo.moduleContentStyle);
        // Must run before the adapter is attached, because onBindViewHolder sizes every card from
        // the pixel fields set here.
        initSize();
        RecyclerView explore_item_list = (RecyclerView) view.findViewById(IdRes.explore_item_list);
        // Keeps this inner list from taking part in nested scrolling with an enclosing scrolling
        // parent.
        explore_item_list.setNestedScrollingEnabled(false);
        // With horizontal orientation the rownum spans are rows: items fill a column top to
        // bottom, then move to the next column. For example, rownum 2 puts items 0 and 1 in the
        // first column and items 2 and 3 in the second.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this.mActivity, baseVo.rownum);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        explore_item_list.setLayoutManager(linearLayoutManager);
        horizontalListAdapter = new HorizontalListAdapter(this.mActivity, baseVo.itemList);
        explore_item_list.setAdapter(horizontalListAdapter);
        // These params replace the ones from the inflated layout. They keep full width and wrapped
        // height and add the module's bottom margin, converted from dp.
        LinearLayout.LayoutParams rc_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rc_params.bottomMargin = DensityUtils.dpToPx(mActivity, baseVo.marginBottom);
        explore_item_list.setLayoutParams(rc_params);
        explore_item_list.addOnScrollListener(new ModuleScrollListener(this.mActivity, baseVo.moduleId));
        // Passes the row count, the row spacing in pixels and the global left margin from the
        // parser config, in pixels, so the decoration can offset rows and the first column.
        explore_item_list.addItemDecoration(new GridSpacingItemDecoration(baseVo.rownum, DensityUtils
                .dpToPx(mActivity, baseVo.rowMargin), DensityUtils.dpToPx(mActivity, ExploreParser.getConfig().leftMargin)));
        return view;
    }

    /**
     * Binds ModuleVo.ItemVo entries to cover cards. The list it holds is the same object as
     * baseVo.itemList.
     */
    class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.HorizontalListViewHolder> {

        private List<ModuleVo.ItemVo> list;
        private Activity activity;

        /**
         * Caches the views for all four text placements. Binding shows one placement and hides the
         * rest.
         */
        class HorizontalListViewHolder extends RecyclerView.ViewHolder {
            CoverView explore_iconcard;
            IconView explore_smallIcon;
            TextView explore_name_tv_out;
            TextView explore_name_tv_in;
            TextView explore_name_tv_center;
            TextView explore_shortcontent_tv_center;

            LinearLayout explore_text_ll_top;
            LinearLayout explore_text_ll_center;
            TextView explore_name_tv_top;
            TextView explore_shortcontent_tv_top;


            public HorizontalListViewHolder(View itemView) {
                super(itemView);
                explore_iconcard = (CoverView) itemView.findViewById(IdRes.explore_iconcard);
                explore_name_tv_out = (TextView) itemView.findViewById(IdRes.explore_name_tv_out);
                explore_smallIcon = (IconView) itemView.findViewById(IdRes.explore_smallIcon);

                explore_name_tv_in = (TextView) itemView.findViewById(IdRes.explore_name_tv_in);
                explore_text_ll_center = (LinearLayout) itemView.findViewById(IdRes.explore_text_ll_center);
                explore_name_tv_center = (TextView) itemView.findViewById(IdRes.explore_name_tv_center);
                explore_shortcontent_tv_center = (TextView) itemView.findViewById(IdRes.explore_shortcontent_tv_center);

                explore_text_ll_top = (LinearLayout) itemView.findViewById(IdRes.explore_text_ll_top);
                explore_name_tv_top = (TextView) itemView.findViewById(IdRes.explore_name_tv_top);
                explore_shortcontent_tv_top = (TextView) itemView.findViewById(IdRes.explore_shortcontent_tv_top);
            }
        }

        public HorizontalListAdapter(Activity activity, List<ModuleVo.ItemVo> list) {
            this.list = list;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the outer module's activity for the tablet check, not the adapter's own
            // activity field.
            int layoutId = LayoutRes.horizontal_list_item;
            if (DeviceHelper.getInstance().isTablet(mActivity)) {
                layoutId = LayoutRes.horizontal_list_item_tablet;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new HorizontalListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final HorizontalListViewHolder holder, final int position) {
            // Without an activity the holder is left exactly as it was last bound.
            if (activity == null) {
                return;
            }

            // Layout errors in this block are printed and binding continues, so the content below
            // is still applied.
            try {
                if (baseVo != null) {

                    // Mode 4 shows the top text block, mode 3 the centre block and mode 2 the name
                    // inside the cover. Any other value, including the default 1, shows the name
                    // outside. Each branch hides the other placements, so a recycled holder shows
                    // just one.
                    if(baseVo.textInCoverImage == 4){
                        holder.explore_name_tv_out.setVisibility(View.GONE);
                        holder.explore_name_tv_in.setVisibility(View.GONE);
                        holder.explore_text_ll_center.setVisibility(View.GONE);
                        holder.explore_text_ll_top.setVisibility(View.VISIBLE);
                    }else if(baseVo.textInCoverImage == 3){
                        holder.explore_name_tv_out.setVisibility(View.GONE);
                        holder.explore_name_tv_in.setVisibility(View.GONE);
                        holder.explore_text_ll_top.setVisibility(View.GONE);
                        holder.explore_text_ll_center.setVisibility(View.VISIBLE);
                    }else {
                        if(2 == baseVo.textInCoverImage){
                            holder.explore_name_tv_out.setVisibility(View.GONE);
                            holder.explore_text_ll_top.setVisibility(View.GONE);
                            holder.explore_text_ll_center.setVisibility(View.GONE);

                            holder.explore_name_tv_in.setVisibility(View.VISIBLE);
                        }else{
                            holder.explore_name_tv_in.setVisibility(View.GONE);
                            holder.explore_text_ll_center.setVisibility(View.GONE);
                            holder.explore_text_ll_top.setVisibility(View.GONE);
                            holder.explore_name_tv_out.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Cover size and side margins come from the pixel fields set by initSize.
                LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(coverImageWidth,
                            coverImageHeight);
                cardParam.leftMargin = coverImageMarginLeft;
                cardParam.rightMargin = coverImageMarginRight;

                if(baseVo != null){
                    // Only the modes that draw text over the cover, 2 and 3, add the dimension
                    // resource as a bottom margin under the card.
                    if(baseVo.textInCoverImage == 2 ||
                            baseVo.textInCoverImage == 3){
                        if (mActivity != null) {
                            cardParam.bottomMargin = (int) (mActivity.getResources()
                                    .getDimension(DimenRes.explore_cover_margin_bottom));
                        }
                    }
                }

                holder.explore_iconcard.setLayoutParams(cardParam);
                // Fixes the cell width to itemWidth so every column in the horizontal grid has the
                // same width; the height wraps the content.
                ViewGroup.LayoutParams cardListParam=new ViewGroup.LayoutParams(itemWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(cardListParam);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null item keeps the layout set above but gets no content or click listener.
            final ModuleVo.ItemVo itemVo = list.get(position);
            if (itemVo == null) {
                return;
            }

            // Runs on every bind, so an item scrolled back into view is logged again. A missing
            // click event is logged with -1 for both its id and its value.
            ExploreLogger.logItemShow(mActivity, baseVo.moduleId, position,
                    itemVo.clickEvent == null ? -1 : itemVo.clickEvent.getEventId(),
                    itemVo.clickEvent == null ? -1 : itemVo.clickEvent.getEventValue());

            // The small icon is shown only when a style exists and applyTo reports success.
            // Otherwise it is hidden, so a recycled holder's icon does not linger.
            if (itemVo.iconStyle != null && itemVo.iconStyle.applyTo(holder.explore_smallIcon)) {
                holder.explore_smallIcon.setBackgroundColor(0);
                holder.explore_smallIcon.setVisibility(View.VISIBLE);
            }else{
                holder.explore_smallIcon.setVisibility(View.GONE);
            }

            // The name goes to the same view the mode check above made visible. Short content
            // exists only in the top and centre blocks, and its view is shown only when applyTo
            // succeeds.
            if (itemVo.nameStyle != null) {
                if(baseVo.textInCoverImage == 4){
                    itemVo.nameStyle.applyTo(holder.explore_name_tv_top);
                    if (itemVo.shortContentStyle != null && itemVo.shortContentStyle.applyTo(holder.explore_shortcontent_tv_top)) {
                        holder.explore_shortcontent_tv_top.setVisibility(View.VISIBLE);
                    }else{
                        holder.explore_shortcontent_tv_top.setVisibility(View.GONE);
                    }
                }else if(baseVo.textInCoverImage == 3){
                    itemVo.nameStyle.applyTo(holder.explore_name_tv_center);
                    if (itemVo.shortContentStyle != null && itemVo.shortContentStyle.applyTo(holder.explore_shortcontent_tv_center)) {
                        holder.explore_shortcontent_tv_center.setVisibility(View.VISIBLE);
                    }else{
                        holder.explore_shortcontent_tv_center.setVisibility(View.GONE);
                    }
                }else {
                    if(2 ==  baseVo.textInCoverImage){
                        itemVo.nameStyle.applyTo(holder.explore_name_tv_in);
                    }else{
                        itemVo.nameStyle.applyTo(holder.explore_name_tv_out);
                    }
                }
            }

            if (itemVo.coverStyle != null) {
                itemVo.coverStyle.applyTo(holder.explore_iconcard);
            }

            // A new listener replaces the previous one on each bind and captures this bind's
            // position and item.
            holder.explore_iconcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items without a click event ignore taps entirely, so nothing is logged for
                    // them.
                    if (itemVo == null || itemVo.clickEvent == null || mActivity == null) {
                        return;
                    }
                    // Both log calls come before report and trigger, so a tap is logged even if
                    // the triggered action leaves the screen.
                    ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                    ExploreLogger.logItemClick(mActivity, baseVo.moduleId, position,
                            itemVo.clickEvent.getEventId(), itemVo.clickEvent.getEventValue());
                    itemVo.clickEvent.report(baseVo.moduleId, position);
                    itemVo.clickEvent.trigger();
                }
            });
        }

        /**
         * Replaces the contents of the held list in place rather than swapping the reference, so
         * baseVo.itemList, the same object, changes too. Then the whole list is redrawn.
         */
        public void update(List<ModuleVo.ItemVo> milles) {
            this.list.clear();
            this.list.addAll(milles);
            notifyDataSetChanged();
        }

    }

    /**
     * Parsed module settings. Sizes and margins stay in dp here, and onCreateView converts them
     * each time it runs.
     */
    public static class ModuleVo extends BaseModuleVo {
        public int moduleId;
        /**
         * Applied to the module's header views by GradientUtils.applyStyles in onCreateView.
         */
        private LocalizedText moduleNameStyle, moduleContentStyle;

        static class ItemVo {
            public CoverStyle coverStyle;
            public IconStyle iconStyle;
            public LocalizedText nameStyle;
            public LocalizedText shortContentStyle;
            public ClickEvent clickEvent;
        }

        /**
         * Starts empty, and init only appends to it, so calling init twice on one instance keeps
         * the items from both calls.
         */
        private List<ItemVo> itemList = new ArrayList<ItemVo>();
        public int coverImageHeight = COVERIMAGE_HEIGHT_DEFAULT;
        public int coverImageWidth = COVERIMAGE_WIDTH_DEFAULT;
        public int coverImageMarginLeft = COVERIMAGE_LEFTMARGIN_DEFAULT;
        public int coverImageMarginRight = COVERIMAGE_RIGHTMARGIN_DEFAULT;
        public int marginBottom = 0;
        public int textInCoverImage = 1;
        /**
         * Used as the span count and as the divisor in the decoration, so init keeps a parsed
         * value at 1 or more.
         */
        public int rownum = 1;
        public int rowMargin = 0;

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId, JSONObject content, ClickEventCallback callback, Object o) {
            try {
                this.moduleId = moduleId;
                // "data" is required, and a missing key throws here, giving false.
                JSONObject data = content.getJSONObject("data");
                if (data.has("modname")) {
                    this.moduleNameStyle = ExploreParser.parseName(data.getJSONObject("modname"));
                }
                if (data.has("modcontent")) {
                    this.moduleContentStyle = ExploreParser.parseContent(data.getJSONObject("modcontent"));
                }

                this.marginBottom = GradientUtils.getMarginBottom(content);

                if (content.has("rownum")) {
                    // A value of 0 or less, or one that is not a number, ends up as a single row.
                    this.rownum = content.optInt("rownum", 1);
                    if (this.rownum <= 0) {
                        this.rownum = 1;
                    }
                }
                if (content.has("rowmargin")) {
                    this.rowMargin = content.optInt("rowmargin", 0);
                }

                if (content.has("submodname_position")) {
                    // Selects one of the text placements used by onBindViewHolder (2, 3, 4 or any
                    // other value).
                    this.textInCoverImage = content.optInt("submodname_position", 1);
                }

                // Each style key is optional, and a missing key keeps the field's current value.
                if (content.has("style")) {
                    JSONObject style = content.getJSONObject("style");
                    if (style.has("itemheight")) {
                        this.coverImageHeight = style.optInt("itemheight", COVERIMAGE_HEIGHT_DEFAULT);
                    }
                    if (style.has("itemwidth")) {
                        this.coverImageWidth = style.optInt("itemwidth", COVERIMAGE_WIDTH_DEFAULT);
                    }
                    if(style.has("marginleft")){
                        this.coverImageMarginLeft = style.optInt("marginleft", COVERIMAGE_LEFTMARGIN_DEFAULT);
                    }
                    if(style.has("marginright")){
                        this.coverImageMarginRight = style.optInt("marginright", COVERIMAGE_RIGHTMARGIN_DEFAULT);
                    }
                }

                // Without "childs" the module is rejected, even though the settings above were
                // already stored.
                if (!data.has("childs")) {
                    return false;
                }

                JSONArray childs = data.getJSONObject("childs").getJSONArray("datavalue");
                for (int i = 0; i < childs.length(); i++) {
                    JSONObject item = childs.getJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    // data is reused for each item's own data object, and the module-level object
                    // is not read after this point.
                    data = item.getJSONObject("data");
                    if (data == null) {
                        continue;
                    }

                    ItemVo itemVo = new ItemVo();
                    // "name" and "icon" are required for each item. If one is missing the whole
                    // parse stops with false, but items already added stay in itemList.
                    itemVo.nameStyle = ExploreParser.parseItemName(data.getJSONObject("name"));
                    if (data.has("shortcontent")) {
                        itemVo.shortContentStyle = ExploreParser.parseShortContent(data.getJSONObject("shortcontent"));
                    }
                    itemVo.coverStyle = ExploreParser.parseCover(data.getJSONObject("icon"));
                    if (data.has("smallicon")) {
                        itemVo.iconStyle = ExploreParser.parseIcon(data.getJSONObject("smallicon"));
                    }
                    if (item.has("clickevent")) {
                        // The callback builds the click event. Items without "clickevent" keep a
                        // null event, which binding and the click handler check for.
                        itemVo.clickEvent = callback.onClickEvent(item.getJSONObject("clickevent"));
                    }
                    itemList.add(itemVo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Adds vertical spacing between rows and a left margin on the first column, based on each
     * item's adapter position.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private int leftMargin;

        public GridSpacingItemDecoration(int spanCount, int spacing, int leftMargin) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.leftMargin = leftMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            try {
                int position = parent.getChildAdapterPosition(view); // item position
                // position % spanCount is the item's row within its column, so every row but the
                // top one gets the spacing above it. With spanCount 2, positions 1, 3 and 5 get
                // the top spacing. Positions below spanCount form the first column and get the
                // left margin, so with spanCount 2 that is positions 0 and 1.
                if (position % spanCount > 0) {
                    outRect.top = spacing;
                }
                if (position < spanCount) {
                    outRect.left = leftMargin;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
