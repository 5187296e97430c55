package steptracker.stepcounter.pedometer.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Puts the banner back on a screen after a purchase check found the ads still enabled: the
 * screen's banner entry is bound again through {@link BannerAdManager}.
 */
public class BannerAdManager2 {
    private static BannerAdManager2 instance;

    private BannerAdManager2() {
    }

    public static synchronized BannerAdManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAdManager2();
        }
        return instance;
    }

    public void refresh(Activity activity) {
        BannerAdManager.getInstance().bindAdToActivity(activity);
    }
}
