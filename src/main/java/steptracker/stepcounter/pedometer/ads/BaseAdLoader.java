/*
 * Base for full-screen ad loaders. A subclass supplies the request list through createAdRequest,
 * loadAd fetches it into a SingleAdLoader, and loadAdInternal shows a ready ad, optionally with a
 * promo view built from a stored JSON setting. Readiness is judged against a cache window that
 * starts at the stored last load time, and a ready ad that has gone stale is released and
 * reloaded. The static loaded flag and cached interval are shared by all subclasses, while the
 * loading flag keeps a second show from starting before the callback returns.
 */
package steptracker.stepcounter.pedometer.ads;

import app.util.StepUtils;

import app.base.StringDecoder;

import app.config2.FeatureFlags;

import app.device.DeviceUtils;

import ads.AdManager;
import ads.base.AdLoader2;

import ads3.SingleAdLoader;

import app.adconfig.AdConfig;

import config.AdList;

import prefs.PrefsReader;

import ads.view.PromoView;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import steptracker.stepcounter.pedometer.R;

public abstract class BaseAdLoader {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Static, so it reflects the last show result of any subclass, and destroy on any instance
     * clears it.
     */
    public static boolean loaded = false;
    public boolean adShown = false;

    private static long cachedTime;

    protected SingleAdLoader adHolder;
    protected boolean enabled = true;
    /**
     * Guards loadAdInternal against re-entry; it is reset on every path that delivers a result.
     */
    private boolean loading = false;

    /**
     * 广告是否已过期
     */
    protected static boolean isExpired(Context context) {
        long currentTime = System.currentTimeMillis();
        long cachedTime = getCachedTime(context);
        long lastTiem = StepUtils.lastFullAdsShowTime(context, null);

        // For example, with an interval of 60000 and a stored time of 1000000, a current time of
        // 1050000 is not expired, while 1060000 or more, or any time at or before 1000000, counts
        // as expired.
        boolean isExpired = (currentTime >= (cachedTime + lastTiem) || currentTime <= lastTiem);
        return isExpired;
    }

    protected static long getCachedTime(Context context) {
        // A positive interval is cached for all instances; a zero or negative flag value is
        // fetched again on every call.
        if (cachedTime <= 0) {
            cachedTime = FeatureFlags.getFullAdsShowInterval(context);
        }
        return cachedTime;
    }

    private PromoView buildPromoView(Context context) {
        String valStr = PrefsReader.getString(context, StringDecoder.decode("", ""), "");
        Log.i(TAG, StringDecoder.decode("", "") + valStr);
        JSONObject jobj = null;
        // Missing or malformed JSON leaves jobj null, so no promo view is returned.
        try {
            jobj = new JSONObject(valStr);
        } catch (Exception e) {
        }
        PromoView ret = null;
        if (jobj != null) {
            ret = new PromoView();
            ret.text = jobj.optString(StringDecoder.decode("", ""));
            JSONObject styleObj = jobj.optJSONObject(StringDecoder.decode("", ""));
            if (styleObj != null) {
                ret.view = LayoutInflater.from(context).inflate(R.layout.admob_promote_dialog_view,
                        new FrameLayout(context), false);
                LottieAnimationView lottieAnimationView = ret.view.findViewById(R.id.iv_logo);
                lottieAnimationView.setAnimation(StringDecoder.decode("", ""));
                lottieAnimationView.loop(true);
                ImageView ivWaterMarkBottom = ret.view.findViewById(R.id.iv_bottom_logo);
                TextView tvName = ret.view.findViewById(R.id.tv_step);
                // The logo transparency and text size default to 0.7 and 12 when the style object
                // lacks them.
                float watermarkLogoTransparency = (float) styleObj.optDouble(StringDecoder.decode("", ""), 0.7f);
                float textSize = (float) styleObj.optDouble(StringDecoder.decode("", ""), 12f);
                ivWaterMarkBottom.setAlpha(watermarkLogoTransparency);
                tvName.setTextSize(textSize);
            }
        }
        return ret;
    }

    public void destroy(Activity activity) {
        // The flags are reset only when a holder exists; without one, loaded keeps its value.
        if (adHolder != null) {
            adHolder.release(activity);
            adHolder = null;
            adShown = false;
            loading = false;
            loaded = false;
        }
    }

    public abstract AdList createAdRequest(Context context);

    /**
     * 广告可以显示了
     */
    public boolean canShow(Activity context) {
        return isAdValid(context, true);
    }

    /**
     * 广告已加载完成并可以展示
     */
    public boolean isAdValid(Activity activity, boolean delect) {
        boolean canShow = false;
        AdConfig adUnitConfig = AdConfig.INSTANCE;
        long cache = adUnitConfig.getFullScreenConfig(activity).getCacheTime();
        String placement = "";
        // AdManager instances use the helper config's cache time and their own placement key for
        // the stored load time.
        if (this instanceof AdManager) {
            cache = adUnitConfig.getHelperConfig(activity).getCacheTime();
            placement = StringDecoder.decode("", "");
        }
        long now = System.currentTimeMillis();
        long loadTime = StepUtils.getLastLoadTime(activity, placement);
        // A load time of 0 means nothing is cached. For example, with a load time of 1000 and a
        // cache of 500, a time of 1400 is inside the window and the result depends on whether the
        // holder is ready.
        if (loadTime != 0 && now <= (loadTime + cache)) {
            canShow = adHolder != null && adHolder.isReady();
        }
        if (delect) {
            // At a time of 1600 a ready holder is stale: the stored time is reset to 0, the holder
            // is released and a reload is requested. The reset makes the nested canShow call
            // inside loadAd see load time 0, so the check does not repeat.
            if (loadTime != 0 && now > (loadTime + cache) && (adHolder != null && adHolder.isReady())) {
                StepUtils.setLastLoadTime(activity, 0, placement);
                try {
                    adHolder.release(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadAd(activity);
            }
        }
        return canShow;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(Activity context) {
        // Loads only when enabled and no valid ad is already held; any old holder is released
        // first.
        if (enabled && !canShow(context)) {
            if (adHolder != null) {
                try {
                    adHolder.release(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Older devices get an explicit garbage collection request before a new loader is
            // allocated.
            if (DeviceUtils.isAtMostKitKat()) {
                DeviceUtils.requestGc();
            }
            adHolder = new SingleAdLoader();
            AdList request = createAdRequest(context);
            adHolder.showAd(context, request, true);

            if (StepUtils.isNotRestricted()) {
                Log.i(TAG, StringDecoder.decode("", "") + this.getClass().getSimpleName());
            }
        }
    }

    protected void loadAdWithListener(Activity context, AdLoader2.LoadCallback callback) {
        loadAdInternal(context, callback, true);
    }

    protected boolean loadAdInternal(final Activity activity, final AdLoader2.LoadCallback callback, boolean showProm) {
        boolean setup = false;
        if (!loading) {
            if (DeviceUtils.isAtMostKitKat()) {
                DeviceUtils.requestGc();
            }

            loading = true;
            // Only the application context is kept, weakly, so the callback does not hold the
            // activity.
            final WeakReference<Context> contextRef = new WeakReference<>(activity.getApplicationContext());

            boolean canShowAd = canShow(activity);
            if (canShowAd) {
                if (!StepUtils.hasRemovedAds(activity)) {
                    PromoView promo = showProm ? buildPromoView(activity) : null;
                    // When the result arrives, a successful show stores the current time as the
                    // last full-ad show time, which isExpired reads.
                    adHolder.showAdForPlacement(activity, new AdLoader2.LoadCallback() {
                        @Override
                        public void onResult(boolean success) {
                            loaded = success;
                            if (success && contextRef.get() != null) {
                                StepUtils.lastFullAdsShowTime(contextRef.get(), System.currentTimeMillis());
                            }
                            callback.onResult(success);
                            loading = false;
                        }

                    }, promo);
                    // True only when a show was actually started; on the other paths the callback
                    // has already received false.
                    setup = true;
                } else {
                    // With ads removed, the ready ad is released through destroy instead of being
                    // shown.
                    callback.onResult(false);
                    loading = false;
                    destroy(activity);
                }
            } else {
                callback.onResult(false);
                loading = false;
            }
        }
        return setup;
    }
}
