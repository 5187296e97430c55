/*
 * Builds an explore module that lists tips inside a non-scrolling RecyclerView. The first tips get
 * full rows with a cover image, excerpt and like button, and the last subListSize tips are packed
 * into one compact row at the end. TipsListModuleVo.init fills the value object from a
 * TipsListData and the module JSON, and initData passes it in. onCreateView inflates the layout
 * and creates the inner adapter, which reads the module's baseVo for the sub-list size, texts and
 * listener. Taps and like toggles are logged and forwarded to the data's listener.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.view.SubTipView;
import com.cylalor.likebutton.LikeButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.CacheStrategy;
import unnamed.ClickEventCallback;
import unnamed.DrawableRes;
import unnamed.DrawableViewTarget;
import unnamed.ExploreParser;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.LayoutRes;
import unnamed.LoadedDrawable;
import unnamed.LocalizedText;
import unnamed.TipsInfo;
import unnamed.TipsListData;
import unnamed.TransitionAnimation;

public class TipsListModule extends ExploreModuleBase<TipsListModule.TipsListModuleVo> {

    public static final int TYPE = 16;


    private TipsListModuleVo baseVo;
    private TipsListAdapter mAdapter;

    private RecyclerView explore_recycler;

    public TipsListModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(TipsListModuleVo vo) {
        this.baseVo = vo;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // No view is produced without a value object or an activity; initData must come first.
        if (baseVo == null || mActivity == null) {
            return null;
        }

        int tipsListLayoutId = LayoutRes.explore_module_tips_list;
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            tipsListLayoutId = LayoutRes.explore_module_tips_list_pad;
        }
        View converView = LayoutInflater.from(parent.getContext()).inflate(tipsListLayoutId, parent, false);

        // The header title and content are bound before the list, from the optional values parsed
        // by init.
        GradientUtils.bindTitleAndContent(converView, baseVo.moduleName, baseVo.moduleContent);

        ExploreLogger.logModuleView(mActivity, baseVo.moduleId);

        explore_recycler = converView.findViewById(IdRes.explore_recycler);
        // Nested scrolling is off, so the list does not scroll on its own and the enclosing scroll
        // container moves it as one block.
        explore_recycler.setNestedScrollingEnabled(false);
        explore_recycler.setLayoutManager(new LinearLayoutManager(mActivity));

        // The adapter stores the value object's list itself, so like toggles written into its
        // TipsInfo items change the data the value object holds.
        mAdapter = new TipsListAdapter(mActivity, baseVo.mTipsInfoList);

        explore_recycler.setAdapter(mAdapter);


        // Margins are set only when a list exists, and init guarantees a non-empty one. The sides
        // use the config sideMargin less 4dp: for example, 16 gives 12dp on each side.
        if (baseVo != null && baseVo.mTipsInfoList != null) {
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.leftMargin = DensityUtils.dpToPx(mActivity, ExploreParser.getLayoutConfig().sideMargin - 4);
            llParams.rightMargin = DensityUtils.dpToPx(mActivity, ExploreParser.getLayoutConfig().sideMargin - 4);
            llParams.bottomMargin = DensityUtils.dpToPx(mActivity, baseVo.marginBottom);
            explore_recycler.setLayoutParams(llParams);
        }
        return converView;
    }

    /**
     * Value object for the list module. Its list, listener and sub-list settings are set only by
     * init and are later read directly by the adapter.
     */
    public static class TipsListModuleVo extends BaseModuleVo<TipsListData> {
        public int moduleId;
        public int marginBottom = 0;
        private LocalizedText moduleName;//模块标题
        private LocalizedText moduleContent;//模块内容

        private List<TipsInfo> mTipsInfoList;

        private TipsListData.TipsListActionListener tipsListActionListener;

        /**
         * Number of trailing tips that go into the compact row. It is 4 only until init replaces
         * it with the data's value.
         */
        public int subListSize = 4;

        public String subListTitle;

        public String subListDes;


        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId, JSONObject moduleJson, ClickEventCallback clickEvent, TipsListData data) {
            // Rejects the module when the list is missing or empty, or, below, when there is no
            // listener; getItemCount and binding rely on both.
            if (data == null || data.getTipsInfoList() == null || data.getTipsInfoList().size() == 0) {
                return false;
            }

            tipsListActionListener = data.getListener();
            if (tipsListActionListener == null) {
                return false;
            }

            this.moduleId = moduleId;
            mTipsInfoList = data.getTipsInfoList();
            subListSize = data.getSubListSize();
            subListTitle = data.getSubListTitle();
            subListDes = data.getSubListDes();
            marginBottom = GradientUtils.parseMarginBottom(moduleJson);

            JSONObject modDataJson = null;
            // Only the name and content are read here. A JSONException skips whatever follows it,
            // and init still returns true.
            try {
                modDataJson = moduleJson.getJSONObject("data");
                if (modDataJson.has("modname")) {
                    JSONObject ObjModname = modDataJson.getJSONObject("modname");
                    moduleName = ExploreParser.parseName(ObjModname);
                }
                if (modDataJson.has("modcontent")) {
                    JSONObject ObjModcontent = modDataJson.getJSONObject("modcontent");
                    moduleContent = ExploreParser.parseContent(ObjModcontent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    }


    /**
     * Adapter that turns the tip list into full rows followed by exactly one compact row. It reads
     * subListSize, texts and the listener from the outer module's baseVo, so it is only valid
     * after initData.
     */
    class TipsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type of the final compact row; every other position keeps the default type 0 from
         * RecyclerView.Adapter.
         */
        private static final int TYPE_TIPS_LIST = 0x2;
        private Activity activity;
        private List<TipsInfo> tipsInfoList;

        public TipsListAdapter(Activity activity, List<TipsInfo> newWorkoutTagList) {
            this.activity = activity;
            this.tipsInfoList = newWorkoutTagList;
        }

        @Override
        public int getItemCount() {
            // Full rows cover the tips that do not fit into the compact row. With 6 tips and
            // subListSize 4, positions 0 and 1 show tips 0 and 1 and position 2 is the compact
            // row, giving 6 - 4 + 1 = 3. With 3 tips only the compact row exists, giving 1.
            if (tipsInfoList.size() <= TipsListModule.this.baseVo.subListSize) {
                return 1;
            } else {
                return tipsInfoList.size() - TipsListModule.this.baseVo.subListSize + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position uses the compact row, whatever the list size.
            if (position == getItemCount() - 1) {
                return TYPE_TIPS_LIST;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_TIPS_LIST) {
                TipsListHolder tipsListHolder = (TipsListHolder) holder;

                ExploreParser.parseTitle(baseVo.subListTitle).applyTo(tipsListHolder.subListTitleTv);
                ExploreParser.parseDesc(baseVo.subListDes).applyTo(tipsListHolder.subListdesTv);

                // A recycled compact row still holds SubTipView children from its previous bind,
                // so those are removed first. Walking from the end keeps the indices of unvisited
                // children stable, and other children of the container are left in place.
                for (int c = tipsListHolder.container.getChildCount() - 1; c >= 0; c--) {
                    if (tipsListHolder.container.getChildAt(c) instanceof SubTipView) {
                        tipsListHolder.container.removeViewAt(c);
                    }
                }

                // Tips are taken from the end of the list and each is inserted at child index 2,
                // pushing the earlier inserts down. With 6 tips and size 4 the inserts are tips 5,
                // 4, 3 and 2, so the final order after the first two children is 2, 3, 4, 5.
                // Negative indexes are skipped when the list is shorter than subListSize.
                for (int i = 0; i < baseVo.subListSize; i++) {
                    int index = tipsInfoList.size() - i - 1;
                    if (index >= 0) {
                        TipsInfo tipsInfo = tipsInfoList.get(index);
                        SubTipView subTipView = new SubTipView(activity);
                        tipsListHolder.container.addView(subTipView, 2);
                        subTipView.setData(tipsInfo);
                        subTipView.setOnSubTipClickListener(new SubTipView.OnSubTipClickListener() {
                            @Override
                            public void onClick(int id) {
                                // A sub tip tap logs a module click and an item click with the tip
                                // id, then forwards the id to the listener.
                                if (baseVo.tipsListActionListener != null) {
                                    ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                                    ExploreLogger.logItemClick(mActivity, baseVo.moduleId, id, -1, -1);
                                    baseVo.tipsListActionListener.onClick(id);
                                }
                            }

                            @Override
                            public void onLiked(int id, int liked) {
                                if (baseVo.tipsListActionListener != null) {
                                    baseVo.tipsListActionListener.onLiked(id, liked);
                                }
                            }
                        });
                        // An item view is logged on every bind, so rebinding the compact row logs
                        // its tips again.
                        ExploreLogger.logItemView(mActivity, baseVo.moduleId, tipsInfo.id, -1, -1);
                    }

                }

            } else {
                TipsItemHolder tipsItemHolder = (TipsItemHolder) holder;
                // Full rows come first, so the position is also the list index: position 1 shows
                // tip 1.
                TipsInfo info = tipsInfoList.get(position);

                ExploreParser.parseTitle(info.title).applyTo(tipsItemHolder.tvTitle);

                if (TextUtils.isEmpty(info.excerpt)) {
                    tipsItemHolder.tvExcerpt.setVisibility(View.GONE);
                } else {
                    tipsItemHolder.tvExcerpt.setVisibility(View.VISIBLE);
                    ExploreParser.parseDesc(info.excerpt).applyTo(tipsItemHolder.tvExcerpt);
                }

                // On bind the button only reflects the stored state; the second argument is false
                // here and true after a tap.
                tipsItemHolder.likeButton.update(info.liked == 1, false);
                tipsItemHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap flips the stored liked flag and reports the new state. Un-liking
                        // reports 2 and liking reports 1, then the button is redrawn from the new
                        // flag.
                        if (info.liked == 1) {
                            info.liked = 0;
                            if (baseVo.tipsListActionListener != null) {
                                baseVo.tipsListActionListener.onLiked(info.id, 2);
                            }
                        } else {
                            info.liked = 1;
                            if (baseVo.tipsListActionListener != null) {
                                baseVo.tipsListActionListener.onLiked(info.id, 1);
                            }
                        }
                        tipsItemHolder.likeButton.update(info.liked == 1, true);
                    }
                });

                // A row tap logs a module click and an item click, then passes the tip id to the
                // listener.
                tipsItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseVo.tipsListActionListener != null) {
                            ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                            ExploreLogger.logItemClick(mActivity, baseVo.moduleId, info.id, -1, -1);
                            baseVo.tipsListActionListener.onClick(info.id);
                        }
                    }
                });

                // The cover loads only for a non-empty URL, using the SOURCE disk cache strategy,
                // a placeholder while loading and a cross-fade.
                if (!TextUtils.isEmpty(info.imageUrl)) {
                    ImageRequest<String> thumbnailRequest = ImageLoader.with(activity).load(info.imageUrl);
                    thumbnailRequest.diskCacheStrategy(CacheStrategy.SOURCE);
                    thumbnailRequest.placeholder(DrawableRes.explore_tips_cover_placeholder);
                    thumbnailRequest.crossFade();
                    thumbnailRequest.into(new DrawableViewTarget(tipsItemHolder.ivCover) {
                        @Override
                        public void onResourceReady(LoadedDrawable drawable, TransitionAnimation<? super LoadedDrawable> anim) {
                            super.onResourceReady(drawable, anim);
                        }
                    });
                }
                ExploreLogger.logItemView(mActivity, baseVo.moduleId, info.id, -1, -1);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The compact row has its own phone and tablet layouts; its holder looks up the
            // container and the sub-list texts.
            if (viewType == TYPE_TIPS_LIST) {
                int tipListLayoutId = LayoutRes.explore_item_tips_sublist;
                if (DeviceHelper.getInstance().isTablet(mActivity)) {
                    tipListLayoutId = LayoutRes.explore_item_tips_sublist_pad;
                }
                return new TipsListHolder(LayoutInflater.from(parent.getContext())
                        .inflate(tipListLayoutId, parent, false));
            }


            // Every other view type gets a full tip row, with a tablet variant.
            int tipItemLayoutId = LayoutRes.explore_item_tips;
            if (DeviceHelper.getInstance().isTablet(mActivity)) {
                tipItemLayoutId = LayoutRes.explore_item_tips_pad;
            }
            return new TipsItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(tipItemLayoutId, parent, false));

        }

        class TipsItemHolder extends RecyclerView.ViewHolder {

            ImageView ivCover;
            TextView tvTitle;
            TextView tvExcerpt;
            LikeButton likeButton;

            public TipsItemHolder(View itemView) {
                super(itemView);
                ivCover = itemView.findViewById(IdRes.explore_cover_iv);
                tvTitle = itemView.findViewById(IdRes.explore_title_tv);
                tvExcerpt = itemView.findViewById(IdRes.explore_excerpt_tv);
                likeButton = itemView.findViewById(IdRes.explore_like_button);
            }
        }

        /**
         * Holder for the compact row. SubTipView children are inserted into its container from
         * child index 2 onward during binding.
         */
        class TipsListHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            TextView subListTitleTv;
            TextView subListdesTv;

            public TipsListHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(IdRes.explore_sublist_container);
                subListTitleTv = itemView.findViewById(IdRes.explore_sublist_title_tv);
                subListdesTv = itemView.findViewById(IdRes.explore_sublist_des_tv);
            }
        }
    }

}
