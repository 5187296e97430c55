/*
 * Manages a single full-screen ad through one `SingleAdLoader` at a time, kept in a lazily created
 * shared instance. `loadAd` does several things in order: it stores the caller's `AdEventListener`
 * and releases an ad that was already displayed or loaded too long ago. It then picks a provider
 * list (`adType` 1 or 2) and starts a loader whose `AdListener` records the ad's source and load
 * time and forwards events. `canShowAd` keeps a loaded ad only while it is younger than an expiry
 * chosen by its source, and releases it otherwise. `showAd` shows the ad, and `onShowResult`
 * stores the show time that `shouldShowAd` later compares against `getCooldownMillis`.
 */
package steptracker.stepcounter.pedometer.ads;

import app.util.PelraTia;
import app.util.AdIdProvider;
import app.util.AppLogger;
import app.util.StepUtils;

import app.base.StringDecoder;

import app.config2.DateUtil;

import app.constants.Constants;
import app.constants.Prefs;

import app.pelratia.AdDisplayGate;

import app.strings.StringTable;

import ads3.SingleAdLoader;

import ads.model.AdInfo;
import ads.model.Token;

import app.adconfig.AdConfig;

import listener.AdListener;

import prefs.PrefsReader;

import app.compat.ApiLevelCheck;

import config.AdList;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.activity.SplashActivity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AdDisplayManager {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Set true after a successful show and back to false by `release`, by close and failure
     * events, and by `loadAd` when it drops a displayed ad.
     */
    public static boolean isShowing = false;
    private static AdDisplayManager instance;
    /**
     * Wall-clock time the current loader was started; `release` sets it to 0, and `loadAd` skips
     * the age check while it is 0.
     */
    public long lastLoadTime;
    /**
     * Source reported by the loaded ad; it stays empty until `onAdLoaded`, so both
     * `isAdTypeSplash` and `isAdTypeNative` are false before that.
     */
    protected String adSource = "";
    protected AdEventListener listener;
    private SingleAdLoader adLoader;
    /**
     * 0 when nothing is loading, 1 for the list chosen when `isReadyToShow` holds, 2 for the
     * alternate list; it selects the expiry config, the recorder in `onShowResult` and the log
     * label.
     */
    private int adType = 0;
    /**
     * Set when the ad finishes loading, not when it is shown; `canShowAd` measures the ad's age
     * from it, and 0 counts as expired.
     */
    private long lastShownTime;
    /**
     * Once true, `showAd` refuses to show again until `loadAd` releases the loader and clears this
     * flag.
     */
    private boolean adDisplayed = false;
    private boolean fromSplash = false;

    public AdDisplayManager() {
    }

    /**
     * A stored value of 0 or less falls back to 1,800,000 ms (30 minutes), the same value used
     * when there is no context.
     */
    private long getRefreshInterval(Context ctx) {
        if (ctx == null) return 30 * 60 * 1000L;
        int custom = PrefsReader.readInt(ctx, StringDecoder.decode("", ""), 1_800_000);
        return custom > 0 ? custom : 1_800_000L;
    }

    /**
     * Lazily created; after an ad closes, `clearInstanceIfSet` drops it, so the next call builds a
     * fresh manager with empty fields.
     */
    public static synchronized AdDisplayManager getInstance() {
        if (instance == null) {
            if (StepUtils.isNotRestricted())
                android.util.Log.d(TAG, StringDecoder.decode("", ""));
            instance = new AdDisplayManager();
        }
        return instance;
    }

    // Reads the stored show time, or stores the given one when it is not null
    public static long getStoredTime(Context ctx, Long value, boolean isFromSplash) {
        // A different suffix is appended depending on `isFromSplash`, so two separate show times
        // are kept.
        String key = StringDecoder.decode("", "") +
                (isFromSplash ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

        if (value == null) {
            return StepUtils.getOrSetLong(ctx, key, null, 0L);
        }
        return StepUtils.getOrSetLong(ctx, key, value, 0L);
    }

    private void clearInstanceIfSet() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Runs when the loader reports the show outcome; only a success marks the ad displayed and
     * records it, while the callback is told the outcome either way.
     */
    private void onShowResult(WeakReference<Activity> actRef,
                              ResultCallback cb,
                              boolean success) {

        Context ctx = actRef.get();

        if (success) {
            MainActivity.adShown = true;
            adDisplayed = true;
            isShowing = true;

            if (adType == 1) {
                if (fromSplash)
                    PelraTia.AdTimer.recordTime(ctx);
                else
                    PelraTia.recordShown(ctx);
            } else if (adType == 2) {
                AdDisplayGate.recordAdShown(ctx);
            }

            // Shows started from the splash screen are not stored here; the others store now in
            // the slot chosen by `adType == 1`, which is the slot `shouldShowAd(ctx, true)` reads
            // back.
            if (!fromSplash) {
                boolean isSplash = adType == 1;
                getStoredTime(ctx, System.currentTimeMillis(), isSplash);
            }
        }

        if (cb != null) cb.onResult(success);
    }

    /**
     * A show time from another calendar day always allows the ad. On the same day, the gap must
     * exceed the cooldown: with a cooldown of 300,000 ms, a last show at 10:00:00 and now at
     * 10:04:00, the gap is 240,000 ms, so the result is false.
     */
    public static boolean shouldShowAd(Context ctx, boolean isFromSplash) {
        if (ctx == null) return false;

        long now = System.currentTimeMillis();
        long last = getStoredTime(ctx, null, isFromSplash);

        int cooldown = getCooldownMillis(ctx);

        boolean can;

        if (!DateUtil.isSameDay(now, last)) {
            can = true;
        } else {
            // The absolute value makes a stored time in the future count by its distance from now,
            // too.
            can = Math.abs(System.currentTimeMillis() - last) > cooldown;
        }

        if (StepUtils.isNotRestricted()) {
            String a = StringDecoder.decode("", "");
            String b = isFromSplash ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
            String c = StringDecoder.decode("", "");
            String d = StringDecoder.decode("", "");
            String e = StringDecoder.decode("", "");
            String f = StringDecoder.decode("", "");
            AppLogger.getInstance().d(TAG, a + b + c + cooldown + d + last + e + (now - last) + f + can);
        }

        return can;
    }

    public static int getCooldownMillis(Context ctx) {
        // In non-release builds this debug switch gives a cooldown of 0, so any nonzero gap
        // passes.
        if (!ApiLevelCheck.isReleaseBuild() && DebugAddStepActivity.noAdCooldown)
            return 0;

        if (ctx == null) return 300_000;
        // A stored value of 0 or less falls back to the 300,000 ms (5 minute) default.
        int custom = PrefsReader.readInt(ctx, StringDecoder.decode("", ""), 300_000);
        return custom > 0 ? custom : 300_000;
    }

    private void log(String msg) {
        AppLogger.getInstance().d(TAG, msg);
    }

    public void release(Activity activity) {
        // Without a loader, nothing is reset, including `adSource`, `adType` and `fromSplash`.
        if (adLoader == null) return;
        try {
            if (StepUtils.isNotRestricted()) {
                log(StringDecoder.decode("", "") + adSource);
            }

            adSource = "";
            adType = 0;

            // The loader itself is released only when an activity is given, but the fields below
            // are cleared either way.
            if (activity != null) {
                adLoader.release(activity);
            }

            lastLoadTime = 0;
            adLoader = null;
            fromSplash = false;
            isShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** After a purchase: once the ads were removed, the loaded ad is dropped. */
    public void refresh(Activity activity) {
        if (StepUtils.hasRemovedAds(activity)) {
            release(activity);
            clearListener();
        }
    }

    public void clearListener() {
        // Dropping the listener means later load, close and failure events reach no caller.
        if (listener != null) listener = null;
    }

    /**
     * Log label built from `adType`, with type 1 further split by whether the load started from
     * the splash screen.
     */
    public String getAdLogName() {
        if (adType == 1) {
            return fromSplash
                    ? StringDecoder.decode("", "")
                    : StringDecoder.decode("", "");
        }
        if (adType == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    public boolean canShowAd(final Activity activity) {
        final Reference<Activity> actRef = new java.lang.ref.WeakReference<Activity>(activity);
        // A missing loader or one whose ad is not ready always answers false, without releasing
        // anything.
        if (adLoader == null || !adLoader.isReady()) return false;
        String label = getAdLogName();

        // For this source the default expiry is 30 minutes. Outside the splash flow, the primary
        // config's short expiry replaces it. For example, an ad loaded at t with an interval of
        // 1,800,000 ms is still usable at t+1,000,000.
        if (isAdTypeSplash()) {
            long interval = 1_800_000;
            if (actRef.get() != null && !fromSplash) {
                interval = AdConfig.UserKeys.getPrimaryConfig((Context) actRef.get()).getShortExpiryMillis();
            }

            long now = System.currentTimeMillis();
            boolean expired = lastShownTime == 0 || now > lastShownTime + interval;

            if (StepUtils.isNotRestricted()) {
                log(label + StringDecoder.decode("", "") + lastShownTime + StringDecoder.decode("", "") + (now - lastShownTime));
            }

            if (!expired) {
                if (StepUtils.isNotRestricted())
                    log(label + StringDecoder.decode("", ""));
                return true;
            } else {
                if (StepUtils.isNotRestricted())
                    log(label + StringDecoder.decode("", ""));
                // A stale ad is released here, so a later `loadAd` call can start a new loader.
                release(actRef.get());
            }
        } else if (isAdTypeNative()) {
            // For this source the default expiry is 6 hours (21,600,000 ms). It is replaced by the
            // primary config's long expiry when `adType` is 1, or the secondary config's expiry
            // when `adType` is 2.
            long interval = 6 * 60 * 60 * 1000L;
            if (actRef.get() != null) {
                if (adType == 1) {
                    interval = AdConfig.UserKeys.getPrimaryConfig((Context) actRef.get()).getLongExpiryMillis();
                } else if (adType == 2) {
                    interval = AdConfig.UserKeys.getSecondaryConfig((Context) actRef.get()).getExpiryMillis();
                }
            }

            long now = System.currentTimeMillis();
            boolean expired = lastShownTime == 0 || now > lastShownTime + interval;

            if (StepUtils.isNotRestricted()) {
                log(label + StringDecoder.decode("", "") + lastShownTime + StringDecoder.decode("", "") + (now - lastShownTime));
            }

            if (!expired) {
                if (StepUtils.isNotRestricted())
                    log(label + StringDecoder.decode("", "") + interval);
                return true;
            } else {
                if (StepUtils.isNotRestricted())
                    log(label + StringDecoder.decode("", "") + interval);
                release(actRef.get());
            }
        }
        // Also reached when the source matches neither type, for example before the ad has loaded.
        return false;
    }

    public boolean isAdTypeSplash() {
        return TextUtils.equals(adSource, StringDecoder.decode("", ""));
    }

    public boolean isAdTypeNative() {
        return TextUtils.equals(adSource, StringDecoder.decode("", ""));
    }

    public boolean tryShowType1(Activity act) {
        return adType == 1 && canShowAd(act);
    }

    public boolean tryShowType2(Activity act) {
        return adType == 2 && canShowAd(act);
    }

    /**
     * Loading from the splash screen, or `PelraTia.isSubscribedAlias` returning true, selects the
     * primary provider list in `loadAd`.
     */
    public boolean isReadyToShow(Context ctx) {
        return fromSplash || PelraTia.isSubscribedAlias(ctx);
    }

    public synchronized void loadAd(final Activity activity, final AdEventListener callback) {
        // The listener is replaced first, so even the ads-removed case and a load already in
        // progress report to the newest caller.
        listener = callback;
        if (StepUtils.hasRemovedAds(activity)) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        // A displayed ad is not shown twice; releasing it here lets the steps below load a new
        // one.
        if (adDisplayed) {
            release(activity);
            adDisplayed = false;
            isShowing = false;
        }

        // A loaded ad that is still fresh is reported ready at once, without a new request.
        if (canShowAd(activity)) {
            if (listener != null) listener.onAdReady();
            return;
        }

        // A loader older than the refresh interval, whether still loading or loaded, is dropped so
        // a new one starts.
        if (lastLoadTime != 0 && System.currentTimeMillis() - lastLoadTime > getRefreshInterval(activity)) {
            release(activity);
        }

        // A loader still in progress is left to finish; its events reach the listener stored
        // above.
        if (adLoader != null) return;

        fromSplash = SplashActivity.activityRef != null && SplashActivity.activityRef.get() != null;
        if (StepUtils.isNotRestricted())
            android.util.Log.e(TAG, StringDecoder.decode("", "") + fromSplash);

        // A weak reference, so the pending listener does not keep the activity alive.
        Reference<Activity> activityRef = new WeakReference<Activity>(activity);
        AdList adList = new AdList();
        adList.setListener(new AdListener() {
            @Override
            public void onAdClosed(Context ctx) {
                if (StepUtils.isNotRestricted()) {
                    log(AdDisplayManager.this.getAdLogName() + StringDecoder.decode("", ""));
                }

                if (listener != null) listener.onAdClosed();

                if (activityRef != null && activityRef.get() != null) {
                    AdDisplayManager.this.release(activityRef.get());
                }

                // The shared instance is dropped after each close, so the next `getInstance` call
                // starts with a fresh manager.
                AdDisplayManager.this.clearInstanceIfSet();
                AdDisplayManager.isShowing = false;
            }

            @Override
            public void onAdFailed(Token token) {
                if (StepUtils.isNotRestricted()) {
                    log(AdDisplayManager.this.getAdLogName() + StringDecoder.decode("", "") + token.toString());
                }

                if (activityRef != null && activityRef.get() != null) {
                    AdDisplayManager.this.release(activityRef.get());
                }

                if (listener != null) listener.onAdFailed();

                AdDisplayManager.isShowing = false;
            }

            @Override
            public void onAdLoaded(Context ctx, AdInfo info) {
                if (StepUtils.isNotRestricted()) {
                    log(AdDisplayManager.this.getAdLogName() + StringDecoder.decode("", "") + info);
                }

                AdDisplayManager.this.adSource = info.getSource();

                if (StepUtils.isNotRestricted()) {
                    android.util.Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdDisplayManager.this.adSource + StringDecoder.decode("", "") + info.getId());
                }

                // Marks the load time that `canShowAd` measures freshness from.
                AdDisplayManager.this.lastShownTime = System.currentTimeMillis();

                if (listener != null) listener.onAdReady();
            }

            @Override
            public void onAdClicked(Context ctx, AdInfo adInfo) {
            }
        });

        // If neither branch applies, `adType` keeps its previous value and the loader starts with
        // an empty list.
        if (this.isReadyToShow(activity)) {
            this.adType = 1;
            if (this.fromSplash) {
                if (StepUtils.isNotRestricted()) {
                    String id = null;
                    // In non-restricted mode, a provider id stored in `Prefs` is passed in when it
                    // is not empty.
                    String r = Prefs.companion.getString(activity, StringDecoder.decode("", ""), "");
                    if (!TextUtils.isEmpty(r)) id = r;
                    android.util.Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + id);
                    adList.addAll(StringTable.loadProviders(activity, id));
                } else {
                    adList.addAll(StringTable.loadProviders(activity, null));
                }
            } else {
                String alias = null;
                if (Constants.isDebug) {
                    alias = AdIdProvider.getAdId(StringDecoder.decode("", ""));
                }
                boolean preload = StepUtils.isNewUserForAd;
                adList.addAll(StringTable.loadProvidersWithFlag(activity, alias, preload));
            }
            if (StepUtils.isNotRestricted()) {
                AppLogger.getInstance().d(TAG, this.getAdLogName() + StringDecoder.decode("", ""));
            }
        } else if (AdDisplayGate.isDisabledByConfig(activity)) {
            this.adType = 2;

            String altId = null;
            if (Constants.isDebug) {
                altId = AdIdProvider.getAdId(StringDecoder.decode("", ""));
            }
            adList.addAll(StringTable.loadAltProviders(activity, altId));
            if (StepUtils.isNotRestricted()) {
                AppLogger.getInstance().d(TAG, this.getAdLogName() + StringDecoder.decode("", ""));
            }
        }

        // From here on `adLoader` is non-null, so later `loadAd` calls return early until
        // `release` clears it.
        this.lastLoadTime = System.currentTimeMillis();
        this.adLoader = new SingleAdLoader();
        this.adLoader.showAd(activity, adList, true);
    }

    public void show(final Activity act, final int type) {
        showAd(act, type, null);
    }

    /**
     * Type 0 accepts any source, 1 requires the splash source and 2 the native one; the check is
     * against `adSource`, not `adType`. Every refusal path calls back with false.
     */
    public void showAd(final Activity act, final int type, final ResultCallback cb) {
        if (StepUtils.hasRemovedAds(act)) {
            if (cb != null) cb.onResult(false);
            return;
        }

        boolean ok = false;
        if (type != 0) {
            if (type == 1) ok = isAdTypeSplash();
            else if (type == 2) ok = isAdTypeNative();
        } else {
            ok = true;
        }

        final WeakReference<Activity> actRef =
                new WeakReference<Activity>(act);

        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().d(
                    TAG,
                    StringDecoder.decode("", "")
                            + adDisplayed
                            + StringDecoder.decode("", "")
                            + type
                            + StringDecoder.decode("", "")
                            + ok
            );
        }

        // `canShowAd` is evaluated last and may release a stale ad as a side effect.
        boolean canDisplay = !adDisplayed
                && adLoader != null
                && actRef.get() != null
                && canShowAd(act);

        if (canDisplay && ok) {
            adLoader.showAdWithListener(
                    actRef.get(),
                    success -> onShowResult(actRef, cb, success)
            );
        } else {
            if (cb != null) cb.onResult(false);
        }
    }

    /**
     * Receives the outcome of a single `showAd` call, including false for every refusal.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Receives the load and close events of the ad requested by the most recent `loadAd` call.
     */
    public interface AdEventListener {
        void onAdReady();

        void onAdFailed();

        void onAdClosed();
    }
}
