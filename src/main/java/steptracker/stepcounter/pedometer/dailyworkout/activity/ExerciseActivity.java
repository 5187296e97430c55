/*
 * Runs a daily or plan workout on top of BaseExerciseActivity, supplying the session from the
 * EXTRA_WORKOUT_VO extra, the animation player, the fragment for each step and a 600 ms switch
 * animation. onCreate stores the source (type_from) and start type in the static
 * BaseActivity.session before super.onCreate, and finishes when no source is given. When
 * onExerciseFinished is called, a done ad may be shown first; goToDoneScreen then finishes,
 * records non-plan workouts and opens DailyExerciseDoneActivity. finish() also sends the app-local
 * broadcasts that report the exercise ended.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.os.BundleKt;

import utils.ActivityLauncher;
import bj.LogHelper;
import app.util.LocaleUtils;
import util.TitleHelper;

import app.exercise.CountdownFragment;
import app.exercise.ExercisePlayFragment2;
import app.exercise.ExerciseRestFragment;
import app.exercise.RestCountdownFragment;
import app.exercise.ui.BaseExerciseActivity;
import app.player.image.BasePlayer;
import app.player.image.ImagePlayer;
import app.player.image.LottieActionPlayer;
import app.workout.TimerSettings;

import config.DeviceType;

import analytics.AnalyticsUtils;
import common.BannerAdHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import anim.SwitchAnimation;

import app.event.CountdownEvent;
import app.event.FragmentEvent;
import app.event.InfoEvent;
import app.event.NextStepEvent;

import app.config.DensityUtils;

import navigation.ActivityNavigator;

import com.cylalor.workouthelper.vo.WorkoutVo;
import com.zaldadex.workout.data.model.Workout;

import app.workout.WorkoutManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;

import app.lottie.ScreenUtils;


import ads.AdManager;

/**
 * 正式开始锻炼页
 */
public final class ExerciseActivity extends BaseExerciseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private final String logTag = "DailyExerciseActivity-";
    /**
     * Counts done-ad attempts; the ad path requires it to be 0, so the ad is offered at most once
     * per activity instance.
     */
    private int retryCount;
    /**
     * True between onResume and onPause; it gates the banner registration in onSwitchFragEvent.
     */
    private boolean resumed;


    /**
     * Shows the done ad only when the manager allows one, one is loaded, none was tried yet and
     * the done ad is due; otherwise it goes straight to the done screen. The 400 ms main-thread
     * delay defers showAd, whose close callback leads to goToDoneScreen.
     */
    private final void maybeShowAdThenFinish() {
        AdManager adManager = AdManager.getInstance(this);

        if(adManager.canShowAd(this) && AdManager.isAdLoaded(this) && retryCount == 0 && AdManager.shouldShowDoneAd(this)){
                retryCount ++;
                ExerciseActivity activity = this;

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdThenDone(adManager, activity);
                }, 400L);

        }else{
            goToDoneScreen();
        }
    }

    private static final void showAdThenDone(final AdManager adManager, final ExerciseActivity activity) {
        adManager.showAd(activity, () -> onAdClosed(adManager, activity));
    }

    /**
     * Records the shown ad and releases the manager, so the done screen is reached only after the
     * ad closes.
     */
    private static final void onAdClosed(final AdManager adManager, final ExerciseActivity activity) {
        adManager.markAdShown(activity);
        adManager.release();
        activity.goToDoneScreen();
    }


    /**
     * finish() runs first, which sets the result and sends the finish broadcasts; the navigation
     * below still uses this activity as its context.
     */
    private final void goToDoneScreen() {
        finish();
        Log.e(logTag, "finalDonePage: 结束页");

        // Action and rest times are in seconds, as the *1000L below shows. For example, 300 s of
        // action and 60 s of rest give totalTime 360 and a start time 360000 ms before end.
        int totalTime = session.getActionTime() + session.getRestTime();
        double totalCalories = session.getCalories();

        // Plan workouts only navigate; other sources also log start type 1 and save a history
        // record.
        if (Intrinsics.areEqual(BaseActivity.session.getFrom(), "type_from_plan")) {
            ActivityNavigator.start(this, DailyExerciseDoneActivity.class, new Pair[]{TuplesKt.to("type_from", BaseActivity.session.getFrom()), TuplesKt.to("total_time", totalTime),
                    TuplesKt.to("total_calories", totalCalories), TuplesKt.to("workout_id", getWorkoutId())});
        } else {
            if (BaseActivity.session.getStartType() == 1) {
                AnalyticsUtils.logCount(this, "直接开始锻炼的用户完成课程数", "");
            }
            // The daily history (DailyHistoryActivity, the recent entry) lists the finished workout.
            long end = System.currentTimeMillis();
            WorkoutManager.saveWorkouts(Collections.singletonList(new Workout(getWorkoutId(), 0,
                    end - totalTime * 1000L, end, session.getActionTime(), session.getRestTime(),
                    session.actions.size(), session.actions.size(), totalCalories)));

            ActivityNavigator.start(this, DailyExerciseDoneActivity.class, new Pair[]{TuplesKt.to("type_from", BaseActivity.session.getFrom()), TuplesKt.to("total_time", totalTime),
                    TuplesKt.to("total_calories", totalCalories), TuplesKt.to("workout_id", getWorkoutId())});
        }
    }


    /**
     * Adds one to key_daily_start_count: the inner intPref call, with null and default 0, supplies
     * the current count, and the outer call stores it plus one.
     */
    private final void incrementStartCount() {
        ActivityLauncher.intPref(this, "key_daily_start_count", ActivityLauncher.intPref(this, "key_daily_start_count", null, 0) + 1, 0);

    }

    @Override
    protected void onExerciseFinished() {
        maybeShowAdThenFinish();
    }

    /** The workout to play, from the "EXTRA_WORKOUT_VO" extra of the list and intro pages. */
    @Override
    protected TimerSettings createSession() {
        // Returns null when the extra is missing.
        WorkoutVo workoutVo = (WorkoutVo) getIntent().getSerializableExtra("EXTRA_WORKOUT_VO");
        return workoutVo == null ? null : new TimerSettings(workoutVo);
    }

    private long getWorkoutId() {
        return session.getWorkoutVo().workoutId;
    }

    @Override
    protected boolean isRestStep() {
        return false;
    }

    @Override
    protected void updateNavigation(boolean isFinished) {
    }

    protected boolean isDebugMode() {
        return false;
    }

    @Override
    protected BasePlayer createSpeechHelper() {
        // Uses the same device split as the intro page: image frames on secondary devices, Lottie
        // otherwise.
        if (DeviceType.isSecondaryDevice()) {
            return new ImagePlayer(this);
        }
        return new LottieActionPlayer(this);
    }

    @Override
    protected CountdownFragment createMiddleFragment() {
        return new CountdownFragment();
    }

    @Override
    protected Animation createTransition(boolean enter, int switchDirection) {
        Animation animation = SwitchAnimation.create(switchDirection, enter, 600L);
        return animation;
    }

    @Override
    protected ExercisePlayFragment2 createFinishFragment() {
        return new ExercisePlayFragment2();
    }

    @Override
    protected ExerciseRestFragment createInfoFragment() {
        ExerciseRestFragment fragment = new ExerciseRestFragment();
        fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("type_from", BaseActivity.session.getFrom())));
        return fragment;
    }

    @Override
    protected RestCountdownFragment createCountdownFragment() {
        return new RestCountdownFragment();
    }

    protected boolean isFullScreen() {
        return false;
    }


    @Override
    public void finish() {
        Log.i(this.logTag, "ExerciseActivity finish: ");
        // -1 is RESULT_OK.
        super.setResult(-1);

        // The recently-shown check is broadcast for every source except plan, while the finish
        // broadcast goes out for all; setPackage limits both to this app's package.
        if (!Intrinsics.areEqual("type_from_plan", BaseActivity.session.getFrom())) {
            this.sendBroadcast((new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CHECK_DAILY_SHOW_RECENTLY")).setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        }

        this.sendBroadcast((new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_CHECK_DAILY_EXERCISE_FINISH")).setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        super.finish();
    }

    protected boolean isLandscape() {
        return false;
    }

    @Override
    protected void showFullscreen() {
        ScreenUtils.updateWindow(false, this);
    }

    @Override
    protected void showSystemUi() {
        ScreenUtils.updateWindow(false, this);
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while an ad is on screen, so the ad's close callback still drives the
        // exit.
        if(AdManager.getInstance(this).isShowing()){
            return;
        }

        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each early-exit branch still calls super.onCreate, which Android requires of every
        // onCreate.
        if (this.getIntent() == null) {
            finish();
            super.onCreate(savedInstanceState);
        } else {
            // Density, source and start type are applied before super.onCreate. A null type_from
            // is stored as an empty string, which the next check treats as missing.
            DensityUtils.applyDensity(this);

            String stringExtra = getIntent().getStringExtra("type_from");
            BaseActivity.session.setFrom(stringExtra == null ? "" : stringExtra);

            BaseActivity.session.setStartType(getIntent().getIntExtra("click_start_type", 0));

            Log.i(this.logTag, "from: " + BaseActivity.session.getFrom());
            if (TextUtils.isEmpty(BaseActivity.session.getFrom())) {
                this.finish();
                super.onCreate(savedInstanceState);
            } else {
                LocaleUtils.applyLocale(this);
                super.onCreate(savedInstanceState);

                // Start type 1 is counted here on open for daily workouts, and again on completion
                // in goToDoneScreen.
                if (Intrinsics.areEqual(BaseActivity.session.getFrom(), "type_from_daily") && BaseActivity.session.getStartType() == 1) {
                    AnalyticsUtils.logCount(this, "点击Start直接开始锻炼用户数", "");
                }

                // Only daily workouts bump the start counter.
                if (Intrinsics.areEqual(BaseActivity.session.getFrom(), "type_from_daily")) {
                    this.incrementStartCount();
                }

                TitleHelper.setTitleColor(this, !Intrinsics.areEqual("type_from_daily", BaseActivity.session.getFrom()) ? R.color.dark_16131c : R.color.blue_1a5cab);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the banner, pairing with the registration in onSwitchFragEvent.
        LogHelper.getInstance().log("RestBannerAds", "页面销毁，销毁广告");
        BannerAdHelper.getInstance().unregister(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see the new extras.
        setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }


    @Override
    public void onSwitchFragEvent(FragmentEvent event) {

        super.onSwitchFragEvent(event);

        // Info and countdown events are handled by super only.
        if (event instanceof InfoEvent || event instanceof CountdownEvent) {
            return;
        }

        // The banner registers only while the activity is resumed; info and back-from-info events
        // never register it.
        if (event instanceof NextStepEvent && this.resumed) {
            BannerAdHelper.getInstance().register(this);

        }
    }
}
