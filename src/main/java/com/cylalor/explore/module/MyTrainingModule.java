/*
 * Shows the user's own trainings as a horizontal row of cards, followed by one card for adding a
 * training. MyTrainingModuleVo.init keeps the TrainingListener from the given TrainingSource and
 * parses the optional header. onCreateView pulls the current trainings from that listener and
 * hands them to MyTrainingListAdapter. Clicks go back to the listener: onTrainingClick for a
 * training card, onAddClick for the trailing card. onResume asks the listener again and refreshes
 * the adapter, which only happens once onCreateView has created it.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.util.ModuleScrollListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.ClickEventCallback;
import unnamed.DrawableRes;
import unnamed.ExploreParser;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.LocalizedText;
import unnamed.StringRes;
import unnamed.TrainingSource;

public final class MyTrainingModule extends ExploreModuleBase<MyTrainingModule.MyTrainingModuleVo> {

    public static final int TYPE = 6;

    /**
     * Set by initData; onCreateView and onResume both return early while it is null.
     */
    private MyTrainingModuleVo baseVo;

    /**
     * Created in onCreateView and null before that, in which case onResume skips the refresh.
     */
    private MyTrainingListAdapter myTrainingListAdapter;

    public MyTrainingModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(MyTrainingModuleVo baseVo) {
        this.baseVo = baseVo;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull ViewGroup parent) {
        int layoutId = LayoutRes.explore_module_my_training;
        if (DeviceHelper.getInstance().isRtl(mActivity)){
            layoutId = LayoutRes.explore_module_my_training_rtl;
        }

        View moduleView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        // With no data, listener or activity the method returns null, and the layout inflated
        // above goes unused.
        if (baseVo == null || baseVo.myTrainingListener ==null || mActivity == null ) {
            return null;
        }
        // The listener supplies the trainings at view creation. A null list gives no view, while
        // an empty list still shows the add card on its own.
        List<TrainingSource.TrainingItem> list = baseVo.myTrainingListener.getTrainings();
        if (list==null){
            return null;
        }


        ExploreLogger.logModuleShow(mActivity,baseVo.moduleId);

        // The default title string is used both when no modname was parsed and when the parsed
        // title has empty text. It is written into baseVo, so later calls already see it.
        if (null == baseVo.moduleName) {
            baseVo.moduleName = new LocalizedText(mActivity.getString(StringRes.explore_my_training_title));
        }

        if (TextUtils.isEmpty(baseVo.moduleName.text)) {
            baseVo.moduleName.text = mActivity.getString(StringRes.explore_my_training_title);
        }


        //基本模块信息
        GradientUtils.bindModuleHeader(moduleView, baseVo.moduleName, baseVo.moduleContent);


        RecyclerView rvRecyclerview = moduleView.findViewById(IdRes.explore_recycler);

        rvRecyclerview.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        // Cards run sideways in a single row instead of stacking like the item-list module.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvRecyclerview.setLayoutManager(linearLayoutManager);
        rvRecyclerview.setAdapter(myTrainingListAdapter = new MyTrainingListAdapter(mActivity, list));

        // The height wraps the cards. The side margin goes on the start edge, right for RTL and
        // left otherwise, and dp values are converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int sideMargin = ExploreParser.getStyle().sideMargin;
        if (DeviceHelper.getInstance().isRtl(mActivity)){
            params.rightMargin = DensityUtils.dp2px(mActivity,sideMargin);
        }else{
            params.leftMargin = DensityUtils.dp2px(mActivity,sideMargin);
        }
        params.bottomMargin = DensityUtils.dp2px(mActivity,baseVo.marginBottom);
        rvRecyclerview.setLayoutParams(params);
        // Scroll events on the card row are passed to ModuleScrollListener together with this
        // module's id.
        rvRecyclerview.addOnScrollListener(new ModuleScrollListener(mActivity,baseVo.moduleId));

        return moduleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (baseVo==null || baseVo.myTrainingListener==null || myTrainingListAdapter==null){
            return;
        }
        // Re-reading the listener on resume means that returning to the screen shows its current
        // trainings; a null list leaves the shown cards untouched.
        List<TrainingSource.TrainingItem> list = baseVo.myTrainingListener.getTrainings();
        if (list!=null){
            myTrainingListAdapter.update(list);
        }
    }

    /**
     * Keeps the listener that supplies trainings and receives clicks, plus the parsed header and
     * margin.
     */
    public static class MyTrainingModuleVo extends BaseModuleVo<TrainingSource> {

        public int moduleId;

        private LocalizedText moduleName, moduleContent;
        private TrainingSource.TrainingListener myTrainingListener;

        private int marginBottom = 0;

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init( int moduleId,JSONObject jsonObject, ClickEventCallback clickEventCallback, TrainingSource trainingSource) {

            // init returns false when there is no TrainingSource or listener. A JSONException is
            // only printed, so the header fields may stay null while init still returns true;
            // onCreateView then falls back to the default title.
            if (trainingSource == null) {
                return false;
            }
            myTrainingListener = trainingSource.getTrainingListener();
            if (myTrainingListener == null) {
                return false;
            }

            this.moduleId = moduleId;

            try {
                marginBottom = GradientUtils.parseMarginBottom(jsonObject);

                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("modname")) {
                    moduleName = ExploreParser.parseModuleName(jsonObject.getJSONObject("data").getJSONObject("modname"));
                }
                if (data.has("modcontent")) {
                    moduleContent = ExploreParser.parseModuleContent(jsonObject.getJSONObject("data").getJSONObject("modcontent"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    class MyTrainingListAdapter extends RecyclerView.Adapter<MyTrainingListAdapter.MyTrainingViewHolder> {

        private List<TrainingSource.TrainingItem> list;
        private Activity activity;


        public MyTrainingListAdapter(Activity activity, List<TrainingSource.TrainingItem> list) {
            this.list = list;
            this.activity = activity;
        }

        @NonNull
        @Override
        public MyTrainingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = LayoutRes.explore_my_training_item;
            if (DeviceHelper.getInstance().isRtl(mActivity)) {
                layoutId = LayoutRes.explore_my_training_item_rtl;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new MyTrainingViewHolder(view);
        }

        // one extra card at the end for adding a training
        @Override
        public int getItemCount() {
            return list.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyTrainingViewHolder holder, final int position) {

            if (activity == null) {
                return;
            }
            // For example, with 2 trainings the count is 3: positions 0 and 1 are trainings and
            // position 2 is the add card.
            if (position >= list.size()) {//最后一个加号
                // Each branch sets the background, icon and both texts, because holders are
                // recycled between add and training cards; that is why the exercise text is
                // blanked here.
                holder.cardbg.setBackgroundResource(DrawableRes.explore_add_card_bg);
                holder.cardIcon.setImageResource(DrawableRes.explore_ic_add);
                ExploreParser.titleText(activity.getString(StringRes.explore_add_training)).bindTo(holder.explore_name_tv);
                holder.explore_exercise_tv.setText("");
                holder.cardbg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseVo != null && baseVo.myTrainingListener != null) {
                            baseVo.myTrainingListener.onAddClick();
                        }
                    }
                });
                return;
            }

            final TrainingSource.TrainingItem myTrainingItem = list.get(position);
            if (myTrainingItem == null) {
                return;
            }
            // Trainings carry no click event, so -1 is logged for both the event id and the type.
            ExploreLogger.logItemShow(mActivity, baseVo.moduleId, position,-1L,-1L);
            holder.cardbg.setBackgroundResource(DrawableRes.explore_training_card_bg);
            holder.cardIcon.setImageResource(DrawableRes.explore_ic_training);
            holder.explore_name_tv.setText(myTrainingItem.name);

            ExploreParser.titleText(myTrainingItem.name).bindTo(holder.explore_name_tv);
            // The subtitle is the exercise count directly followed by the unit string; a count of
            // 5 gives "5" immediately followed by that text.
            ExploreParser.subtitleText(myTrainingItem.exerciseCount + activity.getString(StringRes.explore_exercise_unit)).bindTo(holder.explore_exercise_tv);

            holder.cardbg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (baseVo != null && baseVo.myTrainingListener != null) {
                        ExploreLogger.logModuleClick(mActivity,baseVo.moduleId);
                        ExploreLogger.logItemClick(mActivity, baseVo.moduleId, position,-1L,-1L);
                        baseVo.myTrainingListener.onTrainingClick(myTrainingItem);
                    }
                }
            });

        }

        /**
         * The new items are copied into the adapter's own list object rather than replacing it,
         * then every card is redrawn. The add card stays last because the count is always the list
         * size plus one.
         */
        public void update(List<TrainingSource.TrainingItem> list){
            this.list.clear();
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        /**
         * Looks up the card's views once per holder, so both the add branch and the training
         * branch only fill them in.
         */
        class MyTrainingViewHolder extends RecyclerView.ViewHolder {

            CardView explore_cardview;

            View cardbg;

            ImageView cardIcon;

            TextView explore_name_tv;

            TextView explore_exercise_tv;

            public MyTrainingViewHolder(@NonNull View itemView) {
                super(itemView);
                explore_cardview = itemView.findViewById(IdRes.explore_cardview);
                cardbg = itemView.findViewById(IdRes.explore_cardbg);
                cardIcon = itemView.findViewById(IdRes.explore_card_icon);
                explore_name_tv = itemView.findViewById(IdRes.explore_name_tv);
                explore_exercise_tv = itemView.findViewById(IdRes.explore_exercise_tv);

            }
        }

    }

}
