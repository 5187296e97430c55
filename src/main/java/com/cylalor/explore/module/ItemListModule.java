/*
 * Renders an explore-feed module as a vertical list of named rows, each with an optional icon and
 * an optional click event. ItemListModuleVo.init parses the module JSON into ItemVo rows, and
 * initData hands that object to the module. onCreateView then inflates the header plus a
 * RecyclerView sized to hold every row, backed by ItemListAdapter over the same row list. The
 * adapter binds each row's text and icon and logs the row as shown. On click it logs and runs the
 * row's event, tagged with the module id and row position.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylalor.explore.util.DebounceClickListener;
import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.view.IconView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.ClickEvent;
import unnamed.ClickEventCallback;
import unnamed.DimenRes;
import unnamed.ExploreParser;
import unnamed.IconStyle;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.LocalizedText;

public final class ItemListModule extends ExploreModuleBase<ItemListModule.ItemListModuleVo> {

    /**
     * Returned by getModuleType on both the module and its data object.
     */
    public static final int TYPE = 13;

    /**
     * Set by initData; onCreateView returns null while it is unset, and the adapter reads its
     * moduleId for every log call.
     */
    private ItemListModuleVo baseVo;

    private RecyclerView explore_recycler;

    /**
     * Created in onCreateView; it holds a reference to the same row list that baseVo owns.
     */
    private ItemListAdapter itemListAdapter;

    public ItemListModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(ItemListModuleVo baseVo) {
        this.baseVo = baseVo;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull ViewGroup parent) {
        // Without data, an activity or a row list there is nothing to show, so the module yields
        // no view at all.
        if (baseVo == null || mActivity == null || baseVo.listItemVos == null) {
            return null;
        }

        ExploreLogger.logModuleShow(mActivity,baseVo.moduleId);

        // RTL devices get a mirrored layout; the same check below moves the side margin from the
        // left edge to the right edge.
        int layoutId = LayoutRes.explore_module_item_list;
        if (DeviceHelper.getInstance().isRtl(mActivity)) {
            layoutId = LayoutRes.explore_module_item_list_rtl;
        }

        View moduleView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        //基本模块信息
        GradientUtils.bindModuleHeader(moduleView, baseVo.moduleName, baseVo.moduleContent);

        explore_recycler = moduleView.findViewById(IdRes.explore_recycler);
        // Nested scrolling is turned off, so the fixed-height list below scrolls with its
        // enclosing container instead of on its own.
        explore_recycler.setNestedScrollingEnabled(false);

        // The list height is one row height per item, so every row is laid out at once; for
        // example, 3 items with a 150px row height give a 450px tall list.
        int itemHeightPx = (int) mActivity.getResources().getDimension(DimenRes.explore_item_list_item_height);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, baseVo.listItemVos.size() * itemHeightPx);
        if (DeviceHelper.getInstance().isRtl(mActivity)) {
            layoutparams.rightMargin = DensityUtils.dp2px(mActivity, ExploreParser.getStyle().sideMargin);
        } else {
            layoutparams.leftMargin = DensityUtils.dp2px(mActivity, ExploreParser.getStyle().sideMargin);
        }
        // The bottom margin is the parsed marginBottom in dp, converted to pixels; it stays 0 when
        // init never ran.
        layoutparams.bottomMargin = DensityUtils.dp2px(mActivity, baseVo.marginBottom);
        explore_recycler.setLayoutParams(layoutparams);
        explore_recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        explore_recycler.setAdapter(itemListAdapter = new ItemListAdapter(mActivity, baseVo.listItemVos));
        return moduleView;
    }

    /**
     * Parsed form of the module JSON; the row list starts empty and only init fills it.
     */
    public static class ItemListModuleVo extends BaseModuleVo {

        public List<ItemVo> listItemVos;

        public int moduleId;

        public LocalizedText moduleName, moduleContent;

        public int marginBottom = 0;

        public static class ItemVo {
            public LocalizedText name;
            public IconStyle icon;
            public ClickEvent event;
        }

        public ItemListModuleVo() {
            listItemVos = new ArrayList<>();
        }

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId,JSONObject jsonObject, ClickEventCallback clickEventCallback, Object object) {

            // init returns false without a JSON object or callback, when data lacks a childs
            // array, or on any JSONException. A child missing its data or name object throws,
            // which stops parsing, so rows read before it stay in the list even though init
            // reports failure.
            if (jsonObject == null || clickEventCallback == null) {
                return false;
            }
            this.moduleId = moduleId;

            try {
                marginBottom = GradientUtils.parseMarginBottom(jsonObject);

                JSONObject data = jsonObject.getJSONObject("data");

                // The module title and description are optional and stay null when their keys are
                // absent.
                if (data.has("modname")) {
                    moduleName = ExploreParser.parseModuleName(jsonObject.getJSONObject("data").getJSONObject("modname"));
                }
                if (data.has("modcontent")) {
                    moduleContent = ExploreParser.parseModuleContent(jsonObject.getJSONObject("data").getJSONObject("modcontent"));
                }
                if (!data.has("childs")) {
                    return false;
                }
                JSONArray mItemArray = GradientUtils.getJsonArray(data,"childs");

                for (int i = 0; i < mItemArray.length(); i++) {
                    JSONObject itemObj = mItemArray.getJSONObject(i);
                    if (itemObj == null) {
                        continue;
                    }
                    JSONObject dataObj = itemObj.getJSONObject("data");
                    if (dataObj == null) {
                        continue;
                    }
                    ItemVo itemVo = new ItemVo();
                    itemVo.name = ExploreParser.parseItemName(dataObj.getJSONObject("name"));
                    if (dataObj.has("icon")) {
                        itemVo.icon = ExploreParser.parseIcon(dataObj.getJSONObject("icon"));
                    }

                    // The event is optional: a row without clickevent is still added, with a null
                    // event that the adapter treats as not clickable.
                    if (itemObj.has("clickevent")) {
                        itemVo.event = clickEventCallback.parseEvent(itemObj.getJSONObject("clickevent"));
                        listItemVos.add(itemVo);
                    } else {
                        listItemVos.add(itemVo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }


    class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemListHolder> {

        private List<ItemListModuleVo.ItemVo> list;
        private Activity activity;

        public ItemListAdapter(Activity activity, List<ItemListModuleVo.ItemVo> list) {
            this.list = list;
            this.activity = activity;
        }

        @NonNull
        @Override
        public ItemListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = LayoutRes.explore_item_list_item;
            if (DeviceHelper.getInstance().isRtl(mActivity)) {
                layoutId = LayoutRes.explore_item_list_item_rtl;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ItemListHolder(view);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemListHolder holder, final int position) {

            if (activity == null) {
                return;
            }
            final ItemListModuleVo.ItemVo itemVo = list.get(position);
            if (itemVo == null) {
                return;
            }

            itemVo.name.bindTo(holder.name_tv);

            // The icon is hidden when the row has none or loadInto reports failure, and shown
            // otherwise. Both branches set visibility, so a recycled holder never keeps the
            // previous row's state.
            if (itemVo.icon == null || !itemVo.icon.loadInto(holder.icon_iv)) {
                holder.icon_iv.setVisibility(View.GONE);
            } else {
                holder.icon_iv.setVisibility(View.VISIBLE);
            }
            // The row is logged as shown on every bind, with -1 passed for the event id and type
            // when the row has no event.
            ExploreLogger.logItemShow(mActivity, baseVo.moduleId, position,itemVo.event == null ? -1L : itemVo.event.getId(),itemVo.event == null ? -1L : itemVo.event.getType());
            // A fresh listener is set on each bind, replacing the one left from the holder's
            // previous row.
            holder.root.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (itemVo.event != null) {
                        ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                        ExploreLogger.logItemClick(mActivity, baseVo.moduleId, position, itemVo.event.getId(),itemVo.event.getType());
                        // The event is tagged with the module id and row position before execute,
                        // so it runs with its source already set.
                        itemVo.event.setSource(baseVo.moduleId, position);
                        itemVo.event.execute();
                    }
                }
            });

        }

        /**
         * Looks up the row's views once, so binding only fills them in.
         */
        class ItemListHolder extends RecyclerView.ViewHolder {

            View root;

            TextView name_tv;

            IconView icon_iv;

            public ItemListHolder(@NonNull View itemView) {
                super(itemView);
                root = itemView;
                icon_iv = itemView.findViewById(IdRes.explore_icon_iv);
                name_tv = itemView.findViewById(IdRes.explore_item_name_tv);

            }
        }

    }
}
