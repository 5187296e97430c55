package steptracker.stepcounter.pedometer.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.SplashActivity;

/**
 * Keeps the full-screen ad in step with the app: each time a screen starts, and when the app goes
 * to the background, the ad for the next return is asked for (AdDisplayManager applies the caps,
 * intervals and remote switches); once the ads were removed, every ad is dropped instead.
 */
public class AdController {
    private static AdController instance;

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void refreshForActivity(Activity activity) {
        if (activity == null || activity instanceof SplashActivity) {
            return;
        }
        if (StepUtils.hasRemovedAds(activity)) {
            refresh(activity);
            return;
        }
        AdDisplayManager.getInstance().loadAd(activity, null);
    }

    /** After a purchase: with the ads removed, the loaded ads are released and the banners hidden. */
    public void refresh(Activity activity) {
        if (activity == null || !StepUtils.hasRemovedAds(activity)) {
            return;
        }
        AdDisplayManager.getInstance().release(activity);
        hide(activity.findViewById(R.id.ad_layout));
        hide(activity.findViewById(R.id.adContainer));
    }

    private static void hide(View container) {
        if (container instanceof BannerAdLayout) {
            ((BannerAdLayout) container).destroy();
        } else if (container instanceof ViewGroup) {
            ((ViewGroup) container).removeAllViews();
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
