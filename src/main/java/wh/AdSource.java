package wh;

import android.app.Activity;
import android.content.Context;

/**
 * The cached splash ad of the app's ad loader. Ads are not rebuilt here: the ad SDK is a stand-in
 * (stubs/com/google/android/gms/ads) that loads nothing, so the cache stays empty and a show
 * request fails at once.
 */
public class AdSource {
    /** Set when the splash ad is switched off for this run. */
    public boolean disabled;

    public boolean hasCache(Context context) {
        return false;
    }

    public void showSplashAd(Activity activity, AdLoadCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    public void release() {
    }
}
