/*
 * Decides whether an app-open ad may load and show, and builds its provider request on top of
 * `BaseAdLoader`. `getInstance` recomputes the inherited `enabled` flag on every call. It combines
 * ad removal, the remote config switch, a feature flag and time checks on stored show times.
 * `loadAd` keeps a one-shot `OnDismissListener` and records the daily show time after a successful
 * result. The listener built in `createAdRequest` stores a load time of now when an ad loads and 0
 * when it closes. It clears `loaded` on close or failure and fires the dismiss callback once.
 */
package steptracker.stepcounter.pedometer.ads;

import app.util.PelraTia;
import app.util.AdIdProvider;
import app.util.StepUtils;

import app.base.StringDecoder;

import app.config2.FeatureFlags;

import app.constants.Constants;

import app.strings.StringTable;

import ads.base.AdLoader2;

import ads.model.AdInfo;
import ads.model.Token;

import app.adconfig.AdConfig;

import listener.AdListener;

import config.AdList;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class AppOpenAdManager extends BaseAdLoader {

    private static final String TAG5 = StringDecoder.decode("", "");
    private static AppOpenAdManager instance;
    /**
     * Set only by `enableTimingOverride` in debug builds; it makes `canShowAd` pass without any
     * time checks.
     */
    private static boolean timingOverride = false;
    /**
     * Cleared after it fires on close, or when a load fails, so it runs at most once.
     */
    private AppOpenAdManager.OnDismissListener callback;

    public AppOpenAdManager() {
    }

    public static synchronized AppOpenAdManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        // Recomputed on every call so it tracks purchases and config changes; the checks
        // short-circuit, so `canShowAd` and its possible time reset run only when the earlier
        // checks pass.
        instance.enabled = !StepUtils.hasRemovedAds(ctx)
                && isConfigEnabled(ctx)
                && FeatureFlags.isStepTrackerEnabled(ctx)
                && canShowAd(ctx)
                && PelraTia.AdTimer.isIntervalPassed(ctx);
        return instance;
    }

    public static boolean isIntervalElapsed(Context ctx) {
        long ts = PelraTia.getLastShownTime(ctx, null);
        // 300,000 ms is 5 minutes; the absolute value also rejects a stored time less than 5
        // minutes in the future.
        return Math.abs(System.currentTimeMillis() - ts) > 300000L;
    }

    private static boolean isConfigEnabled(Context ctx) {
        return AdConfig.UserKeys.getConfig(ctx).isEnabled();
    }

    public static void enableTimingOverride(Context ctx) {
        if (Constants.isDebug && FeatureFlags.isBatteryOptimizeEnabled(ctx)) {
            timingOverride = true;
        }
    }

    /**
     * Requires `isExpired`, more than the config interval since the daily full-ad show time, and
     * both 5-minute checks. For example, with an interval of 3,600,000, a last show at 1,000,000
     * and now at 5,000,000, the interval test passes because 5,000,000 > 4,600,000.
     */
    private static boolean canShowAd(Context ctx) {
        if (Constants.isDebug && timingOverride) return true;

        boolean expired = isExpired(ctx);
        if (!expired) return false;

        long interval = AdConfig.UserKeys.getConfig(ctx).getIntervalMillis();
        long lastShow = StepUtils.getDailyFullAdLastShowMillis(ctx);
        long now = System.currentTimeMillis();

        // A stored time in the future is treated as invalid and reset to now
        if (lastShow > now + interval) {
            // For example, with an interval of 3,600,000, a stored time of now+4,000,000 becomes
            // now, so this call fails the interval test.
            StepUtils.setDailyFullAdLastShowTime(ctx, now);
            lastShow = now;
        }

        boolean intervalOk = isIntervalElapsed(ctx);
        boolean stepOk = isLastShownExpired(ctx);

        return (now > lastShow + interval) && intervalOk && stepOk;
    }

    public static boolean isLastShownExpired(Context ctx) {
        long lastShow = StepUtils.getLastShowMills(ctx);
        return Math.abs(System.currentTimeMillis() - lastShow) > 300000L;
    }

    @Override
    public AdList createAdRequest(final Context ctx) {
        AdList list = new AdList(new AdListener() {
            @Override
            public void onAdClosed(Context ctx) {
                // The stored load time is 0 after a close and the current time after a load.
                StepUtils.setLastLoadTime(ctx, 0L, StringDecoder.decode("", ""));
                if (AppOpenAdManager.this.callback != null) {
                    AppOpenAdManager.this.callback.onClosed();
                    AppOpenAdManager.this.callback = null;
                }
                loaded = false;
            }

            @Override
            public void onAdClicked(Context ctx, AdInfo info) {
            }

            @Override
            public void onAdFailed(Token token) {
                loaded = false;
            }

            @Override
            public void onAdLoaded(Context ctx, AdInfo ad) {
                StepUtils.setLastLoadTime(ctx, System.currentTimeMillis(), StringDecoder.decode("", ""));
            }
        });

        // Only debug builds pass an explicit ad id; release builds pass null.
        String id = Constants.isDebug
                ? AdIdProvider.getAdId(StringDecoder.decode("", ""))
                : null;

        list.addAll(StringTable.buildCardsForSection(ctx, id, StepUtils.isNewUserForAd));
        return list;
    }

    public void reset() {
        // The next `getInstance` call creates a new manager and recomputes `enabled`.
        instance = null;
    }

    /** After a purchase: the switch is worked out again, and the loaded ad dropped once ads are removed. */
    public void refresh(Activity activity) {
        getInstance(activity);
        if (!enabled) {
            destroy(activity);
        }
    }

    public boolean isReady() {
        return this.enabled;
    }

    public void loadAd(final Activity act, AppOpenAdManager.OnDismissListener cb) {
        // The callback holds only the application context, weakly, so it does not keep the
        // activity alive.
        final WeakReference<Context> weakCtx =
                new WeakReference(act.getApplicationContext());

        this.callback = cb;

        super.loadAdWithListener(act, new AdLoader2.LoadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    Context ctx = weakCtx.get();
                    if (ctx != null) {
                        StepUtils.setDailyFullAdLastShowTime(ctx, System.currentTimeMillis());
                    }
                } else {
                    // After a failed load the dismiss callback is dropped, so it never fires for
                    // this request.
                    AppOpenAdManager.this.callback = null;
                }

            }
        });
    }

    public interface OnDismissListener {
        void onClosed();
    }
}
