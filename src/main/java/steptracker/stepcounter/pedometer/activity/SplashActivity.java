/*
 * Runs the launch screen: it picks one of two ad modes and plays an intro animation, then starts
 * MainActivity exactly once. The full-screen mode goes through SplashAdManager, with this class as
 * its listener, and the other mode goes through AdLoader's splash ad. Both paths end in
 * tryNavigate or retryNavigate, which use the shared flags finished, paused and pendingNavigate.
 * Delayed steps go through a WeakHandler that dispatches back to handleMessage. A background
 * thread started in onCreate records update analytics and checks stored step data for drops.
 */
package steptracker.stepcounter.pedometer.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import bj.ActivityLauncher;
import bj.ConnectionUtil;
import app.util.EventLogger;
import app.config2.FeatureFlags;
import bj.LogHelper;
import bj.AnalyticsTracker;

import app.device.DeviceUtils;

import app.config2.DateUtil;
import gi.SettingsChecker;
import gi.StepDataLoader;
import gi.StepListManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import app.decode.NativeDecoder;

import pedometer.steptracker.calorieburner.stepcounter.R;

import ri.IapTracker;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;

import wh.AdLoadCallback;
import wh.AdLoader;
import wh.AdReporter;
import wh.AdSource;
import wh.SplashAdManager;

import app.widget.WeakHandler;

import xh.RemoteConfig;

import model.DailySummary;

import config.DebugFlags;

public class SplashActivity extends BaseActivity implements SplashAdManager.AdListener, WeakHandler.Callback {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Points at the live instance. onDestroy clears it only when it still refers to that same
     * instance, so a newer splash screen keeps its reference.
     */
    public static WeakReference<SplashActivity> activityRef;

    /** Set when the installation check fails: the other screens and the lifecycle trackers then stand still. */
    public static boolean needRestart;
    private WeakHandler<SplashActivity> uiHandler;

    /**
     * Time budget in milliseconds for the ad wait or the animation. loadFullScreenAd or
     * loadSplashAnim overwrites it before startAnimation scales the animation from it.
     */
    private long timeoutMs = 4800L;

    /**
     * Set once the STEP_AD_TIMEOUT message has run without an ad being shown or awaited; after
     * that, a late onAdTimeout only navigates.
     */
    private boolean timedOut = false;

    private boolean adShown = false;

    /**
     * Guards openMainActivity so the several competing callbacks and messages can launch
     * MainActivity at most once.
     */
    private boolean finished = false;

    /**
     * Makes onResume skip its recovery logic on the resume that directly follows onCreate.
     */
    private boolean firstResume = true;

    private final int stateNone = 0;
    private final int stateWaiting = 1;
    private final int stateReady = 2;

    /**
     * Counts show requests. Each show path proceeds only while this equals stateNone, so at most
     * one ad show is ever requested.
     */
    private int adRequestCount = 0;

    /**
     * Records that navigation was asked for while paused; onResume then retries it.
     */
    private boolean pendingNavigate = false;

    /**
     * True while a full-screen ad is still expected. It stops the STEP_AD_TIMEOUT message from
     * navigating, and it lets onResume show the ad later.
     */
    private boolean adWaiting = false;

    @Override
    public void onAdSkipped() {
        tryNavigate();
    }

    @Override
    public String getPageTitle() {
        return "启动页";
    }

    @Override
    public void onAdLoaded() {
        retryNavigate();
    }

    /**
     * Called by SplashAdManager. Before the timeout it tries a single show request, unless the
     * user is ad-free or the screen is paused. When paused, adWaiting stays true, so onResume can
     * show the ad once it is available.
     */
    @Override
    public void onAdTimeout() {
        if (!timedOut) {
            adWaiting = !ActivityLauncher.isAdFree(this) && adRequestCount == stateNone;
            if (!ActivityLauncher.isAdFree(this) && !paused) {
                if (adRequestCount == stateNone) {
                    adRequestCount += 1;
                    SplashAdManager.getInstance().showAd(this, new SplashAdManager.ShowCallback() {
                        @Override
                        public void onResult(boolean shown) {
                            if (shown) {
                                adShown = true;
                                hideViews();
                            } else {
                                resetAdAndNavigate();
                            }
                        }
                    });
                }
            }
        } else {
            tryNavigate();
        }
    }

    /**
     * Clears the manager state and releases this activity from it before leaving, so a failed show
     * does not keep a reference to the screen.
     */
    private void resetAdAndNavigate() {
        SplashAdManager.getInstance().reset();
        SplashAdManager.getInstance().release(this);
        tryNavigate();
    }

    /**
     * Navigates only while not paused. Otherwise it sets pendingNavigate, and onResume calls this
     * method again.
     */
    private void tryNavigate(){
        if(!finished) {
            if (!paused) {
                pendingNavigate = false;
                finished = true;
                openMainActivity();
            } else {
                pendingNavigate = true;
            }
        }
    }

    /**
     * Posts STEP_OPEN_MAIN_ACTIVITY (what 0) after 100 ms, which gives an ad that just finished a
     * short moment. If that message is already queued, or the handler is null, it opens
     * MainActivity at once.
     */
    private void retryNavigate() {
        if (!finished) {
            if(uiHandler != null && !uiHandler.hasMessages(0)){
                uiHandler.sendEmptyMessageDelayed(0,100);
            }else {
                finished = true;
                openMainActivity();
            }
        }
    }

    private void hideViews() {
        if(iconView != null)iconView.setVisibility(View.INVISIBLE);
        if(titleView != null)titleView.setVisibility(View.INVISIBLE);
        if(subtitleView != null)subtitleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Three steps arrive here. STEP_SHOW_AD shows a cached splash ad. STEP_AD_TIMEOUT and
     * STEP_OPEN_MAIN_ACTIVITY both end in tryNavigate.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case STEP_SHOW_AD:
                // The adRequestCount check keeps a repeated STEP_SHOW_AD, for example the one
                // posted from onResume, from showing a second ad.
                if (!paused && adRequestCount == stateNone) {
                    adRequestCount += 1;
                    AdLoader.getAdSource(this).showSplashAd(this, new AdLoadCallback() {
                        @Override
                        public void onLoaded() {
                            hideViews();
                            retryNavigate();
                        }

                        @Override
                        public void onFailed() {
                            hideViews();
                            tryNavigate();
                        }

                        @Override
                        public void onShown() {
                            hideViews();
                            adShown = true;
                        }
                    });
                }
                break;
            case STEP_AD_TIMEOUT:
                // An ad that is shown or still awaited owns the exit, so the timeout stands aside
                // and the ad callbacks navigate instead.
                if (adShown || adWaiting) {
                    break;
                }

                timedOut = true;
                // falls through
            case STEP_OPEN_MAIN_ACTIVITY:
                tryNavigate();
                break;
        }
    }

    private static final int STEP_OPEN_MAIN_ACTIVITY = 0;
    private static final int STEP_AD_TIMEOUT = 1;
    private static final int STEP_SHOW_AD = 2;

    private void initViews() {
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_1);
        subtitleView = findViewById(R.id.tv_2);
        // selectLoadMode runs last because both load paths need the three views for startAnimation
        // and hideViews.
        subtitleView.setText(getResources().getString(R.string.start_page_subtitle));

        selectLoadMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so none of the splash logic runs in that case.
        needRestart = !NativeDecoder.showRatePrompt(this,"https://play.google.com/store/apps/details?id=pedometer.steptracker.calorieburner.stepcounter");
        if(needRestart)return;
        setContentView(R.layout.activity_splash);

        SettingsChecker.init(this);

        // Only a fresh launch resets MainActivity.isStart and drops any leftover ad state. At this
        // point uiHandler is still null, so only the ad managers are reset.
        if (savedInstanceState == null) {
            MainActivity.isStart = false;
            clearCallbacks();
        }
        activityRef = new WeakReference<>(this);

        uiHandler = new WeakHandler<>(this);
        initViews();
        // The thread holds only a weak reference to the Application, so it does not keep anything
        // alive after the process tears down the app.
        WeakReference<Application> appRef = new WeakReference<>(getApplication());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = appRef.get();
                if(context != null) {
                    // The active version is used when it is set and below 91. Otherwise the last
                    // stored version is used. Any value from 0 to 90 is reported as an update to
                    // 91; for example, 85 is sent as "85_91".
                    int from = ActivityLauncher.intPref(context, "key_active_version", null, -1);
                    if (from == -1 || from >= 91) {
                        from = ActivityLauncher.intPref(context, "key_last_version", null, -1);
                    }
                    if (-1 != from && from < 91) {
                        IapTracker.track(context, "user_update", from + "_" + 91);
                    }

                    checkStepDataAlerts(context);
                }
            }
        }).start();
        ActivityLauncher.onSplashStart(this);

        if (FeatureFlags.isEnabled(this)) {
            EventLogger.INSTANCE.logEvent(this, "new_splash", "");
        }
    }

    /**
     * Returns true only when all of these hold: reports are not disabled, the reminder switch is
     * on (it defaults to on), no report was shown on the current day, the user is not ad-free, and
     * SettingsChecker allows the report.
     */
    private boolean shouldShowDailyReport(){
//返回true：显示日报 false：不显示日报
        if(ActivityLauncher.isReportDisabled(this)){
            return false;
        }
        boolean switchOfReminder = ActivityLauncher.getBooleanPref(this,"key_reminder_switch",true);
        long lastShowTime = ActivityLauncher.getLongPref(this ,"key_last_show_daily_report_time",0L);
        boolean notShowedToday = switchOfReminder && !DateUtil.isSameDay(lastShowTime,System.currentTimeMillis());
        if (!notShowedToday){
            return false;
        }
        if(!ActivityLauncher.isAdFree(this) && SettingsChecker.canShowDailyReport(this)){
            return true;
        }
        return false;
    }

    private void checkDailyReport(){
        if(shouldShowDailyReport() && uiHandler != null){
            // The delayed message has what 0, which is STEP_OPEN_MAIN_ACTIVITY, so this branch
            // only delays navigation by the configured time.
            uiHandler.sendEmptyMessageDelayed(0, SettingsChecker.getDailyReportDelay(this));
        }else {
            tryNavigate();
        }
    }

    private AnimatorSet animatorSet;
    private void startAnimation(){
        try{
            // With a zero or negative budget, no animation runs and the views keep their layout
            // state.
            if(timeoutMs <= 0)return;

            // The total is 3000 ms unless timeoutMs is below 4800. Above 3000 it becomes 66% of
            // the timeout, so 4000 gives 2640. Otherwise it is the timeout minus 300, so 2000
            // gives 1700, and 200 gives -100, which is clamped to 0.
            long scaleDuration = 3 * 1000;
            long fadeDuration = scaleDuration;
            if(timeoutMs < 4800){
                if(timeoutMs > scaleDuration){
                    fadeDuration = (long)(timeoutMs * 0.66);
                }else {
                    fadeDuration = timeoutMs - 300;
                }
            }

            if(fadeDuration < 0){
                fadeDuration = 0;
            }
            // The two shares split the total: 3000 gives 1669 ms for the icon scale and 730 ms for
            // each text line. Played in sequence after the 200 ms icon fade, the run lasts 3329
            // ms.
            long halfFadeDuration = (long) (fadeDuration * 0.55664);
            long quarterFadeDuration = (long) (fadeDuration * 0.24336);

            iconView.setScaleX(0.4f);
            iconView.setScaleY(0.4f);

            float scale = 1;
            float startScale = 0.4f;
            float maxScale = 1.2f;
            // Keyframes run 0.4, then 1.2, then 1, so the icon overshoots before it settles at
            // full size.
            PropertyValuesHolder pvhScaleX1 = PropertyValuesHolder.ofFloat("scaleX", startScale, maxScale, scale);
            PropertyValuesHolder pvhScaleY1 = PropertyValuesHolder.ofFloat("scaleY", startScale, maxScale, scale);
            PropertyValuesHolder pvhTransY = PropertyValuesHolder.ofFloat("translationY", 100f, 0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha",0.2f,1f);

            ObjectAnimator alphaAnimation = ObjectAnimator.ofPropertyValuesHolder(iconView, pvhAlpha).setDuration(200);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iconView, pvhScaleX1, pvhScaleY1).setDuration(halfFadeDuration);
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(titleView, pvhTransY, pvhAlpha).setDuration(quarterFadeDuration);
            ObjectAnimator objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(subtitleView, pvhTransY, pvhAlpha).setDuration(quarterFadeDuration);

            // Cancels any earlier set first, so two sets never animate the same views.
            cancelAnimation();

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());

            animatorSet.playSequentially(alphaAnimation,objectAnimator1,objectAnimator3,objectAnimator4);
            animatorSet.start();

            AdReporter.getInstance().report(this,null);
        }catch (Exception e){
            // Makes both text lines fully visible if animation setup fails, so the screen is not
            // left with faded text.
            titleView.setAlpha(1f);
            subtitleView.setAlpha(1f);
        }
    }
    private void cancelAnimation(){
        try {
            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void selectLoadMode(){

        if(ConnectionUtil.isFullScreenMode(this)){
            loadFullScreenAd();
        }else {
            loadSplashAnim();
        }

    }

    /**
     * The remote splash timeout replaces the 4800 ms default only when it is zero or more. In
     * debug builds a stored override can replace it again.
     */
    private void loadFullScreenAd(){

        long fallbacktTime = RemoteConfig.instance.get(this).getSplashTimeout();
        if(fallbacktTime >= 0) {
            timeoutMs = fallbacktTime;
        }
        if(DebugFlags.enabled) { //debug only
            int timeout = ActivityLauncher.intPref(this,"spalsh_timeout",null,-1);
            if(timeout >= 0){
                timeoutMs = timeout;
            }
        }
        try {
            Log.d("SplashAD","加载全屏：超时时间为 = " + timeoutMs);
            requestAd();
            startAnimation();
            ActivityLauncher.splashShowTime(this,System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            tryNavigate();
        }
    }

    /**
     * The default budget is 2000 ms, replaced by the SettingsChecker value when that value is zero
     * or more. In debug builds a stored override can replace it again.
     */
    private void loadSplashAnim(){

        timeoutMs = 2 * 1000;

        long time = SettingsChecker.getSplashAnimTime(this);
        if(time >= 0) {
            timeoutMs = time;
        }
        if(DebugFlags.enabled) { //debug only
            int settingTime = ActivityLauncher.intPref(this,"splashAnimTime",null,-1);
            if(settingTime >= 0){
                timeoutMs = settingTime;
            }
        }

        AdSource adSource = AdLoader.getAdSource(this);
        // Only when a cached splash ad may be shown does the animation run, with STEP_SHOW_AD
        // posted at half the budget (2000 gives 1000 ms).
        if(!ConnectionUtil.isSplashAdBlocked(this) && adSource.hasCache(this) && !adSource.disabled && AdLoader.canShowSplashAd(this) && !ActivityLauncher.isAdFree(this)) { //有足够缓存
            startAnimation();
            uiHandler.sendEmptyMessageDelayed(STEP_SHOW_AD, (long)( timeoutMs * 0.5 ) );
            ActivityLauncher.splashShowTime(this,System.currentTimeMillis());
        }else {
            // When splashShowTime with a null time returns false, no animation plays and the
            // daily-report check decides the delay. Otherwise the animation plays for the full
            // budget, and the show time is recorded.
            if(!ActivityLauncher.splashShowTime(this,null)) { //最短间隔不够
                checkDailyReport();
            }else { //足够间隔
                startAnimation();
                uiHandler.sendEmptyMessageDelayed(STEP_OPEN_MAIN_ACTIVITY,timeoutMs);
                ActivityLauncher.splashShowTime(this,System.currentTimeMillis());
            }
        }
    }

    /**
     * If an ad is already available, it is shown at once and the method returns. Otherwise it
     * starts a load with this activity as listener and arms STEP_AD_TIMEOUT for the full budget.
     */
    private void requestAd() {
        if (SplashAdManager.getInstance().isAdAvailable(this)) {
            if (adRequestCount == stateNone) {
                adRequestCount += 1;
                SplashAdManager.getInstance().showAd(this, new SplashAdManager.ShowCallback() {
                    @Override
                    public void onResult(boolean shown) {
                        if (shown) {
                            adShown = true;
                            hideViews();
                        } else {
                            resetAdAndNavigate();
                        }
                    }
                });
                return;
            }
        }

        adWaiting = false;
        SplashAdManager.getInstance().loadAd(this,this);
        if(uiHandler != null){
            uiHandler.sendEmptyMessageDelayed(STEP_AD_TIMEOUT, timeoutMs);
        }
    }


    private void openMainActivity(){
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // Forwards the launch intent's extras so MainActivity receives the same input that
            // started the splash.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread and reads stored step records. It reports up to three
     * analytics events: today's live count below today's stored count, yesterday's database total
     * below its stored count (a missing row counts as 0), and a zero step total over the last
     * three days. Each event fires at most once per date, because the date is stored under a
     * matching sent key that is checked first.
     */
    private static void checkStepDataAlerts(Context context) {
        int todayRecordDate = ActivityLauncher.intPref(context, "key_today_date", null, 0);
        int todayRecordSteps = ActivityLauncher.intPref(context, "key_today_step", null, 0);
        int lastRecordDate = ActivityLauncher.intPref(context, "key_yesterday_date", null, 0);
        int lastRecordSteps = ActivityLauncher.intPref(context, "key_yesterday_step", null, 0);

        StringBuilder sb = new StringBuilder();
        sb.append("today ").append(todayRecordDate).append(":").append(todayRecordSteps)
                .append(", yesterday ").append(lastRecordDate).append(":").append(lastRecordSteps).append(";");

        int today = (int) DateUtil.today();
        if (todayRecordDate == today) {
            if (ActivityLauncher.todaySteps < todayRecordSteps) {
                if (ActivityLauncher.intPref(context, "key_today_sent", null, 0) != todayRecordDate) {
                    AnalyticsTracker.report(context, "今日步数发生降低");
                    ActivityLauncher.intPref(context, "key_today_sent", todayRecordDate, 0);
                }
            }
        }

        // Checked only when a stored "yesterday" date exists and is earlier than today.
        if (today > lastRecordDate && lastRecordDate > 0) {
            if (ActivityLauncher.intPref(context, "key_yesterday_sent", null, 0) != lastRecordDate) {
                DailySummary summaryDb = StepDataLoader.getDay(context, lastRecordDate);
                int lastSummarySteps = summaryDb != null ? summaryDb.getSteps() : 0;
                if (lastSummarySteps < lastRecordSteps) {
                    AnalyticsTracker.report(context, "昨日步数发生降低");
                    ActivityLauncher.intPref(context, "key_yesterday_sent", lastRecordDate, 0);
                }
            }
        }

        // Runs only after at least 3 days since first use. The window goes from three days ago to
        // yesterday; for example, on day 10 it sums days 7 to 9.
        if (ActivityLauncher.intPref(context, "key_3day_sent", null, 0) != today && today > 0) {
            long firstTime = ActivityLauncher.getFirstUseTime(context);
            if (firstTime > 0 && DateUtil.daysBetween(firstTime, today) >= 3) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                long endDate = DateUtil.toDate(calendar);
                calendar.add(Calendar.DAY_OF_YEAR, -2);
                long startDate = DateUtil.toDate(calendar);
                DailySummary[] summaries = StepDataLoader.getDays(context, startDate, endDate);
                int biSteps = 0;
                if (summaries != null && summaries.length > 0) {
                    for (DailySummary summary : summaries) {
                        if (summary != null) {
                            biSteps += summary.getSteps();
                        }
                    }
                }
                if (biSteps == 0) {
                    AnalyticsTracker.report(context, "最近3天步数为空");

                    ActivityLauncher.intPref(context, "key_3day_sent", today, 0);
                }
            }
        }

        int dbStepCount = StepDataLoader.getCount(context);
        int cachedStepCount = StepListManager.getCachedList().size();
        int cachedSkipCount = StepListManager.getSkippedCount();
        StringBuilder countSb = new StringBuilder();
        countSb.append("db count ").append(dbStepCount).append(", cached ").append(cachedStepCount).append(", skipped ").append(cachedSkipCount);
        // When the database holds more rows than the cached plus skipped count, the step list is
        // rebuilt and the counts are logged.
        if(dbStepCount > cachedStepCount + cachedSkipCount) {
            DeviceUtils.log("InitStepList","from splash ");
            int result = StepListManager.getInstance(context).initStepList(context,null);
            countSb.append(", start init ").append(result);
            LogHelper.getInstance().log(context,countSb.toString());
        }
        DeviceUtils.log("threadCheck",sb.toString() + countSb.toString());
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Log.e("SplashAD","onBackPressed: ");
        finish();
    }

    @Override
    protected void onDestroy() {

        Log.e("SplashAD","onDestroy: ");

        // Clears callbacks before super.onDestroy, so no queued message or ad callback runs after
        // teardown.
        clearCallbacks();
        if(activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        super.onDestroy();

        cancelAnimation();
    }

    /**
     * Removes every queued handler message and releases both ad sources' hold on this screen.
     */
    private void clearCallbacks() {
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }

        SplashAdManager.getInstance().reset();
        AdSource adSource = AdLoader.getAdSource(this);
        adSource.release();
        Log.e("SplashAD","clearMsgListen ");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume. Later resumes continue whatever a pause interrupted: a
        // pending navigation, a shown ad, a full-screen ad that is now available, or a cached
        // splash ad.
        if(pendingNavigate && !firstResume) {
            tryNavigate();
        } else if(adShown && !firstResume) {
            retryNavigate();
        } else if (ConnectionUtil.isFullScreenMode(this) && !firstResume) {
            if (!adShown && adWaiting && SplashAdManager.getInstance().isAdAvailable(this)) {
                SplashAdManager.getInstance().showAd(this, this::onAdResult);
            } else {
                // Starts a fresh load for later use but leaves this screen right away.
                adWaiting = false;
                SplashAdManager.getInstance().loadAd(this,this);
                tryNavigate();
            }
        }else if(!firstResume && !ConnectionUtil.isSplashAdBlocked(this)){
            AdSource adSource = AdLoader.getAdSource(this);
            if(adSource.hasCache(this) && !adShown){
                // Checking for a queued STEP_SHOW_AD keeps repeated resumes from posting
                // duplicates.
                if(!uiHandler.hasMessages(STEP_SHOW_AD)) {
                    uiHandler.sendEmptyMessage(STEP_SHOW_AD);
                }
            }else {
                tryNavigate();
            }
        }

        firstResume = false;
    }

    /**
     * Same outcome as the inline ShowCallback instances: a shown ad hides the splash views, and a
     * failed one resets the manager and navigates.
     */
    private void onAdResult(boolean shown){
        if (shown) {
            adShown = true;
            hideViews();
        } else {
            resetAdAndNavigate();
        }

    }
}
