package workout.course;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.model.AdInfo;
import ads.model.Token;
import ads3.WaterfallAdLoader;
import app.strings.StringTable;
import app.util.StepUtils;
import config.AdList;
import steptracker.stepcounter.pedometer.R;

/**
 * The banner of the workout's rest pages. One banner is loaded for the workout and moved into the
 * rest page that is showing; the page is told when a banner arrives. Nothing is asked for once the
 * ads were removed, and when nothing fills the page shows no banner.
 */
public class AdManager {
    public interface AdListener2 {
        void onAdChanged();
    }

    private static AdManager instance;

    private WaterfallAdLoader banner;
    private View adView;
    private AdListener2 listener;
    private boolean loading;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    /** Puts the loaded banner into the container; asks for one when none is loaded yet. */
    public boolean showBanner(Activity activity, ViewGroup container) {
        if (activity == null || container == null || StepUtils.hasRemovedAds(activity)) {
            return false;
        }
        if (adView == null) {
            load(activity);
            return false;
        }
        if (adView.getParent() != container) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.removeAllViews();
            container.addView(adView);
        }
        return true;
    }

    private void load(Activity activity) {
        if (loading) {
            return;
        }
        loading = true;
        AdList request = new AdList(new adlistener.AdListener2() {
            @Override
            public void onAdLoaded(Context context, View view, AdInfo adInfo) {
                loading = false;
                adView = view;
                if (listener != null) {
                    listener.onAdChanged();
                }
            }

            @Override
            public void onAdLoadFailed(Token token) {
                loading = false;
            }

            @Override
            public void onAdShown() {
            }
        });
        request.addAll(StringTable.buildFeed(activity, R.layout.layout_banner_ad, null,
                activity.getResources().getInteger(R.integer.banner_ad_max_size), StepUtils.isNewUserForAd));
        banner = new WaterfallAdLoader();
        banner.loadAdCapped(activity, request, true);
    }

    public void onResume(Activity activity) {
        if (banner != null) {
            banner.resume();
        }
    }

    public void onPause(Activity activity) {
        if (banner != null) {
            banner.pause();
        }
    }
}
