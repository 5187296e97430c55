/*
 * Shows module type 12 as a two-column grid of cover cards. ModuleVo.init parses the module name
 * and content, then the childs array into ItemVos, keeping only children whose cover style is
 * valid. onCreateView inflates a phone or tablet layout, attaches a two-span GridLayoutManager and
 * the inner adapter over that list, and sets the RecyclerView height so every row fits. The
 * adapter is an inner class: it reads the outer baseVo and mActivity to log item exposure and
 * clicks with each item's position.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylalor.explore.util.DebounceClickListener;
import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.view.CoverView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.ClickEvent;
import unnamed.ClickEventCallback;
import unnamed.CoverStyle;
import unnamed.DimenRes;
import unnamed.ExploreParser;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.LocalizedText;

public final class DoubleCardListModule extends ExploreModuleBase<DoubleCardListModule.ModuleVo> {
    public static final int TYPE = 12;

    private ModuleVo baseVo;

    /**
     * Reassigned on each onCreateView call.
     */
    private RecyclerView explore_recycler;
    private DoubleCardListAdapter doubleCardListAdapter;

    public DoubleCardListModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(ModuleVo vo) {
        baseVo = vo;
    }

    @Override
    public View onCreateView(ViewGroup viewGroup) {
        // Returns null without a vo, an activity or an item list.
        if (null == baseVo || mActivity == null || null == baseVo.listItemVos) {
            return null;
        }
        int layoutId = LayoutRes.doubleCardList;
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            layoutId = LayoutRes.doubleCardListTablet;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(layoutId, viewGroup, false);

        GradientUtils.bindNames(rootView, baseVo.moduleName, baseVo.moduleContent);

        ExploreLogger.logModuleShow(mActivity, baseVo.moduleId);

        explore_recycler = rootView.findViewById(IdRes.recycler);
        // With nested scrolling off, the grid relies on the explicit height set below instead of
        // scrolling itself.
        explore_recycler.setNestedScrollingEnabled(false);
        // Two columns, so each row holds up to two items.
        explore_recycler.setLayoutManager(new GridLayoutManager(mActivity, 2));
        doubleCardListAdapter = new DoubleCardListAdapter(mActivity, baseVo.listItemVos);
        explore_recycler.setAdapter(doubleCardListAdapter);

        if (baseVo != null && baseVo.listItemVos != null) {
            int pixel = (int) mActivity.getResources().getDimension(DimenRes.doubleCardItemHeight);
            int margin = (int) mActivity.getResources().getDimension(DimenRes.doubleCardItemMargin);
            // The row count is the item count divided by 2 and rounded up, and each row takes the
            // item height plus a margin on both sides. For example, 5 items with a 300px height
            // and 10px margin give 3 × 320 = 960px. An empty list gives 0.
            int recyclerH = (baseVo.listItemVos.size() / 2 + baseVo.listItemVos.size() % 2) * (pixel + margin * 2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, recyclerH);
            int sideMargin = ExploreParser.getLayoutConfig().sideMargin;
            // Subtracts the per-item margin from the configured dp side margin after conversion.
            // At density 3, a 16dp side margin and a 10px item margin give 48 − 10 = 38px.
            layoutParams.leftMargin = DensityUtils.dpToPx(mActivity, sideMargin) - margin;
            layoutParams.rightMargin = DensityUtils.dpToPx(mActivity, sideMargin) - margin;
            // The module's bottom margin is in dp and converted to pixels.
            layoutParams.bottomMargin = DensityUtils.dpToPx(mActivity, baseVo.marginBottom);
            explore_recycler.setLayoutParams(layoutParams);
        }


        return rootView;
    }


    public static class ModuleVo extends BaseModuleVo {
        public LocalizedText moduleName;
        public LocalizedText moduleContent;

        /**
         * init only appends, so each init call adds to whatever the list already holds.
         */
        public List<ItemVo> listItemVos = new ArrayList<>();

        public int moduleId;
        public int marginBottom = 0;

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId, JSONObject obj, ClickEventCallback clickCb, Object customData) {
            // Unlike the card modules, this init requires the click callback up front.
            if (obj == null || clickCb == null) {
                return false;
            }
            this.moduleId = moduleId;
            try {
                this.marginBottom = GradientUtils.parseMarginBottom(obj);
                JSONObject dataObj = obj.getJSONObject("data");
                if (dataObj.has("modname")) {
                    moduleName = ExploreParser.parseModName(dataObj.getJSONObject("modname"));
                }
                if (dataObj.has("modcontent")) {
                    moduleContent = ExploreParser.parseModContent(dataObj.getJSONObject("modcontent"));
                }
                // A missing childs key rejects the module, but an empty childs array is accepted
                // and gives an empty grid.
                if (!dataObj.has("childs")) {
                    return false;
                }
                JSONArray childs_array = GradientUtils.getJSONArray(dataObj, "childs");
                for (int i = 0; i < childs_array.length(); i++) {
                    JSONObject child = childs_array.getJSONObject(i);
                    if (child == null) {
                        continue;
                    }
                    // Each child must have a data object; getJSONObject throws otherwise, and that
                    // rejects the whole module rather than one child.
                    JSONObject childData = child.getJSONObject("data");
                    if (childData == null) {
                        continue;
                    }

                    ItemVo itemVo = new ItemVo();
                    // name and coverimage are required for every child, since a missing key throws
                    // and ends the parse with false.
                    itemVo.name = ExploreParser.parseTitle(childData.getJSONObject("name"));
                    itemVo.item_bg = ExploreParser.parseCoverStyle(childData.getJSONObject("coverimage"));
                    // Children with an invalid cover are dropped silently, so adapter positions
                    // index the filtered list.
                    if (itemVo.item_bg.isValid()) {
                        // A child without clickevent keeps a null event, which makes its card
                        // ignore clicks.
                        if (child.has("clickevent")) {
                            itemVo.event = clickCb.onClickEvent(child.getJSONObject("clickevent"));
                        }
                        listItemVos.add(itemVo);
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        public static class ItemVo {
            public LocalizedText name;
            public CoverStyle item_bg;

            public ClickEvent event;
        }

    }

    /**
     * Non-static, so it uses the enclosing module's baseVo and mActivity for logging.
     */
    class DoubleCardListAdapter extends RecyclerView.Adapter<DoubleCardListAdapter.DoubleCardListHolder> {
        private Activity activity;
        private List<ModuleVo.ItemVo> list;

        public DoubleCardListAdapter(Activity activity, List<ModuleVo.ItemVo> list) {
            this.list = list;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // The list is non-null here because onCreateView returns early without it.
            return this.list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull DoubleCardListHolder holder, int position) {
            if (activity == null) {
                return;
            }
            ModuleVo.ItemVo itemVo = list.get(position);
            if (itemVo == null) {
                return;
            }
            // Every kept item has item_bg set, since init called isValid on it.
            itemVo.name.bindTo(holder.name_tv);
            itemVo.item_bg.apply(holder.explore_cardview);

            // item曝光埋点
            ExploreLogger.logItemShow(mActivity, baseVo.moduleId, position, itemVo.event == null ? -1 : itemVo.event.getEventId(), itemVo.event != null ? itemVo.event.getEventValue() : -1);

            // Each bind replaces the listener, capturing this item and its position.
            holder.explore_cardview.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (null != itemVo.event) {
                        // 点击埋点
                        ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                        ExploreLogger.logItemClick(mActivity, baseVo.moduleId, position, itemVo.event.getEventId(), itemVo.event.getEventValue());
                        itemVo.event.handleClick(baseVo.moduleId, position);
                        itemVo.event.dispatch();
                    }
                }
            });
        }

        @NonNull
        @Override
        public DoubleCardListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = LayoutRes.doubleCardItem;
            // Tablets use a separate item layout that must contain the same two ids.
            if (DeviceHelper.getInstance().isTablet(mActivity)) {
                layoutId = LayoutRes.doubleCardItemTablet;
            }
            return new DoubleCardListHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        /**
         * Caches the cover and name views, found once per inflated item.
         */
        class DoubleCardListHolder extends RecyclerView.ViewHolder {
            TextView name_tv;
            CoverView explore_cardview;

            public DoubleCardListHolder(View itemView) {
                super(itemView);
                explore_cardview = itemView.findViewById(IdRes.itemCover);
                name_tv = itemView.findViewById(IdRes.itemName);
            }
        }
    }
}
