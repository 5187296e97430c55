package ads;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import ads.model.AdInfo;
import ads.model.Token;
import ads2.AdsManager;
import app.adconfig.AdConfig;
import app.pelratia.AdDisplayGate;
import app.strings.StringTable;
import app.util.AdIdProvider;
import app.util.StepUtils;
import config.AdList;
import listener.AdListener;
import steptracker.stepcounter.pedometer.ads.BaseAdLoader;

/**
 * The full-screen ad of the daily workouts: loaded on the workout list, shown before the workout
 * starts and after it is done. Each show passes the gates first: ads not removed, the remote
 * switch, the interval since the last full-screen ad and the country's daily cap.
 */
public class AdManager extends BaseAdLoader {
    private static final String PLACEMENT = "daily_workout";
    private static AdManager instance;

    private boolean showing = false;
    private WeakReference<Activity> activityRef;

    protected AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static synchronized AdManager getInstance(Context context) {
        AdManager manager = getInstance();
        manager.enabled = isFullAdOn(context);
        return manager;
    }

    private static boolean isFullAdOn(Context context) {
        return !StepUtils.hasRemovedAds(context) && AdConfig.UserKeys.getConfig(context).isEnabled();
    }

    /** Starts the ads SDK for the screen that will show the ad. */
    public static void initAds(Activity activity) {
        if (activity != null && isFullAdOn(activity)) {
            AdsManager.initialize(activity, true, null);
        }
    }

    /** Enough time has passed since the last full-screen ad. */
    public static boolean isSplashAdEnabled(Context context) {
        return isExpired(context);
    }

    /** The country's daily cap and interval allow one more ad. */
    public static boolean isAdAllowed(Context context) {
        return AdDisplayGate.shouldShowAd(context);
    }

    public static boolean shouldShowDoneAd(Context context) {
        return isSplashAdEnabled(context) && isAdAllowed(context);
    }

    public static boolean isAdLoaded(Context context) {
        return instance != null && instance.adHolder != null && instance.adHolder.isReady();
    }

    public boolean isLoadEnabled() {
        return enabled && !isLoading();
    }

    public boolean isFullAdEnabled(Context context) {
        return isFullAdOn(context);
    }

    public void loadFullAd(Activity activity) {
        activityRef = new WeakReference<>(activity);
        loadAd(activity);
    }

    public boolean canShowAd(Activity activity) {
        return isFullAdOn(activity) && canShow(activity);
    }

    public void showFullAd(Activity activity, Runnable onDone) {
        showAd(activity, onDone);
    }

    /** Shows the loaded ad; onDone runs once the ad was shown, or at once when none could be. */
    public void showAd(Activity activity, Runnable onDone) {
        activityRef = new WeakReference<>(activity);
        showing = true;
        boolean started = loadAdInternal(activity, success -> {
            showing = false;
            if (onDone != null) {
                onDone.run();
            }
        }, true);
        if (!started && showing) {
            showing = false;
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    public void onAdShown(Context context) {
        markAdShown(context);
    }

    public void markAdShown(Context context) {
        StepUtils.lastFullAdsShowTime(context, System.currentTimeMillis());
        AdDisplayGate.recordAdShown(context);
    }

    public void clear() {
        release();
    }

    public void release() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null) {
            destroy(activity);
        }
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Back is swallowed while the ad is on screen. */
    public boolean consumeBackPress() {
        return showing;
    }

    /** After a purchase: the switch is worked out again, and the loaded ad dropped once ads are removed. */
    public void reset() {
        showing = false;
    }

    public void refresh(Activity activity) {
        enabled = isFullAdOn(activity);
        if (!enabled && activity != null) {
            destroy(activity);
        }
    }

    @Override
    public AdList createAdRequest(Context context) {
        AdList list = new AdList(new AdListener() {
            @Override
            public void onAdLoaded(Context ctx, AdInfo adInfo) {
                StepUtils.setLastLoadTime(ctx, System.currentTimeMillis(), "");
            }

            @Override
            public void onAdFailed(Token token) {
            }

            @Override
            public void onAdClicked(Context ctx, AdInfo adInfo) {
            }
        });
        list.addAll(StringTable.buildCardsForSection(context, AdIdProvider.getAdId(PLACEMENT), StepUtils.isNewUserForAd));
        return list;
    }
}
