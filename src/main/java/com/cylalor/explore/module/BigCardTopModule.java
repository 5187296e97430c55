/*
 * Builds one large card with top-aligned content for module type 1 from its JSON config.
 * BigCardTopModuleVo.init parses the card height, the bgwithicon flag, the texts, the icon and
 * cover styles and the click event, and rejects configs whose background mode lacks the images it
 * needs. initData stores the vo. onCreateView then logs exposure, inflates a phone or tablet
 * layout, and binds texts, cover and icon. A debounced click listener reads the same stored vo to
 * log the click and dispatch its event.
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

public final class BigCardTopModule extends ExploreModuleBase<BigCardTopModule.BigCardTopModuleVo> {
    /**
     * Returned by both this module and its vo, tying them to type 1.
     */
    public static final int TYPE = 1;

    /**
     * Assigned in initData; onCreateView returns null while it is null.
     */
    private BigCardTopModuleVo baseVo;

    public BigCardTopModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(BigCardTopModuleVo vo) {
        baseVo = vo;
    }

    @Override
    public View onCreateView(ViewGroup viewGroup) {
        // A null result tells the caller no view could be built.
        if (viewGroup == null || mActivity == null || null == baseVo) {
            return null;
        }
        // 模块曝光埋点
        ExploreLogger.logModuleShow(mActivity, baseVo.moduleId);
        // item曝光埋点
        ExploreLogger.logItemShow(mActivity, baseVo.moduleId, 0, baseVo.event == null ? -1 : baseVo.event.getEventId(), baseVo.event != null ? baseVo.event.getEventValue() : -1);


        int layoutId = LayoutRes.bigCardTop;
        // Tablets get their own layout, which must provide the same view ids.
        if (DeviceHelper.getInstance().isTablet(mActivity)) {
            layoutId = LayoutRes.bigCardTopTablet;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(layoutId, viewGroup, false);

        CoverView explore_cardview = rootView.findViewById(IdRes.cardCover);
        TextView explore_title_tv = rootView.findViewById(IdRes.title);
        TextView shortcontent_tv = rootView.findViewById(IdRes.shortContent);
        IconView explore_iconlayout = rootView.findViewById(IdRes.iconLayout);

        // Sizes the cover from cardHeight (-1 by default) and applies the bottom margin.
        GradientUtils.setupCover(mActivity, explore_cardview, baseVo.cardHeight, false, baseVo.marginBottom);
        GradientUtils.bindNames(rootView, baseVo.modName, baseVo.modContent);

        if (baseVo.title != null) {
            baseVo.title.bindTo(explore_title_tv);
        }
        // Hidden when the short content is missing or bindTo returns false.
        if (baseVo.shortcontent == null || !baseVo.shortcontent.bindTo(shortcontent_tv)) {
            shortcontent_tv.setVisibility(View.GONE);
        } else {
            shortcontent_tv.setVisibility(View.VISIBLE);
        }

        boolean isBgWithIcon = baseVo.isBgWithIcon;
        CoverStyle cs = baseVo.coverStyle;
        // With bgwithicon, a cover image URL takes priority and hides the icon. Otherwise the icon
        // and its gradient are used. init returns false when neither is available.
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
                explore_iconlayout.setMaxRadius(baseVo.iconStyle.circle);
                // An explicit corner radius in dp is converted to pixels, and only for
                // non-circular icons.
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
            // Without bgwithicon the cover is applied when present, and the icon's visibility
            // follows the boolean result of IconStyle.apply.
            if (null != cs) {
                cs.apply(explore_cardview);
            }
            if (null == baseVo.iconStyle || !baseVo.iconStyle.apply(explore_iconlayout)) {
                explore_iconlayout.setVisibility(View.GONE);
            } else {
                explore_iconlayout.setVisibility(View.VISIBLE);
            }
        }

        // The click reads the current baseVo field, not a copy taken at bind time.
        rootView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (null != baseVo && null != baseVo.event) {
                    // 点击埋点
                    ExploreLogger.logModuleClick(mActivity, baseVo.moduleId);
                    ExploreLogger.logItemClick(mActivity, baseVo.moduleId, 0, baseVo.event.getEventId(), baseVo.event.getEventValue());
                    // The click is recorded with the module id and position 0, then the event is
                    // dispatched.
                    baseVo.event.handleClick(baseVo.moduleId, 0);
                    baseVo.event.dispatch();
                }
            }
        });
        return rootView;
    }

    /**
     * Holds one parsed module config; init fills it, and it returns false when the config can't be
     * shown.
     */
    public static class BigCardTopModuleVo extends BaseModuleVo {
        public LocalizedText modName;
        public LocalizedText modContent;
        public LocalizedText title;

        public LocalizedText shortcontent;

        public CoverStyle coverStyle;
        public IconStyle iconStyle;

        public ClickEvent event;

        public int moduleId;
        /**
         * -1 means no card height was configured.
         */
        public int cardHeight = -1;
        public int marginBottom = 0;
        /**
         * Set only by "bgwithicon": 1; any other number, or a missing key, leaves it false.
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
                // The bottom margin is parsed from the top-level object before the data section.
                this.marginBottom = GradientUtils.parseMarginBottom(obj);
                if (obj.has("style")) {
                    JSONObject styleObj = obj.getJSONObject("style");
                    if (styleObj.has("cardheight")) {
                        // optInt keeps the -1 default when cardheight isn't readable as an int.
                        this.cardHeight = styleObj.optInt("cardheight", this.cardHeight);
                    }
                }
                if (obj.has("bgwithicon")) {
                    int bgwithicon = obj.optInt("bgwithicon", 0);
                    isBgWithIcon = (bgwithicon == 1);
                }
                // A missing data object throws, and the catch returns false.
                JSONObject dataObj = obj.getJSONObject("data");
                // The texts and styles are each optional, and parse order doesn't matter since no
                // field depends on another.
                if (dataObj.has("modname")) {
                    modName = ExploreParser.parseModName(dataObj.getJSONObject("modname"));
                }
                if (dataObj.has("modcontent")) {
                    modContent = ExploreParser.parseModContent(dataObj.getJSONObject("modcontent"));
                }
                if (dataObj.has("name")) {
                    title = ExploreParser.parseTitle(dataObj.getJSONObject("name"));
                }
                if (dataObj.has("shortcontent")) {
                    shortcontent = ExploreParser.parseShortContent(dataObj.getJSONObject("shortcontent"));
                }
                if (dataObj.has("icon")) {
                    iconStyle = ExploreParser.parseIconStyle(dataObj.getJSONObject("icon"));
                }
                if (dataObj.has("coverimage")) {
                    coverStyle = ExploreParser.parseCoverStyle(dataObj.getJSONObject("coverimage"));
                }

                // Same rule as the binding: bgwithicon needs a cover image URL, or an icon with an
                // image URL and gradient colours; otherwise the cover must be valid.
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

                // A missing clickevent is accepted and leaves event null.
                if (!obj.has("clickevent")) {
                    return true;
                }
                // The callback converts the clickevent JSON into the ClickEvent stored for clicks.
                event = clickCb.onClickEvent(obj.getJSONObject("clickevent"));
                return true;
            } catch (JSONException e) {
                // Parse failures are printed and reject the module.
                e.printStackTrace();
                return false;
            }
        }
    }
}
