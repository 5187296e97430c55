package wh;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The full-screen splash ad. Ads are not rebuilt here: the ad SDK is a stand-in
 * (stubs/com/google/android/gms/ads) that never fills a request, so a load is skipped, no ad is
 * ever available and a show reports false.
 */
public class SplashAdManager {
    private static final SplashAdManager instance = new SplashAdManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public interface AdListener {
        void onAdSkipped();

        void onAdLoaded();

        void onAdTimeout();
    }

    public interface ShowCallback {
        void onResult(boolean shown);
    }

    public static SplashAdManager getInstance() {
        return instance;
    }

    public boolean isAdAvailable(Context context) {
        return false;
    }

    /** The request comes back unfilled, which the listener hears as a skipped ad. */
    public void loadAd(Activity activity, AdListener adListener) {
        listener = adListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdListener current = listener;
                if (current != null) {
                    current.onAdSkipped();
                }
            }
        });
    }

    public void showAd(Activity activity, ShowCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /** Forgets the listener, so a late answer reaches no splash. */
    public void reset() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void release(Activity activity) {
        listener = null;
    }
}
