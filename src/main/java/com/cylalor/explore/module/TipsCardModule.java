/*
 * Builds a single tip card for an explore feed. TipsModuleVo.init fills the value object from a
 * TipsCardData and the module JSON, and initData hands that object to the module. onCreateView
 * then reads it to inflate a phone or tablet layout, set margins, fill the title, excerpt, header
 * and more link, and wire taps to the data's action listener. initData must run before
 * onCreateView, which returns null until a value object with a listener has been set.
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

import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.ClickEventCallback;
import unnamed.ExploreParser;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.LocalizedText;
import unnamed.StringRes;
import unnamed.TipsCardData;
import unnamed.TipsInfo;

public final class TipsCardModule extends ExploreModuleBase<TipsCardModule.TipsModuleVo> {

    /**
     * Returned by getModuleType of both the module and TipsModuleVo.
     */
    public static final int TYPE = 2;

    private TipsModuleVo baseVo;

    public TipsCardModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(TipsModuleVo vo) {
        this.baseVo = vo;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // With no value object, listener or activity there is nothing to bind, so no view is
        // produced. The listener is needed because the tip image view is only handed to it further
        // down.
        if (baseVo == null || baseVo.tipsActionListener == null || mActivity == null) {
            return null;
        }

        // Each call logs one module view and one item view at position 0, so every rebuild of the
        // view logs both again.
        ExploreLogger.logModuleView(mActivity, baseVo.moduleId);
        ExploreLogger.logItemView(mActivity, baseVo.moduleId, 0, -1, -1);

        int tipsCardLayoutId = LayoutRes.explore_module_tips_card;
        // The tablet layout replaces the phone one, so both must declare the ids that are looked
        // up below.
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            tipsCardLayoutId = LayoutRes.explore_module_tips_card_pad;
        }
        View converView = LayoutInflater.from(parent.getContext()).inflate(tipsCardLayoutId, parent, false);

        ImageView img = converView.findViewById(IdRes.explore_tips_iv);
        TextView title = converView.findViewById(IdRes.explore_tips_title_tv);
        TextView desc = converView.findViewById(IdRes.explore_tips_desc_tv);
        TextView more = converView.findViewById(IdRes.explore_tips_more_tv);
        LinearLayout container = converView.findViewById(IdRes.explore_tips_card_ll);

        // The side margin comes from the shared layout config in dp and is converted to pixels.
        // For example, a sideMargin of 16 gives 16dp on each side, under a fixed 20dp top margin
        // and above the value object's marginBottom.
        int sideMargin = DensityUtils.dpToPx(mActivity, ExploreParser.getLayoutConfig().sideMargin);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlParams.topMargin = DensityUtils.dpToPx(mActivity, 20f);
        rlParams.leftMargin = sideMargin;
        rlParams.rightMargin = sideMargin;
        rlParams.bottomMargin = DensityUtils.dpToPx(mActivity, baseVo.marginBottom);
        container.setLayoutParams(rlParams);


        ExploreParser.parseTitle(baseVo.mTipsInfo.title).applyTo(title);
        // The excerpt is hidden both when it is absent and when applyTo reports that it was not
        // applied, so no empty text row remains.
        if (baseVo.mTipsInfo.excerpt == null
                || !ExploreParser.parseDesc(baseVo.mTipsInfo.excerpt).applyTo(desc)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
        }
        // A missing or empty module name falls back to the default string. The fallback is written
        // into the value object, so later view creations reuse it.
        if (baseVo.moduleName == null) {
            baseVo.moduleName = new LocalizedText(mActivity.getString(StringRes.explore_tips_default_name));
        }
        if (TextUtils.isEmpty(baseVo.moduleName.text)) {
            baseVo.moduleName.text = mActivity.getString(StringRes.explore_tips_default_name);
        }
        GradientUtils.bindTitleAndContent(converView, baseVo.moduleName, baseVo.moduleContent);


        // The more link shows only when init parsed a morelink entry and applyTo succeeded on the
        // view.
        if (baseVo.moreLink != null && baseVo.moreLink.applyTo(more)) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }

        if (baseVo != null && baseVo.tipsActionListener != null) {
            // The listener receives the card's image view; this module loads no image into it.
            baseVo.tipsActionListener.onTipShow(img);
        }



        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseVo != null && baseVo.tipsActionListener != null) {
                    ExploreLogger.logMoreClick(mActivity, baseVo.moduleId);
                    baseVo.tipsActionListener.onMoreClick();
                }
            }
        });
        // A tap anywhere on the card container logs a module click and passes the same image view
        // back to the listener.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseVo != null && baseVo.tipsActionListener != null) {
                    ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                    baseVo.tipsActionListener.onTipClick(img);
                }
            }
        });
        return converView;
    }

    /**
     * Value object holding the tip, its listener and the optional header texts. All of these
     * except marginBottom's default are set only by init.
     */
    public static class TipsModuleVo extends BaseModuleVo<TipsCardData> {

        public int moduleId;

        /**
         * Bottom margin in dp, taken from the module JSON; it stays 0 if init is never called.
         */
        public int marginBottom = 0;

        private LocalizedText moduleName;//模块标题

        private LocalizedText moduleContent;//模块内容

        private LocalizedText moreLink;//更多点击按钮

        private TipsCardData.TipsActionListener tipsActionListener;

        private TipsInfo mTipsInfo;


        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId, JSONObject moduleJson, ClickEventCallback clickEvent, TipsCardData data) {
            if (data == null || data.getTipsInfo() == null) {
                return false;
            }
            tipsActionListener = data.getActionListener();
            if (tipsActionListener == null) {
                return false;
            }

            this.moduleId = moduleId;
            mTipsInfo = data.getTipsInfo();
            marginBottom = GradientUtils.parseMarginBottom(moduleJson);

            JSONObject modDataJson = null;
            // Name, content and more link are each optional. A JSONException, such as a missing
            // data object or a non-object value, skips the remaining keys and leaves those fields
            // null. onCreateView then falls back to the default name and hides the more link.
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
                if (modDataJson.has("morelink")) {
                    JSONObject ObjLink = modDataJson.getJSONObject("morelink");
                    moreLink = ExploreParser.parseMoreLink(ObjLink);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
