/*
 * Keeps one shared banner ad per process. loadBanner stores the current activity and container
 * through weak references, builds a placement list and starts a new WaterfallAdLoader. The AdList
 * listener's onAdLoaded then moves the loaded view into the container through showAd. Each started
 * loader is logged as a BannerAdEntry; bindAdToActivity keeps one entry per activity instance, and
 * destroyAdsForActivity or release frees them. The failed and showing flags decide whether a new
 * load may start, while the lifecycle hooks pause or resume refresh and record which screen was
 * last paused.
 */
package steptracker.stepcounter.pedometer.ads;

import app.util.StepUtils;
import app.util.LocaleUtils;
import app.util.AppLogger;
import app.util.AdIdProvider;
import app.base.StringDecoder;
import app.config2.FeatureFlags;
import app.constants.Constants;
import app.popup.RecyclerPopup;
import app.strings.StringTable;

import ads3.WaterfallAdLoader;
import adlistener.AdListener2;
import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.NamedBundle;
import ads.model.Token;
import config.AdList;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.SplashActivity;

public class BannerAdManager {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Created lazily by getInstance; release sets it back to null, so the next getInstance call
     * builds a fresh manager with empty state.
     */
    private static BannerAdManager instance;

    /**
     * Built once on the first load that passes the gate in loadBanner, with the listener that
     * drives display. Each later load clears and refills it; release detaches the listener and
     * drops it.
     */
    private AdList adList;

    /**
     * History of every loader started by loadBanner, in start order. Entries are matched to
     * activities by simple class name plus hashCode, and the shown flag marks entries that
     * bindAdToActivity has tied to a displayed banner.
     */
    private List<BannerAdEntry> entries = new ArrayList<>();

    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    private WeakReference<View> adViewRef;

    /**
     * The most recently started loader. showAd attaches or resumes it, and the lifecycle hooks
     * pause or resume it.
     */
    private WaterfallAdLoader banner;

    /**
     * Set when an ad is clicked and cleared after a new load starts; while true, loadBanner starts
     * a new load even if another load is in flight.
     */
    public boolean failed;
    /**
     * True from the start of a load until it fails, its view is shown, or reset is called;
     * loadBanner starts no second load while it is true.
     */
    private boolean showing;

    private String activityName;

    /**
     * Set by onActivityResumed and cleared by onActivityPaused; onAdLoaded compares it and
     * pausedActivityName with the current activity before displaying a loaded view.
     */
    private boolean paused = false;
    private String pausedActivityName = "";
    /**
     * Counts loads while alternating ids is on; its parity picks which of the two slot ids is
     * used.
     */
    private int toggleCount = 0;
    private int placementCount = 0;

    private void applyPlacementSettings(
            Activity activity,
            ArrayList<Descriptor> placements
    ) {
        // A null or empty list, or a missing activity, leaves the placements untouched.
        if (placements == null || placements.size() <= 0 || activity == null) return;

        for (Descriptor placement : placements) {
            if (placement == null) continue;

            NamedBundle settings = placement.getPayload();
            if (settings == null || settings.getBundle() == null) continue;

            // Each placement's bundle gets the same key, set to 0 for a right-to-left layout and 1
            // otherwise.
            if (LocaleUtils.isRtlLayout(activity)) {
                settings.getBundle().putInt(
                        StringDecoder.decode("", ""),
                        0
                );
            } else {
                settings.getBundle().putInt(
                        StringDecoder.decode("", ""),
                        1
                );
            }
        }
    }

    private void clearContainerRef() {
        if (containerRef != null) {
            containerRef = null;
        }
    }

    private void clearAdViewRef() {
        if (adViewRef != null) {
            adViewRef = null;
        }
    }

    private void destroyAds(Activity activity) {
        // Releases every recorded loader against the given activity and empties the history; a
        // failure is only printed.
        if (entries == null || entries.size() <= 0) return;
        try {
            for (BannerAdEntry info : entries) {
                info.banner.release(activity);

                info.banner = null;
                info.activityName = null;
            }
            entries.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void removeAdViews() {
        if (containerRef != null) {
            ViewGroup container = containerRef.get();
            if (container != null) container.removeAllViews();
        }
    }

    /**
     * Shows the pending loaded view in the stored container. It returns false without showing when
     * the current activity is MainActivity and StepUtils.isProfileSet is true, or when the
     * container or the loaded view has been collected.
     */
    public boolean showAd() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            if (activity instanceof MainActivity && StepUtils.isProfileSet(activity)) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return false;
            }
        }
        if (hasContainer() && adViewRef != null && adViewRef.get() != null && containerRef != null) {
            ViewGroup container = containerRef.get();
            if (container != null) {
                container.removeAllViews();
                View adView = adViewRef.get();
                if (adView != null) {
                    // A view can have only one parent, so the view is detached from any earlier
                    // parent before it is added here.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    container.addView(adView);

                    StepUtils.showNewUserBanner(adView.getContext().getApplicationContext());

                    // Refresh is handed to a BannerAdLayout container, while other containers
                    // simply resume the loader. This only happens when the activity is an
                    // AdBaseActivity that is not finishing.
                    if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof AdBaseActivity) {
                        AdBaseActivity baseActivity = (AdBaseActivity) activityRef.get();
                        if (!baseActivity.isFinishing()) {
                            baseActivity.onBackgroundReady();
                            if (container instanceof BannerAdLayout) {
                                ((BannerAdLayout) container).attachBanner(banner);
                            } else if (banner != null) {
                                banner.resume();
                            }
                        }
                    }

                    RecyclerPopup.cacheHeight(container);
                }
            }
            // The pending view is dropped once it has been placed, so a later showAd call does
            // nothing until onAdLoaded stores a new view; the method still returns true here.
            clearAdViewRef();
            showing = false;
            return true;
        }
        return false;
    }

    public void reshowAd() {
        showAd();
    }

    public boolean tryShowAd() {
        return showAd();
    }

    /**
     * Tears the manager down: it releases all recorded loaders, detaches and clears the ad list,
     * and drops the references and the singleton itself.
     */
    public void release(Activity activity) {
        destroyAds(activity);

        if (adList != null) {
            adList.setListener(null);
            adList.clear();
            adList = null;
        }

        clearAdViewRef();
        clearContainerRef();

        if (activityRef != null) activityRef = null;
        if (instance != null) instance = null;
    }

    /** Lets the next screen ask for a banner again. */
    public void reset() {
        failed = false;
        showing = false;
    }

    /** After a purchase: once the ads were removed, the banner is taken off and released. */
    public void refresh(Activity activity) {
        if (StepUtils.hasRemovedAds(activity)) {
            removeAdViews();
            release(activity);
        }
    }

    /**
     * Frees only entries already marked shown whose hash matches this activity; entries still
     * waiting for display are kept.
     */
    public void destroyAdsForActivity(Activity activity) {
        if (entries != null && entries.size() > 0 && activity != null) {
            int activityHash = activity.hashCode();
            List<BannerAdEntry> list = new ArrayList<>();
            for (BannerAdEntry entry : entries) {
                if (entry.shown && activityHash == entry.activityHash)
                    list.add(entry);
            }
            if (list.size() > 0) {
                entries.removeAll(list);
                try {
                    for (BannerAdEntry entry : list) {
                        entry.banner.release(activity);
                        entry.activityName = null;
                        entry.banner = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.clear();
            }
        }
    }

    /**
     * Walks the history newest first so that the latest entry of this activity instance is the one
     * kept. For example, with [A#1 old, B#2, A#1 new], A#1 new becomes count 1 and gets the
     * current banner. Its previous loader is released first if it was a different one. B#2 is left
     * as is unless it holds the current banner, and A#1 old reaches count 2 and is removed and
     * released.
     */
    public void bindAdToActivity(Activity activity) {
        if (entries != null && entries.size() > 0 && activity != null) {
            String activityName = activity.getClass().getSimpleName();
            int activityHash = activity.hashCode();
            List<BannerAdEntry> list = new ArrayList<>();
            BannerAdEntry tmpEntry;
            int count = 0;
            for (int i = entries.size() - 1; i >= 0; i--) {
                tmpEntry = entries.get(i);
                if (activityName.equals(tmpEntry.activityName) && activityHash == tmpEntry.activityHash) {
                    count++;
                    if (1 == count) {
                        tmpEntry.activityName = activityName;
                        if (tmpEntry.banner != banner) {
                            tmpEntry.banner.release(activity);
                            tmpEntry.banner = null;
                        }
                        tmpEntry.banner = banner;
                        tmpEntry.activityHash = activityHash;
                        tmpEntry.shown = true;
                    }
                    if (count > 1) {
                        list.add(tmpEntry);
                    }
                } else if (banner == tmpEntry.banner) {
                    tmpEntry.activityName = activityName;
                    tmpEntry.activityHash = activityHash;
                    tmpEntry.shown = true;
                }
            }

            if (list.size() > 0) {
                entries.removeAll(list);
                try {
                    for (BannerAdEntry info : list) {
                        info.banner.release(activity);

                        info.activityName = null;
                        info.banner = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.clear();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean hasContainer() {
        return containerRef != null && containerRef.get() != null;
    }

    /**
     * True only while a load is in flight and no click has marked it failed.
     */
    public boolean canShowAd() {
        return !failed && isShowing();
    }

    public boolean loadBanner(Activity activity, ViewGroup container) {
        // A new weak reference replaces the old one only when a different container or activity is
        // passed, so repeated calls for the same screen keep the existing references.
        if (containerRef == null || containerRef.get() != container) {
            if (containerRef != null) containerRef = null;
            containerRef = new WeakReference<>(container);
        }

        if (activityRef == null || activityRef.get() != activity) {
            if (activityRef != null) activityRef = null;
            activityRef = new WeakReference<>(activity);
        }

        // A load starts when the last ad was clicked, or when no load is in flight and ads have
        // not been removed.
        if (failed || (!isShowing() && !StepUtils.hasRemovedAds(activity))) {
            showing = true;

            if (adList == null) {
                adList = new AdList(new AdListener2() {
                    @Override
                    public void onAdLoadFailed(Token error) {
                        // Clears showing so that a later loadBanner may retry, except when the
                        // error text contains a specific marker; in that case the in-flight state
                        // stays set.
                        if (!(error != null && !TextUtils.isEmpty(error.toString()) && error.toString().contains(StringDecoder.decode("", "")))) {
                            showing = false;
                        }
                    }

                    @Override
                    public void onAdShown() {
                        if (StepUtils.isNotRestricted()) {
                            AppLogger.getInstance().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        }
                        // Falls back to the application context when the activity has been
                        // collected or forgotten.
                        Context context = activityRef != null && activityRef.get() != null ? activityRef.get() : null;
                        if (context == null) {
                            context = MyApp.getAppContext();
                        }
                        if (StepUtils.isNotRestricted()) {
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        }
                        StepUtils.showNewUserBanner(context);
                    }

                    @Override
                    public void onAdClicked(Context context, AdInfo ad) {
                        // A click marks the banner failed, so the next loadBanner starts a fresh
                        // load.
                        showing = false;
                        failed = true;
                    }

                    @Override
                    public void onAdLoaded(Context context, View adView, AdInfo ad) {
                        // The view is kept weakly until showAd moves it into a container.
                        adViewRef = new WeakReference<>(adView);

                        // On the splash screen, the container and activity references are dropped,
                        // so the view is not shown there and waits in adViewRef for a later
                        // showAd.
                        if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof SplashActivity) {
                            if (containerRef != null) containerRef = null;
                            if (activityRef != null) activityRef = null;
                        } else if (activityRef != null && activityRef.get() != null && !StepUtils.hasRemovedAds(activityRef.get()) && activityRef != null) {
                            final Activity activity = activityRef.get();
                            if (activity != null) {
                                activityName = activity.getClass().getSimpleName();
                            }
                            AppLogger.getInstance().d(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                                    + paused + StringDecoder.decode("", "")
                                    + ad.getSource() + StringDecoder.decode("", "")
                                    + ad.getUnitId());
                            // The view is shown when nothing is paused, when the paused screen
                            // differs from the loading one, or when one particular screen name
                            // matches while MainActivity allows banner refresh. In every case a
                            // live container is also required.
                            if ((!paused || !pausedActivityName.equals(activityName)
                                    || (activityName.equals(StringDecoder.decode("", "")) && MainActivity.bannerRefreshAllowed))
                                    && containerRef != null && containerRef.get() != null) {
                                reshowAd();
                                bindAdToActivity(activity);

                                showing = false;
                            }
                        }
                    }
                });
            }

            String slot = null;
            if (Constants.useCustomBannerId) {
                slot = AdIdProvider.getAdId(StringDecoder.decode("", ""));

                // Each load raises toggleCount and picks by parity: count 1 is odd and selects the
                // second id, count 2 selects the first.
                if (Constants.alternateBannerIds) {
                    toggleCount++;
                    slot = toggleCount % 2 == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
                }
            }

            if (adList.size() > 0) {
                adList.clear();
            }

            // The maximum size comes from a resource integer and is passed to the placement
            // builders.
            int maxSize = activity.getResources().getInteger(R.integer.banner_ad_max_size);

            ArrayList<Descriptor> placements;
            // When the flag is on, the builder depends on whether the app is active; otherwise the
            // feed builder is used with the stored new-user flag.
            if (FeatureFlags.isNewUserBannerNewFirst(activity.getApplicationContext())) {
                if (StepUtils.isAppActive) {
                    if (StepUtils.isNotRestricted()) {
                        Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    placements = StringTable.buildCardsForLayout(activity, R.layout.layout_banner_ad, slot, maxSize);
                } else {
                    if (StepUtils.isNotRestricted()) {
                        Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    placements = StringTable.buildFeed(activity, R.layout.layout_banner_ad, slot, maxSize, false);
                }
            } else {
                placements = StringTable.buildFeed(activity, R.layout.layout_banner_ad, slot, maxSize, StepUtils.isNewUserForAd);
                if (StepUtils.isNotRestricted()) {
                    Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }

            applyPlacementSettings(activity, placements);
            adList.addAll(placements);
            // A new loader is started on every load; earlier loaders stay in entries until they
            // are bound, destroyed or released.
            banner = new WaterfallAdLoader();
            banner.loadAdCapped(activityRef.get(), adList, true);
            failed = false;
            // Records the new loader against this activity so bindAdToActivity and
            // destroyAdsForActivity can find it later.
            BannerAdEntry history = new BannerAdEntry();
            history.banner = banner;
            history.activityName = activity.getClass().getSimpleName();
            history.activityHash = activity.hashCode();
            entries.add(history);
            return true;
        } else {
            return false;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        // Frees shown entries of the destroyed activity first. The stored references are then
        // dropped only when this activity is the current one, so another screen's state stays in
        // place.
        destroyAdsForActivity(activity);
        if (activityRef != null && activityRef.get() != null && activityRef.get() == activity) {
            if (StepUtils.isNotRestricted()) {
                Log.e(TAG, StringDecoder.decode("", ""));
            }
            activityRef.clear();
            activityRef = null;
            if (containerRef != null && containerRef.get() != null) {
                containerRef = null;
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        // Does nothing before the first load or without a live container. Otherwise it records the
        // paused state and this screen's name, which onAdLoaded checks.
        if (activity != null && banner != null) {
            if (hasContainer()) {
                ViewGroup container = containerRef.get();
                if (container instanceof BannerAdLayout) {
                    if (activityRef != null && activityRef.get() == activity) {
                        ((BannerAdLayout) container).setPageResumed(false);
                    }
                } else {
                    banner.pause();
                }
                paused = true;
                pausedActivityName = activity.getClass().getSimpleName();
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        // Cleared even when no banner or container exists.
        paused = false;
        if (activity != null && banner != null) {
            if (hasContainer()) {
                ViewGroup container = containerRef.get();
                if (container instanceof BannerAdLayout) {
                    if (activityRef != null && activityRef.get() == activity) {
                        ((BannerAdLayout) container).setRefreshPaused(false);
                    }
                } else {
                    banner.resume();
                }
            }
        }
    }

    public void onActivityStopped() {
        // A BannerAdLayout container only has its refresh paused, while other containers pause the
        // loader itself.
        ViewGroup container = containerRef != null ? containerRef.get() : null;
        if (container instanceof BannerAdLayout) {
            ((BannerAdLayout) container).setRefreshPaused(true);
        } else if (banner != null && container != null) {
            banner.pause();
        }
    }
}
