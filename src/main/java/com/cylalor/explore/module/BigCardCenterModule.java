/*
 * Builds one large centred card for module type 11 from its JSON config. ModuleVo.init parses the
 * card height, the bgwithicon flag, the texts, the cover and icon styles and the click event, and
 * returns false when the chosen background mode lacks the images it needs. initData stores that
 * vo. onCreateView returns null until a vo is stored; otherwise it logs exposure, inflates a phone
 * or tablet layout, and binds the texts, cover and icon. The card's click listener reads the same
 * stored vo to log the click and dispatch its event.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalor.explore.util.DebounceClickListener;
import app.config.DensityUtils;
import com.cylalor.explore.util.DeviceHelper;
import com.cylalor.explore.util.ExploreLogger;
import com.cylalor.explore.util.GradientUtils;
import com.cylalor.explore.view.CoverView;
import com.cylalor.explore.view.IconView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.ClickEvent;
import unnamed.ClickEventCallback;
import unnamed.CoverStyle;
import unnamed.ExploreParser;
import unnamed.IconStyle;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.LocalizedText;

public final class BigCardCenterModule extends ExploreModuleBase<BigCardCenterModule.ModuleVo> {
    /**
     * Both this class and its vo return this value from getModuleType, so a module and its data
     * agree on type 11.
     */
    public static final int TYPE = 11;

    /**
     * Set only by initData and shared with the click listener created in onCreateView.
     */
    private ModuleVo baseVo;

    public BigCardCenterModule(Activity activity) {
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
        // Any missing input gives null instead of a view, so the caller must handle a null result.
        if (viewGroup == null || mActivity == null || null == baseVo) {
            return null;
        }
        // 模块曝光埋点
        ExploreLogger.logModuleShow(mActivity, baseVo.moduleId);
        // item曝光埋点
        ExploreLogger.logItemShow(mActivity, baseVo.moduleId, 0, baseVo.event == null ? -1 : baseVo.event.getEventId(), baseVo.event != null ? baseVo.event.getEventValue() : -1);

        int layoutId = LayoutRes.bigCardCenter;
        // Both layouts must contain the four ids looked up below, because the found views are used
        // without null checks.
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            layoutId = LayoutRes.bigCardCenterTablet;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(layoutId, viewGroup, false);

        CoverView explore_cardview = rootView.findViewById(IdRes.cardCover);
        TextView explore_title_tv = rootView.findViewById(IdRes.title);
        TextView shortcontent_tv = rootView.findViewById(IdRes.shortContent);
        IconView explore_iconlayout = rootView.findViewById(IdRes.iconLayout);

        // Gets cardHeight, which is -1 unless the style block gave one, and marginBottom from the
        // vo.
        GradientUtils.setupCover(mActivity, explore_cardview, baseVo.cardHeight, false, baseVo.marginBottom);
        GradientUtils.bindNames(rootView, baseVo.modName, baseVo.modContent);
        // Without a title the TextView keeps whatever the layout gives it.
        if (baseVo.title != null) {
            baseVo.title.bindTo(explore_title_tv);
        }
        // bindTo reports success as a boolean, so the view is hidden both when the text is missing
        // and when binding fails.
        if (baseVo.shortcontent == null || !baseVo.shortcontent.bindTo(shortcontent_tv)) {
            shortcontent_tv.setVisibility(View.GONE);
        } else {
            shortcontent_tv.setVisibility(View.VISIBLE);
        }
        boolean isBgWithIcon = baseVo.isBgWithIcon;
        CoverStyle cs = baseVo.coverStyle;
        // In bgwithicon mode a cover image wins. If the cover has an image URL, the cover alone is
        // shown and the icon is hidden. Otherwise the icon is drawn over its own gradient. If
        // neither holds, nothing is applied, but init returns false for that combination.
        if (isBgWithIcon) {
            if (cs != null && !TextUtils.isEmpty(cs.imageUrl)) {
                baseVo.coverStyle.apply(explore_cardview);
                explore_iconlayout.setVisibility(View.GONE);
            } else if (baseVo.iconStyle != null && !TextUtils.isEmpty(baseVo.iconStyle.imageUrl) && baseVo.iconStyle.gradientColors != null) {
                if (cs != null) {
                    cs.apply(explore_cardview);
                }
                explore_iconlayout.setShowShadow(baseVo.iconStyle.showShadow);
                explore_iconlayout.setImage(baseVo.iconStyle.imageUrl);
                // A circular icon takes the maximum radius; only a non-circular one gets the
                // configured radius, converted from dp to pixels.
                explore_iconlayout.setMaxRadius(baseVo.iconStyle.circle);
                if (!baseVo.iconStyle.circle) {
                    explore_iconlayout.setRadius(DensityUtils.dpToPx(mActivity, baseVo.iconStyle.radius));
                }
                explore_iconlayout.setBackgroundColor(0xFFFFFF);
                // 背景渐变
                explore_cardview.setGradient(baseVo.iconStyle.gradientColors);
                // icon
                explore_iconlayout.setVisibility(View.VISIBLE);
            }
        } else {
            // In normal mode the cover is applied if present, and the icon is shown only when
            // IconStyle.apply returns true.
            if (null != cs) {
                cs.apply(explore_cardview);
            }
            if (null == baseVo.iconStyle || !baseVo.iconStyle.apply(explore_iconlayout)) {
                explore_iconlayout.setVisibility(View.GONE);
            } else {
                explore_iconlayout.setVisibility(View.VISIBLE);
            }
        }

        // The listener reads the baseVo field at click time, so a later initData changes what a
        // click dispatches.
        rootView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (null != baseVo && null != baseVo.event) {
                    // 点击埋点
                    ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                    ExploreLogger.logItemClick(mActivity, baseVo.moduleId, 0, baseVo.event.getEventId(), baseVo.event.getEventValue());
                    // handleClick gets the module id and item position 0 before the event is
                    // dispatched.
                    baseVo.event.handleClick(baseVo.moduleId, 0);
                    baseVo.event.dispatch();
                }
            }
        });
        return rootView;
    }

    /**
     * Filled by init from one module's JSON; the module reads its public fields directly.
     */
    public static class ModuleVo extends BaseModuleVo {
        public LocalizedText modName;
        public LocalizedText modContent;
        public LocalizedText title;

        public LocalizedText shortcontent;

        public CoverStyle coverStyle;
        public IconStyle iconStyle;

        public ClickEvent event;

        public int moduleId;
        /**
         * Stays -1 when the style block has no usable cardheight.
         */
        public int cardHeight = -1;
        public int marginBottom = 0;
        /**
         * Package-private, and true only when bgwithicon is exactly 1; 0, 2 or a missing key leave
         * it false.
         */
        boolean isBgWithIcon = false;

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId, JSONObject obj, ClickEventCallback clickCb, Object customData) {
            if (obj == null) {
                return false;
            }
            this.moduleId = moduleId;
            try {
                // The bottom margin is read from the top-level object, not from data.
                this.marginBottom = GradientUtils.parseMarginBottom(obj);
                if (obj.has("style")) {
                    JSONObject styleObj = obj.getJSONObject("style");
                    if (styleObj.has("cardheight")) {
                        // optInt falls back to the current -1 when the value can't be read as an
                        // int; "cardheight": 180 gives 180.
                        this.cardHeight = styleObj.optInt("cardheight", this.cardHeight);
                    }
                }
                if (obj.has("bgwithicon")) {
                    int bgwithicon = obj.optInt("bgwithicon", 0);
                    isBgWithIcon = (bgwithicon == 1);
                }
                // data is mandatory: getJSONObject throws when it is absent, and the catch below
                // turns that into false.
                JSONObject dataObj = obj.getJSONObject("data");
                // Each data section is optional and leaves its field null when absent.
                if (dataObj.has("name")) {
                    title = ExploreParser.parseTitle(dataObj.getJSONObject("name"));
                }
                if (dataObj.has("modname")) {
                    modName = ExploreParser.parseModName(dataObj.getJSONObject("modname"));
                }
                if (dataObj.has("modcontent")) {
                    modContent = ExploreParser.parseModContent(dataObj.getJSONObject("modcontent"));
                }
                if (dataObj.has("shortcontent")) {
                    shortcontent = ExploreParser.parseShortContent(dataObj.getJSONObject("shortcontent"));
                }
                if (dataObj.has("coverimage")) {
                    coverStyle = ExploreParser.parseCoverStyle(dataObj.getJSONObject("coverimage"));
                }
                if (dataObj.has("icon")) {
                    iconStyle = ExploreParser.parseIconStyle(dataObj.getJSONObject("icon"));
                }
                // Validation mirrors the binding in onCreateView. With bgwithicon, either a cover
                // image URL or an icon with an image URL and gradient colours must exist.
                // Otherwise the cover must pass isValid.
                if (isBgWithIcon) {
                    if (coverStyle == null || TextUtils.isEmpty(coverStyle.imageUrl)) {
                        if (iconStyle == null || TextUtils.isEmpty(iconStyle.imageUrl) || iconStyle.gradientColors == null) {
                            return false;
                        }
                    }
                } else {
                    if (coverStyle == null || !coverStyle.isValid()) {
                        return false;
                    }
                }
                // Without clickevent the event stays null, so clicks do nothing and exposure logs
                // -1 for event id and value.
                if (!obj.has("clickevent")) {
                    return true;
                }
                // The callback turns the clickevent JSON into the ClickEvent used by the click
                // listener.
                event = clickCb.onClickEvent(obj.getJSONObject("clickevent"));
                return true;
            } catch (JSONException e) {
                // Any parse error is printed and the whole module is rejected.
                e.printStackTrace();
                return false;
            }
        }
    }
}
