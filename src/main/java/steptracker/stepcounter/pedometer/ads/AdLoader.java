/*
 * load stores the activity and builds an AdList whose listener places the filled ad view in the
 * given container. The placements come from StringTable with the page's ad id and the banner size
 * limit, and the WaterfallAdLoader that runs them is kept for destroy. destroy releases that
 * loader and clears the activity, so any fill that arrives later returns without touching the
 * container.
 */
package steptracker.stepcounter.pedometer.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import adlistener.AdListener2;
import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.Token;
import ads3.WaterfallAdLoader;
import app.strings.StringTable;
import app.util.AdIdProvider;
import app.util.StepUtils;
import config.AdList;
import steptracker.stepcounter.pedometer.R;

/**
 * The banner of one screen (BaseActivity's R.id.ad_layout): unless the ads were removed, it asks
 * the banner waterfall for an ad and puts the ad view into the container when one fills. When
 * nothing fills the container stays empty and the screen goes on.
 */
public class AdLoader {
    private WaterfallAdLoader banner;
    private Activity activity;

    public void load(Activity activity, LinearLayout container, String pageName) {
        if (activity == null || container == null || StepUtils.hasRemovedAds(activity)) {
            return;
        }
        this.activity = activity;
        AdList request = new AdList(new AdListener2() {
            @Override
            public void onAdLoaded(Context context, View adView, AdInfo adInfo) {
                // Ads are checked again here because they may have been removed between the
                // request and the fill.
                if (adView == null || AdLoader.this.activity == null || StepUtils.hasRemovedAds(context)) {
                    return;
                }
                // Android throws an IllegalStateException when a view that still has a parent is
                // added to another, so the ad view is detached first.
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Only one banner shows at a time: an earlier fill is dropped before the new one
                // goes in.
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(Token token) {
            }

            @Override
            public void onAdShown() {
            }
        });
        int maxSize = activity.getResources().getInteger(R.integer.banner_ad_max_size);
        ArrayList<Descriptor> placements = StringTable.buildFeed(activity, R.layout.layout_banner_ad,
                AdIdProvider.getAdId(pageName), maxSize, StepUtils.isNewUserForAd);
        request.addAll(placements);
        banner = new WaterfallAdLoader();
        banner.loadAdCapped(activity, request, true);
    }

    /**
     * Calling this again, or before load, does nothing, since both fields are null then.
     */
    public void destroy() {
        if (banner != null && activity != null) {
            banner.release(activity);
        }
        banner = null;
        activity = null;
    }
}
