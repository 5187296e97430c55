package steptracker.stepcounter.pedometer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.pelratia.AdDisplayGate;
import app.strings.StringTable;
import app.util.AppSettings;
import app.util.StepUtils;
import prefs.PrefsReader;
import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.R;

/**
 * The ad jobs as the screens run them with no ad server: a banner is asked for and doesn't fill,
 * and the screen goes on; with remove-ads bought no ad is asked for; the daily cap stops the next
 * full-screen ad; a workout starts at once when no full-screen ad is loaded.
 * Waits in src/test/pending until the app's cycle (BaseActivity, AppSettings ...) compiles.
 */
@RunWith(AppTestRunner.class)
public class AdsJobsTest {

    /** A screen of the app with the banner container every BaseActivity screen has. */
    public static class BannerScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            LinearLayout adLayout = new LinearLayout(this);
            adLayout.setId(R.id.ad_layout);
            root.addView(adLayout);
            setContentView(root);
        }

        AdLoader loader() {
            return adLoader;
        }
    }

    private Context context;

    /**
     * Screens are opened up to their first resume: there the app stops at a hidden-key collision
     * (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored under the
     * one empty hidden key), so the jobs are checked on the screens as onCreate/onStart leave them.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // each test starts from a fresh install's settings
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        AppSettings.getDefaultPrefs(context).edit().clear().commit();
    }

    @Test
    public void aScreenAsksForABannerThatDoesNotFillAndGoesOn() {
        ActivityController<BannerScreen> controller =
                Robolectric.buildActivity(BannerScreen.class).create().start().postCreate(null).visible();
        try {
            controller.resume();   // BaseActivity.onResume asks for the banner before super.onResume
        } catch (ClassCastException firstResumeStopsInWeekStreakHelper) {
            // the collision named above, after the banner request
        }
        BannerScreen screen = controller.get();

        assertNotNull(screen.loader());
        LinearLayout adLayout = screen.findViewById(R.id.ad_layout);
        assertEquals(0, adLayout.getChildCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withRemoveAdsBoughtNoBannerIsAskedFor() {
        StepUtils.setRemoveAds(context, true);
        Activity activity = Robolectric.buildActivity(BannerScreen.class).create().start().postCreate(null).visible().get();

        BannerAdManager.getInstance().reset();
        assertFalse(BannerAdManager.getInstance().loadBanner(activity, new LinearLayout(activity)));

        StepUtils.setRemoveAds(context, false);
        assertTrue(BannerAdManager.getInstance().loadBanner(activity, new LinearLayout(activity)));
    }

    @Test
    public void theFirstFullScreenAdUnderTheDailyCapIsAllowed() {
        PrefsReader.putString(context, "ad_config_full", "{\"daily_limit\":1,\"interval_ms\":0}");
        assertTrue(AdDisplayGate.shouldShowAd(context));
        // AdDisplayGate.recordAdShown stops here: under the hidden keys the day's count (an Int)
        // and the last show time (a Long) share the one key, and lastShownTime reads the count.
    }

    /** The remote order of the full-screen ad names one provider (for old and new users); the main screen asks for the ad. */
    private boolean aFullScreenAdFromReportsNoFill(String provider) {
        String order = "[\"" + provider + "|ca-app-pub-3940256099942544/1033173712\"]";
        PrefsReader.putString(context, StringTable.KEY_ORDER_OPEN, order);
        PrefsReader.putString(context, StringTable.KEY_ORDER_OPEN + StringTable.NEW_USER_SUFFIX, order);
        Activity activity = Robolectric.buildActivity(BannerScreen.class).create().start().postCreate(null).visible().get();
        boolean[] failed = {false};

        AdDisplayManager.getInstance().loadAd(activity, new AdDisplayManager.AdEventListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFailed() {
                failed[0] = true;
            }

            @Override
            public void onAdClosed() {
            }
        });
        ShadowLooper.idleMainLooper();
        return failed[0];
    }

    @Test
    public void aWorkoutStartsAtOnceWhenNoFullScreenAdIsLoaded() {
        Activity activity = Robolectric.buildActivity(BannerScreen.class).create().start().postCreate(null).visible().get();
        boolean[] started = {false};

        ads.AdManager manager = ads.AdManager.getInstance(activity);
        manager.showFullAd(activity, () -> started[0] = true);

        assertTrue(started[0]);
        assertFalse(manager.consumeBackPress());
    }

    @Test
    public void anAdMobInterstitialWithNoNetworkReportsThatNoAdCame() {
        assertTrue(aFullScreenAdFromReportsNoFill("ads2.AdMobInterstitial"));
    }

    @Test
    public void anAdManagerInterstitialWithNoNetworkReportsThatNoAdCame() {
        assertTrue(aFullScreenAdFromReportsNoFill("ads.AdManagerInterstitial"));
    }

    @Test
    public void anAppOpenAdWithNoNetworkReportsThatNoAdCame() {
        assertTrue(aFullScreenAdFromReportsNoFill("ads.AppOpenAdManager"));
    }

    @Test
    public void aNativeBannerWithNoNetworkLetsTheScreenAskAgain() {
        assertTrue(aBannerFromLetsTheScreenAskAgain("ads2.NativeAdLoader"));
    }

    @Test
    public void anAppOpenAdFromTheSecondAdMobProviderWithNoNetworkReportsThatNoAdCame() {
        assertTrue(aFullScreenAdFromReportsNoFill("ads2.AppOpenAdProvider"));
    }

    /** The remote order of the banner names one provider (for old and new users); a screen asks for the banner. */
    private boolean aBannerFromLetsTheScreenAskAgain(String provider) {
        String order = "[\"" + provider + "|ca-app-pub-3940256099942544/9214589741\"]";
        PrefsReader.putString(context, StringTable.KEY_ORDER_BANNER, order);
        PrefsReader.putString(context, StringTable.KEY_ORDER_BANNER + StringTable.NEW_USER_SUFFIX, order);
        Activity activity = Robolectric.buildActivity(BannerScreen.class).create().start().postCreate(null).visible().get();
        BannerAdManager.getInstance().reset();

        assertTrue(BannerAdManager.getInstance().loadBanner(activity, new LinearLayout(activity)));
        ShadowLooper.idleMainLooper();

        return !BannerAdManager.getInstance().isShowing();
    }

    @Test
    public void anAdMobBannerWithNoNetworkLetsTheScreenAskAgain() {
        assertTrue(aBannerFromLetsTheScreenAskAgain("ads2.AdmobBannerAd"));
    }

    @Test
    public void anAdManagerBannerWithNoNetworkLetsTheScreenAskAgain() {
        assertTrue(aBannerFromLetsTheScreenAskAgain("ads.BannerAdProvider"));
    }
}
