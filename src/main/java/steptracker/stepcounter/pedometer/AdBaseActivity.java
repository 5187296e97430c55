/*
 * Base activity for the app's screens that ties banner and app-open ads, locale, edge-to-edge
 * layout and saved-state handling into the Android lifecycle. onCreate initializes the app,
 * restores @BundleField fields and records a session snapshot. It may also post a launch of the
 * main screen and try an app-open ad. onResume and onPause flip paused2 and the banner layout's
 * resumed state and notify BannerAdManager. onDestroy tears the banner down and releases the
 * manager when the counted activities reach zero in MainActivity. The static activeCount and
 * multiWindowAdShown are shared by every subclass instance, and most lifecycle steps are skipped
 * while SplashActivity.needRestart is set.
 */
package steptracker.stepcounter.pedometer;

import app.base.BaseActivity;
import app.base.StringDecoder;
import app.broadcast.LocalBroadcaster;
import app.config2.FeatureFlags;
import app.constants.PermissionKeys;
import app.finish.FinishBroadcaster;
import app.keyboard.KeyboardUtils;
import app.lifecycle2.AppLifecycleObserver;
import app.ui2.EdgeToEdge;
import app.util.PelraTia;
import app.util.AnalyticsReporter;
import app.util.AppInitializer;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.StepUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.SplashActivity;
import steptracker.stepcounter.pedometer.ads.AdDisplayManager;
import steptracker.stepcounter.pedometer.ads.BannerAdLayout;
import steptracker.stepcounter.pedometer.ads.BannerAdManager;
import steptracker.stepcounter.pedometer.billing.plan.PlanActivity;
import steptracker.stepcounter.pedometer.billing.removead.RemoveAdActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity;
import steptracker.stepcounter.pedometer.pg.XiaomiKeepActiveGuideActivity;

/**
 * Subclasses must supply getPageName and may override the hooks and flags below to change ad,
 * inset and finish-broadcast behaviour.
 */
public abstract class AdBaseActivity extends BaseActivity implements EdgeToEdge, FinishBroadcaster {

    /**
     * Filled lazily by initAdContainer from R.id.adContainer; it stays null when the layout has no
     * such view, which makes canShowAd return false.
     */
    public LinearLayout adContainer;

    // extra 常量
    public static final String extraLaunchMain = StringDecoder.decode("", "");
    /**
     * Intent extra key under which onPause puts shouldNotifyOnFinish() in the finish broadcast.
     */
    public static final String extraFinishResult = StringDecoder.decode("", "");
    /**
     * Intent extra key read by tryShowAppOpenAd; a true value suppresses the app-open ad for this
     * launch.
     */
    public static final String extraSkipAd = StringDecoder.decode("", "");

    /**
     * Static, so it counts live instances of all subclasses: incremented in onCreate, decremented
     * in onDestroy, and checked for zero before releasing BannerAdManager.
     */
    private static int activeCount = 0;
    /**
     * Subclasses set this false to make canShowAd refuse banner work for the page.
     */
    protected boolean adEnabled = true;
    /**
     * Static guard so the multi-window analytics event is logged once per multi-window stay;
     * cleared when multi-window ends or on resume in multi-window.
     */
    private static boolean multiWindowAdShown = false;


    /**
     * True from onPause until the next onResume; showOpenAd and canInteract refuse while it is
     * set.
     */
    public boolean paused2 = false;
    public Runnable pendingTask = null;
    public boolean adLoaded = false;

    // 注解：标记需要保存到 Bundle 的字段
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface BundleField {
    }

    protected String pageTitle = "";

    protected boolean debugMode = false;
    /**
     * Snapshot of the started-activity count taken in onCreate; -1 until then, and compared by
     * isSameSession.
     */
    protected int sessionId = -1;
    /**
     * True only until the first resumeAds call, so the fresh banner load path runs at most once
     * per instance.
     */
    private boolean firstResume = true;

    /**
     * Checks run in order: remote switch, adEnabled, container lookup, then the removed-ads state;
     * any failing check returns false.
     */
    private boolean canShowAd() {
        if (!FeatureFlags.isSwitchEnabled(this, PermissionKeys.AD_SWITCH)) {
            return false;
        }
        if (!adEnabled) {
            return false;
        }
        // The lookup must happen here because the container may not exist until setContentView has
        // run.
        initAdContainer();
        if (adContainer == null) {
            return false;
        }
        return !StepUtils.hasRemovedAds(this);
    }

    /**
     * Falls back to a direct lookup without caching it, and returns null when the view is absent
     * or is not a BannerAdLayout.
     */
    private BannerAdLayout getBannerLayout() {
        View source = adContainer;
        if (source == null) {
            source = findViewById(R.id.adContainer);
        }
        return source instanceof BannerAdLayout ? (BannerAdLayout) source : null;
    }

    /**
     * getDeclaredFields on the runtime class sees only fields declared by the concrete subclass,
     * not inherited ones; keys are field names, matching onSaveInstanceState. Missing keys leave
     * the field's initial value.
     */
    private void restoreFields(Bundle savedInstanceState) {
        if (savedInstanceState == null || SplashActivity.needRestart) return;

        try {
            Field[] fields = getClass().getDeclaredFields();
            // Needed so private annotated fields can be read and written.
            AccessibleObject.setAccessible(fields, true);
            for (Field f : fields) {
                // 只处理带 @BundleField 注解的字段
                if (!f.isAnnotationPresent(BundleField.class)) {
                    continue;
                }
                String key = f.getName();
                if (!savedInstanceState.containsKey(key)) {
                    continue;
                }
                Class<?> type = f.getType();
                // Primitive and boxed types share a branch; for example, @BundleField int steps
                // saved as putInt("steps", 5) comes back here via getInt("steps") as 5.
                if (type == int.class || type == Integer.class) {
                    f.set(this, savedInstanceState.getInt(key));
                } else if (type == String.class) {
                    f.set(this, savedInstanceState.getString(key));
                } else if (type == long.class || type == Long.class) {
                    f.set(this, savedInstanceState.getLong(key));
                } else if (type == short.class || type == Short.class) {
                    f.set(this, savedInstanceState.getShort(key));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(this, savedInstanceState.getBoolean(key));
                } else if (type == byte.class || type == Byte.class) {
                    f.set(this, savedInstanceState.getByte(key));
                } else if (type == char.class || type == Character.class) {
                    f.set(this, savedInstanceState.getChar(key));
                } else if (type == float.class || type == Float.class) {
                    f.set(this, savedInstanceState.getFloat(key));
                } else if (type == double.class || type == Double.class) {
                    f.set(this, savedInstanceState.getDouble(key));
                } else if (CharSequence.class.isAssignableFrom(type)) {
                    f.set(this, savedInstanceState.getCharSequence(key));
                } else if (type == String[].class) {
                    f.set(this, savedInstanceState.getStringArray(key));
                } else if (Bundle.class.isAssignableFrom(type)) {
                    f.set(this, savedInstanceState.getBundle(key));
                } else if (Parcelable.class.isAssignableFrom(type)) {
                    f.set(this, savedInstanceState.getParcelable(key));
                } else if (Serializable.class.isAssignableFrom(type)) {
                    f.set(this, savedInstanceState.getSerializable(key));
                }
            }
        } catch (Throwable throwable) {
            if (StepUtils.isNotRestricted()) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when not in multi-window or when the event was already logged during this
     * multi-window stay.
     */
    private void handleMultiWindow(boolean isMulti) {
        if (!isMulti || multiWindowAdShown) return;
        AnalyticsReporter.instance.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        multiWindowAdShown = true;
    }

    /**
     * Used by onStart as the page name passed to LogUtils.
     */
    public abstract String getPageName();

    /**
     * Passed to applyEdgeToEdge after every setContentView overload; default false.
     */
    public boolean shouldShowBanner() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    @Override
    public boolean isNavigationBarInsetEnabled() {
        return true;
    }

    @Override
    public int getNavigationBarColor() {
        // Resolves the resource id from getBackgroundColorResId; onCreate applies the result as
        // the navigation bar colour.
        return ContextCompat.getColor(this, getBackgroundColorResId());
    }

    /**
     * Prefers the focused view, falls back to the window's decor view, and does nothing when
     * neither exists.
     */
    protected void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            KeyboardUtils.hideKeyboard(this, focusView);
            return;
        }
        if (getWindow() != null) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                KeyboardUtils.hideKeyboard(this, decorView);
            }
        }
    }

    /**
     * Caches the first non-null lookup; a call before setContentView finds nothing and the lookup
     * is retried on the next call.
     */
    protected void initAdContainer() {
        if (adContainer == null) {
            adContainer = findViewById(R.id.adContainer);
        }
    }

    protected int getBackgroundColorResId() {
        // Resource id resolved through ContextCompat.getColor by getNavigationBarColor; subclasses
        // override it for their own background.
        return 2131099762;
    }

    /**
     * 显示 Banner（通常在 onResume 调用）
     */
    public void showInterstitialAd() {
        // When loadBanner returns false, falls back to tryShowAd and binds on success; the
        // manager's onActivityPaused is then called in either case.
        if (!canShowAd()) {
            return;
        }
        if (!BannerAdManager.getInstance().loadBanner(this, adContainer)) {
            if (BannerAdManager.getInstance().tryShowAd()) {
                BannerAdManager.getInstance().bindAdToActivity(this);
            }
        }
        BannerAdManager.getInstance().onActivityPaused(this);
    }


    /**
     * 检查Activity是否存活
     */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * 检查是否为同一session
     */
    public boolean isSameSession() {
        // Example: onCreate saw a count of 2, so sessionId is 2; if the count is still 2 this
        // returns true, and at 3 it returns false.
        return sessionId == AppLifecycleObserver.Companion.getStartedActivityCount();
    }

    /**
     * 是否处于可交互状态
     */
    public boolean canInteract() {
        return !paused2 && !isFinishing() && !isDestroyed();
    }

    /**
     * Value sent under extraFinishResult in the broadcast onPause sends when finishing.
     */
    protected boolean shouldNotifyOnFinish() {
        return true;
    }

    public void onBackgroundReady() {
    }

    /**
     * Hook called from onStart only when isSameSession() holds.
     */
    protected void onSessionReady() {
    }

    public void showOpenAd() {
        // Gated by PelraTia.canShowAdNow and paused2 but, unlike tryShowAppOpenAd, not by the page
        // exclusions or the skip extra.
        if (!PelraTia.canShowAdNow(this) || paused2) {
            return;
        }

        AdDisplayManager.getInstance().show(this, 1);
    }

    public void tryShowAppOpenAd() {
        // A ContainerActivity can veto the ad for its current content before the class list is
        // checked.
        if (this instanceof ContainerActivity && !((ContainerActivity) this).canShowAdHere()) {
            return;
        }
        // Listed screens never show the app-open ad; AchievementContainerActivity is excluded only
        // while its static pageType is 0.
        if (this instanceof MainActivity || this instanceof SplashActivity
            || this instanceof ProfileActivity || this instanceof NewRecordActivity || this instanceof GetAchievementActivity || this instanceof RemoveAdActivity
            || this instanceof PlanActivity || this instanceof DebugAddStepActivity
            || this instanceof HeartRateMeasureActivity
            || this instanceof XiaomiKeepActiveGuideActivity || (this instanceof AchievementContainerActivity && AchievementContainerActivity.pageType == 0)) return;
        if (!PelraTia.canShowAdNow(this)) {
            return;
        }
        Intent currentIntent = getIntent();
        // An extra that is present but false does not skip the ad.
        if (currentIntent != null && currentIntent.hasExtra(extraSkipAd)
            && currentIntent.getBooleanExtra(extraSkipAd, false)) {
            return;
        }
        AdDisplayManager.getInstance().show(this, 1);
    }




    @Override
    protected void attachBaseContext(Context newBase) {
        // The configuration is captured from the locale-adjusted context so the wrapper below can
        // reapply it.
        newBase = LocaleUtils.applyCurrentLocale(newBase);
        final Configuration config = newBase.getResources().getConfiguration();
        super.attachBaseContext(new ContextThemeWrapper(newBase, null) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                // 用当前语言的配置覆盖传入的配置
                if (overrideConfiguration != null) {
                    // setTo overwrites every field of the incoming override with the captured
                    // locale configuration, so an override cannot undo the chosen locale.
                    overrideConfiguration.setTo(config);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

    /**
     * On the first resume with the manager able to show ads, loads and tries to show a banner;
     * otherwise delegates to showInterstitialAd. firstResume is cleared even when canShowAd fails,
     * so later resumes never take the first branch.
     */
    protected void resumeAds() {
        if (canShowAd()) {
            BannerAdManager.getInstance().onActivityPaused(this);
            if (BannerAdManager.getInstance().canShowAd() && firstResume) {
                BannerAdManager.getInstance().loadBanner(this, adContainer);
                if (BannerAdManager.getInstance().tryShowAd()) {
                    BannerAdManager.getInstance().bindAdToActivity(this);
                }
            } else {
                showInterstitialAd();
            }
        }
        firstResume = false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the content is set, so the edge-to-edge settings apply to the new view tree.
        applyEdgeToEdge(shouldShowBanner());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyEdgeToEdge(shouldShowBanner());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyEdgeToEdge(shouldShowBanner());
    }

    @Override
    public boolean isStatusBarInsetEnabled() {
        return false;
    }

    @Override
    public boolean shouldIgnoreNavigationBarInset() {
        // Navigation bar insets are ignored whenever the page is in immersive mode.
        return isImmersiveMode();
    }

    /**
     * When false, onPause sends no finish broadcast at all.
     */
    public boolean shouldBroadcastOnFinish() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so initialization is done before any BaseActivity setup.
        AppInitializer.init(this);

        super.onCreate(savedInstanceState);

        // Happens inside this onCreate, so a subclass that calls super.onCreate first sees
        // restored field values afterwards.
        restoreFields(savedInstanceState);

        setNavigationBarColor(getNavigationBarColor());

        debugMode = StepUtils.isNotRestricted();
        //记录启动的Activity
        activeCount++;

        // Taken after activeCount is incremented; onStart compares against it.
        sessionId = AppLifecycleObserver.Companion.getStartedActivityCount();

        LocaleUtils.applyLocale(this, true);

        final Intent intent = getIntent();
        // Posting defers startMain until onCreate has returned; resetting the extra to false keeps
        // a recreation with the same intent from launching it again.
        if (intent != null && intent.getBooleanExtra(extraLaunchMain, false)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.startMain(AdBaseActivity.this);
                }
            });
            intent.putExtra(extraLaunchMain, false);
        }
        tryShowAppOpenAd();

        // Covers an activity created already in multi-window, where no mode-change callback
        // arrives.
        handleMultiWindow(isInMultiWindowMode());
    }

    @Override
    protected void onDestroy() {

        // The banner is destroyed before super.onDestroy while its view is still reachable.
        BannerAdLayout layout = getBannerLayout();
        if (layout != null) {
            layout.destroy();
        }
        super.onDestroy();
        //记录启动的Activity
        activeCount--;
        if (!SplashActivity.needRestart) {
            BannerAdManager.getInstance().onActivityDestroyed(this);
            // Example: MainActivity and one other page are open (count 2); closing the other
            // leaves 1, with no release, and closing MainActivity then reaches 0 and releases.
            if (activeCount == 0 && this instanceof MainActivity) {
                BannerAdManager.getInstance().release(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        handleMultiWindow(isInMultiWindowMode);
        // Clearing the flag on leaving multi-window lets the next entry log the event again.
        if (!isInMultiWindowMode) {
            multiWindowAdShown = false;
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so canInteract and showOpenAd already refuse during the pause.
        paused2 = true;
        BannerAdLayout layout = getBannerLayout();
        if (layout != null) {
            layout.setPageResumed(false);
        }
        super.onPause();
        if (!SplashActivity.needRestart) {
            if (canShowAd()) {
                BannerAdManager.getInstance().onActivityResumed(this);
            }
            // Sent only when the activity is finishing, not when it is merely backgrounded.
            if (isFinishing() && shouldBroadcastOnFinish()) {
                Intent intent = new Intent(StringDecoder.decode("", ""));
                intent.putExtra(extraFinishResult, shouldNotifyOnFinish());
                LocalBroadcaster.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        // Cleared and ads resumed before super.onResume runs.
        paused2 = false;
        BannerAdLayout layout = getBannerLayout();
        if (layout != null) {
            layout.setPageResumed(true);
        }
        if (!SplashActivity.needRestart) {
            resumeAds();
        }
        super.onResume();

        if (!SplashActivity.needRestart) {
            if (multiWindowAdShown && isInMultiWindowMode()) {
                multiWindowAdShown = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Mirrors restoreFields with the same field-name keys; null values are skipped, so restore
        // leaves those fields at their initial values. Reflection boxes primitive fields, so an
        // int field matches instanceof Integer.
        super.onSaveInstanceState(outState);
        if (SplashActivity.needRestart) return;

        try {
            Field[] fields = getClass().getDeclaredFields();
            AccessibleObject.setAccessible(fields, true);
            for (Field f : fields) {
                // 只保存带 @BundleField 注解的字段
                if (!f.isAnnotationPresent(BundleField.class)) {
                    continue;
                }
                Object value = f.get(this);
                if (value == null) {
                    continue;
                }
                String key = f.getName();
                if (value instanceof Integer) {
                    outState.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    outState.putString(key, (String) value);
                } else if (value instanceof Long) {
                    outState.putLong(key, (Long) value);
                } else if (value instanceof Short) {
                    outState.putShort(key, (Short) value);
                } else if (value instanceof Boolean) {
                    outState.putBoolean(key, (Boolean) value);
                } else if (value instanceof Byte) {
                    outState.putByte(key, (Byte) value);
                } else if (value instanceof Character) {
                    outState.putChar(key, (Character) value);
                } else if (value instanceof Float) {
                    outState.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    outState.putDouble(key, (Double) value);
                } else if (value instanceof CharSequence) {
                    outState.putCharSequence(key, (CharSequence) value);
                } else if (value instanceof String[]) {
                    outState.putStringArray(key, (String[]) value);
                } else if (value instanceof Bundle) {
                    outState.putBundle(key, (Bundle) value);
                } else if (value instanceof Parcelable) {
                    outState.putParcelable(key, (Parcelable) value);
                } else if (value instanceof Serializable) {
                    outState.putSerializable(key, (Serializable) value);
                }
            }
        } catch (Throwable throwable) {
            if (StepUtils.isNotRestricted()) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!SplashActivity.needRestart) {
            // Logging and onSessionReady are skipped while a restart is pending.
            LogUtils.logInfo(this, getPageName());
            if (isSameSession()) {
                onSessionReady();
            }
        }
    }

}
