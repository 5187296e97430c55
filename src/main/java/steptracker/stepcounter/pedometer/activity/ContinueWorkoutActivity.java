/*
 * Asks the user whether to resume a workout that was cached in preferences, reusing the
 * exit-workout layout with continue texts. onCreate loads the cached session first and closes the
 * screen when there is none, then binds and fills the views and checks the killed status,
 * broadcasting a local fix request when needed. Choosing yes relaunches the workout. Choosing no
 * stops the running parts, hands the saved totals to the share screen or finishes the record
 * directly, and clears the cache so this screen closes on its next start.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.ActivityLauncher;
import bj.AnalyticsTracker;
import utils.KilledStatusHelper;
import helper.WorkoutRepository;
import app.util.LocalDataCleaner;
import helper.PrefsHelper;
import app.util.CoordFormat;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.service.WorkOutService;


import app.util.EventLogger;

import app.broadcast.LocalBroadcaster;

import si.IapManager;

public class ContinueWorkoutActivity extends BaseActivity implements View.OnClickListener {
    private ViewGroup rootLayout;
    private ViewGroup troubleShootingLayout;
    private TextView quitTitleView;
    private TextView quitDescView;
    private TextView quitButton;
    private TextView cancelButton;

    /**
     * Totals copied from the cached session by loadWorkoutRecord and passed unchanged to the share
     * screen or the record finisher.
     */
    private int workoutSteps;
    private int workoutDuration;
    private int workoutCalories;
    private long workoutStartTime;
    private float workoutDistance;

    @Override
    protected int getBackgroundColorResId() {
        return R.color.green_2073af;
    }

    @Override
    public String getPageTitle() {
        return "继续Workout界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);

        // Must run before bindViews: without a cached session there is nothing to continue, so the
        // screen closes before any view is touched.
        if (!loadWorkoutRecord()) {
            finish();
            return;
        }

        bindViews();
        setupViews();
        checkKilledStatus();
    }

    /**
     * Back is swallowed, so the screen can only be left through one of its buttons.
     */
    @Override
    public void onBackPressed() {
    }

    private boolean checkKilledStatus() {
        // The last argument is true only when the stored key_killed_status value equals 1.
        boolean needHandle = KilledStatusHelper.shouldShowFix(this, false,
                ActivityLauncher.getIntPref(this, "key_killed_status", 0) == 1);
        if (needHandle) {
            LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX"));
        }
        return needHandle;
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        troubleShootingLayout = findViewById(R.id.cl_trouble_shooting);
        quitTitleView = findViewById(R.id.tv_quit_title);
        quitDescView = findViewById(R.id.tv_quit_desc);
        quitButton = findViewById(R.id.tv_quit);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    private boolean loadWorkoutRecord() {
        // The first element of the cached array is the id used to look up the session; a missing
        // cache and a session that no longer exists both yield false.
        long[] sessionInfo = PrefsHelper.getWorkoutCache(this);
        if (sessionInfo == null) {
            return false;
        }
        app.timeline2.Session dailyRecord = LocalDataCleaner.findSession(this, sessionInfo[0]);
        if (dailyRecord == null) {
            return false;
        }
        workoutSteps = dailyRecord.getYear();
        workoutDuration = dailyRecord.getWeek();
        workoutCalories = dailyRecord.getDay();
        workoutStartTime = dailyRecord.getStartTime();
        workoutDistance = dailyRecord.getDistance();
        return true;
    }

    private void setupViews() {
        rootLayout.setBackgroundResource(R.drawable.shape_plan_continue_bg);
        troubleShootingLayout.setVisibility(View.VISIBLE);
        CoordFormat.applyNoOpFont(quitTitleView, true);
        quitTitleView.setText(R.string.continue_title);
        quitDescView.setText(R.string.continue_description);
        quitButton.setText(R.string.btn_yes);
        quitButton.setAllCaps(true);
        cancelButton.setText(R.string.btn_no);
        cancelButton.setAllCaps(true);
        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The trouble-shooting area is also clickable and opens the killed-status trouble-shooting
        // guide in onClick.
        troubleShootingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.cl_trouble_shooting) {
            KilledStatusHelper.getInstance(this).showTroubleShooting(this, true);
        } else if (viewId == R.id.tv_quit) {
            returnToWorkout();
            AnalyticsTracker.logEvent(this, "点击", getPageTitle(), "退出", null);
        } else if (viewId == R.id.tv_cancel) {
            finishWorkoutWithShare();
            AnalyticsTracker.logEvent(this, "点击", getPageTitle(), "取消", null);
        }
    }

    private void returnToWorkout() {
        WorkoutActivity.launchContinue(this, 1);
        finish();
    }

    private void finishWorkoutWithShare() {
        EventLogger.log("quitWorkout");
        IapManager.getInstance(this).stop(this);
        WorkOutService.cancelNotification(this);

        // Distance decides the ending: above 600 the share screen opens with its last flag true,
        // for example at 1200; exactly 0 skips sharing and finishes the record in the repository;
        // anything between, such as 300, opens the share screen with the flag false.
        if (workoutDistance > 600f) {
            ShareActivity.launch(this, workoutSteps, workoutDuration, workoutCalories,
                    workoutStartTime, false, true);
        } else if (workoutDistance == 0f) {
            WorkoutRepository.finishRecord(this, workoutSteps, workoutDuration, workoutCalories, workoutStartTime);
        } else {
            ShareActivity.launch(this, workoutSteps, workoutDuration, workoutCalories,
                    workoutStartTime, false, false);
        }

        // Clearing the cache after the hand-off means a later launch of this screen finds no
        // cached session and finishes at once.
        PrefsHelper.clearWorkoutCache(this);
        finish();
    }
}
