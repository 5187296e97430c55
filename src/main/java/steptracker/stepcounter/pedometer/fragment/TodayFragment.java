/*
 * Shows today's step count, distance, calories and walking time, with a start/pause button, a wave
 * progress view and a circle animation. onCreateView binds the views and wires the listeners; the
 * listener setup also loads today's data and the running state from Navigator. It then registers
 * StatusReceiver, which copies the service's broadcast values into the steps, seconds, calories
 * and speed fields and calls updateState or updateValues to redraw. updateValues rewrites the
 * texts, animates the step count through StepCountAnimator and sets the wave progress.
 * scheduleRefresh and RefreshTask keep the circle animation going while new steps keep arriving,
 * and onPause and onResume save and restore the displayed count.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import me.itangqi.waveloadingview.WaveLoadingView;

import com.cylalor.permissionguide.PermissionGuideManager;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.R;
import app.countdown.SafeClickListener;
import app.config2.DateUtil;
import steptracker.stepcounter.pedometer.utils.AppSetup;
import steptracker.stepcounter.pedometer.utils.CalorieCalculator;
import steptracker.stepcounter.pedometer.utils.DebugLogger;
import app.util.EventLogger;
import steptracker.stepcounter.pedometer.utils.Navigator;
import steptracker.stepcounter.pedometer.utils.PermissionUtils2;
import steptracker.stepcounter.pedometer.view.CircleAnimationDrawable;

public class TodayFragment extends BasePagerFragment {

    /**
     * Cached counter state: loadSettings and onResume read it from Navigator, and clicks and
     * broadcasts change it. scheduleRefresh and updateValues read it.
     */
    private boolean isRunning = false;

    /**
     * Wall-clock millis of the last broadcast whose step count differed from steps.
     * scheduleRefresh treats the 1.5 seconds after this moment as active walking.
     */
    private long lastStepTime = 0;

    /**
     * steps is the latest total. displayedSteps is what stepCount shows and lags behind while an
     * animation runs. A negative stored value counts as none saved and is replaced by steps.
     */
    private int steps = 0;
    private int displayedSteps;
    private int seconds = 0;
    private double calories = 0;
    private double speed = 0;

    /**
     * The count animation currently posted on stepText, or null when none is pending.
     */
    private StepCountAnimator countAnimator = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // With a null parent, the root element's layout_* attributes are not applied.
        View v = inflater.inflate(R.layout.frag_today, null);

        // Views must be bound first, because setupListeners ends in loadSettings and updateState,
        // which touch every view.
        bindViews(v);
        setupListeners();

        // These five actions are exactly the ones StatusReceiver switches on.
        IntentFilter filter = new IntentFilter(
                "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction(
                "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_START_PAUSE");
        statusReceiver = new StatusReceiver();
        // Registered on the activity, so onDestroyView must unregister it or the activity keeps
        // delivering to a dead view.
        getActivity().registerReceiver(statusReceiver, filter);
        // This relies on loadSettings, run from setupListeners, having already set isRunning. If
        // the counter is paused, nothing is requested.
        requestData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(statusReceiver);
        statusReceiver = null;
        // Removes the posted count animation and refresh task, so neither runs against the
        // destroyed views.
        cancelCountAnimation();
        cancelRefresh();
        // The anonymous listeners hold a reference to this fragment. Clearing them breaks that
        // link from the old view tree.
        clearClickListeners();
    }

    View pauseCover;
    View topPadding;

    LinearLayout stepLayout;
    LinearLayout dataLayout;

    RelativeLayout startButton;
    ImageView startTextIcon;
    TextView startText;
    ImageView pauseTextIcon;
    TextView pauseText;
    TextView stepCount;
    TextView stepGoal;
    TextView pausedLabel;
    TextView stepText;
    TextView distanceValue;
    TextView calorieValue;
    TextView walkingTimeValue;
    TextView distanceLabel;
    TextView walkingTimeLabel;
    TextView kcalLabel;

    LinearLayout distanceLayout;
    LinearLayout calorieLayout;
    LinearLayout walkingTimeLayout;

    WaveLoadingView waveView;
    ImageView circleAnimation;

    /**
     * Created in setupListeners. The start/stop/pause helpers null-check it because onPause can
     * run without it.
     */
    CircleAnimationDrawable circleDrawable;

    void bindViews(View v) {
        pauseCover = v.findViewById(R.id.v_pause_cover);
        topPadding = v.findViewById(R.id.v_top_padding);

        stepLayout = v.findViewById(R.id.step_layout);
        dataLayout = v.findViewById(R.id.data_layout);

        startButton = v.findViewById(R.id.btn_start);
        startTextIcon = v.findViewById(R.id.btn_start_text_icon);
        startText = v.findViewById(R.id.btn_start_text);
        pauseTextIcon = v.findViewById(R.id.btn_pause_text_icon);
        pauseText = v.findViewById(R.id.btn_pause_text);
        pauseText.setText(getString(R.string.pause).toUpperCase());
        stepCount = v.findViewById(R.id.step_count);
        stepText = v.findViewById(R.id.step_text);
        stepGoal = v.findViewById(R.id.step_goal);
        calorieValue = v.findViewById(R.id.data_calorie);
        distanceValue = v.findViewById(R.id.data_distance);
        distanceLabel = v.findViewById(R.id.tv_label_distance);
        walkingTimeLabel = v.findViewById(R.id.tv_label_walking_time);
        kcalLabel = v.findViewById(R.id.tv_label_kcal);
        walkingTimeValue = v.findViewById(R.id.data_walking_time);
        waveView = v.findViewById(R.id.waveLoadingView);
        circleAnimation = v.findViewById(R.id.circle_animation);
        pausedLabel = v.findViewById(R.id.pause_text);
        pausedLabel.setText(getString(R.string.paused).toUpperCase());

        distanceLayout = v.findViewById(R.id.distance_layout);
        calorieLayout = v.findViewById(R.id.calorie_layout);
        walkingTimeLayout = v.findViewById(R.id.walking_time_layout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // On screens 480 px wide or narrower, the three values are forced to 18sp.
        if (dm.widthPixels <= 480) {
            calorieValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            distanceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            walkingTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    void setupListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from Navigator's live state rather than the cached isRunning, then
                // updates the cache to match.
                if (!Navigator.isCounterRunning(getActivity())) {
                    EventLogger.logEvent(getActivity(), "点击", "Today界面", "RESUME", null);
                    Navigator.startCounter(getActivity());
                    isRunning = true;
                } else {
                    EventLogger.logEvent(getActivity(), "点击", "Today界面", "PAUSE", null);
                    Navigator.pauseCounter(getActivity());
                    isRunning = false;
                }

                // Every tile and button click sends the same local broadcast after its own action.
                sendClickBroadcast();
                updateState(isRunning);
            }
        });

        waveView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventLogger.logEvent(getActivity(), "点击", "Today界面", "水波", null);
                Navigator.launchActivity(getActivity(),
                        new Intent(getActivity(), InstructionsActivity.class));
                sendClickBroadcast();
            }
        });

        distanceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventLogger.logEvent(getActivity(), "点击", "Today界面", "下方距离", null);
                // Each bottom tile opens the report with its own integer: 3 here, 1 for calories
                // and 2 for walking time.
                Navigator.openReport(getActivity(), 3);
                sendClickBroadcast();
            }
        });

        calorieLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventLogger.logEvent(getActivity(), "点击", "Today界面", "下方卡路里", null);
                Navigator.openReport(getActivity(), 1);
                sendClickBroadcast();
            }
        });

        walkingTimeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventLogger.logEvent(getActivity(), "点击", "Today界面", "点击下方时间", null);
                Navigator.openReport(getActivity(), 2);
                sendClickBroadcast();
            }
        });

        // The circle view is a square 80% of the screen width. For example, 1080 px gives 864. The
        // drawable then gets 432 and 432 minus 24dp, which is 360 at density 3.
        int mMarginSize = (int) (80 * getActivity().getResources().getDisplayMetrics().widthPixels / 100.0f);
        float density = getActivity().getResources().getDisplayMetrics().density;
        float paddingSize = 24 * density;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mMarginSize, mMarginSize);
        circleAnimation.setLayoutParams(lp);
        circleDrawable = new CircleAnimationDrawable(mMarginSize / 2f, mMarginSize / 2f - paddingSize);
        circleAnimation.setImageDrawable(circleDrawable);

        // These run last, after circleDrawable exists, because loadSettings calls updateState, and
        // that reaches the drawable.
        updateUnits();
        loadSettings();
        adjustTopPadding();
    }

    void updateUnits() {
        // Unit type 0 selects kilometres and any other value miles. updateValues uses the same
        // rule.
        if (Navigator.getUnitType(getActivity()) == 0) {
            distanceLabel.setText(getString(R.string.unit_km));
        } else {
            distanceLabel.setText(getString(R.string.unit_miles));
        }

        // The translated label may be wider than its view, so setFittedText shrinks it to fit.
        setFittedText(walkingTimeLabel, getString(R.string.walking_time));

        kcalLabel.setText(getString(R.string.unit_kcal));
    }

    /**
     * Stays at 1000 only until loadSettings replaces it with the stored goal.
     */
    int goal = 1000;

    void loadSettings() {
        FragmentActivity activity = getActivity();
        goal = Navigator.getGoal(activity);
        stepGoal.setText(getString(R.string.goal_with_value, String.valueOf(goal)));
        // Fills Navigator's static today* fields, which are read just below.
        Navigator.loadTodayData(activity);

        displayedSteps = Navigator.getDisplayedSteps(activity);
        steps = Navigator.todaySteps;
        if (displayedSteps < 0) {
            displayedSteps = steps;
        }
        seconds = Navigator.todaySeconds;
        calories = Navigator.todayCalories;
        speed = Navigator.todaySpeed;
        isRunning = Navigator.isCounterRunning(activity);

        boolean shouldStart = Navigator.shouldStartCounter(activity);
        boolean showProfile = Navigator.shouldShowProfile(activity);
        boolean shouldAutoStart = Navigator.shouldAutoStart(activity, !showProfile);
        DebugLogger.getInstance().log(activity, "service started:" + isRunning + ", should start:" + shouldStart + " show profile:" + showProfile);
        // Auto-start happens only when the profile screen is not pending, the counter is not
        // running and either start condition holds.
        if (!showProfile && !isRunning
                && (shouldAutoStart || shouldStart)) {
            Navigator.startCounter(activity);
            isRunning = true;
            // The fix-issue hint is offered once: showFixIssueHint stores this key when it
            // actually sends the hint.
            if (shouldStart && !Navigator.getBooleanPref(activity, "key_fix_issue_showed")) {
                showFixIssueHint();
            }
        }

        updateState(isRunning);
    }

    void requestData() {
        // Skipped when paused or detached. The service reply arrives as a BROADCAST_STATUS.
        if (isRunning && getActivity() != null) {
            getActivity().sendBroadcast(new Intent(
                    "pedometer.steptracker.calorieburner.stepcounter" +
                            ".ACTION_BROADCAST_REQ_DATA"));
        }
    }

    private void showFixIssueHint() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The flag is set only when a permission fix is needed and the guide is not already shown,
        // so a skipped hint can be offered later.
        if (PermissionUtils2.needsPermissionFix(activity, true)
                && !PermissionGuideManager.getInstance().isGuideShown()) {
            Navigator.setBooleanPref(activity, "key_fix_issue_showed", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    new Intent("pedometer.steptracker.calorieburner.stepcounter" +
                            ".ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE"));
        }
    }

    /**
     * Works in dp of screen height. Below 540dp the padding is 0. From 540 to 579dp it is height
     * minus 540, so 560dp gives 20dp, which is 40 px at density 2. At 580dp and above the layout's
     * own height stays.
     */
    private void adjustTopPadding() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dHeight = dm.heightPixels / dm.density;
        if (dHeight < 540) {
            topPadding.getLayoutParams().height = 0;
        } else if (dHeight < 580) {
            // (dHeight - 540) * 40 / 40 equals dHeight - 540.
            float pad = (dHeight - 540f) * 40 / 40f;
            topPadding.getLayoutParams().height = (int) (pad * dm.density);
        }
    }

    void updateState(boolean running) {
        // Values are refreshed with the animation flag true before the running or paused visuals
        // are applied.
        updateValues(true);
        if (running) {
            pauseCover.setVisibility(View.INVISIBLE);
            stepCount.setAlpha(1f);
            startButton.setBackgroundResource(R.drawable.selector_main_pause);

            waveView.setWaveColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            pausedLabel.setVisibility(View.INVISIBLE);

            startTextIcon.setVisibility(View.GONE);
            startText.setVisibility(View.GONE);
            pauseTextIcon.setVisibility(View.VISIBLE);
            pauseText.setVisibility(View.VISIBLE);
            waveView.a();

            // force posts the refresh at once, but only if a step arrived within the last 1.5
            // seconds.
            scheduleRefresh(true);
        } else {
            pauseCover.setVisibility(View.VISIBLE);
            startButton.setBackgroundResource(R.drawable.selector_main_start);
            waveView.setWaveColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

            startTextIcon.setVisibility(View.VISIBLE);
            startText.setVisibility(View.VISIBLE);
            // START with no PAUSED label appears when the counter has not started yet and
            // auto-start is allowed. Otherwise the button reads RESUME and PAUSED is shown.
            if (!Navigator.hasStarted && Navigator.shouldAutoStart(getActivity(), false)) {
                pausedLabel.setVisibility(View.INVISIBLE);
                startText.setText(getString(R.string.start).toUpperCase());
            } else {
                pausedLabel.setVisibility(View.VISIBLE);
                startText.setText(getString(R.string.resume).toUpperCase());
            }

            pauseTextIcon.setVisibility(View.GONE);
            pauseText.setVisibility(View.GONE);
            waveView.b();

            // Pausing drops the refresh task and fully stops the circle, not just pauses it.
            cancelRefresh();
            stopCircleAnimation();
        }
    }

    /**
     * The argument is whether RefreshTask rescheduled itself, not the counter state. If
     * rescheduled and running, the circle starts. If not rescheduled but running, it pauses. If
     * the counter is not running, it stops.
     */
    void onRunningChanged(boolean isRunning) {
        if (!isRunning) {
            if (this.isRunning) {
                pauseCircleAnimation();
            } else {
                stopCircleAnimation();
            }
        } else {
            if (this.isRunning) {
                startCircleAnimation();
            }
        }
    }

    RefreshTask refreshTask;

    // Keeps refreshing while steps changed within the last 1.5 seconds
    boolean scheduleRefresh(boolean force) {
        boolean scheduled = false;
        if (lastStepTime + 1500 > System.currentTimeMillis() && isRunning) {
            scheduled = true;
            if (refreshTask == null) {
                refreshTask = new RefreshTask();
            } else {
                stepLayout.removeCallbacks(refreshTask);
            }

            if (force) {
                stepLayout.post(refreshTask);
            } else {
                stepLayout.postDelayed(refreshTask, 1500);
            }
        } else if (refreshTask != null) {
            stepLayout.removeCallbacks(refreshTask);
        }

        return scheduled;
    }

    void cancelRefresh() {
        if (refreshTask != null) {
            // Nulling the task makes the next scheduleRefresh create a fresh one.
            stepLayout.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

    void clearClickListeners() {
        startButton.setOnClickListener(null);
        waveView.setOnClickListener(null);
        walkingTimeLayout.setOnClickListener(null);
        calorieLayout.setOnClickListener(null);
        distanceLayout.setOnClickListener(null);
    }

    void sendClickBroadcast() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    new Intent("pedometer.steptracker.calorieburner.stepcounter" +
                            ".ACTION_LOCAL_BROADCAST_ACTION_CLICKED"));
        }
    }

    @Override
    public void onPause() {
        // Animations stop first. The saved displayedSteps lets onResume or loadSettings continue
        // the count without replaying it.
        stopCircleAnimation();
        if (waveView != null) {
            waveView.b();
        }
        super.onPause();
        Navigator.saveDisplayedSteps(getContext(), displayedSteps);
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        // The service may have started or stopped while the fragment was paused, so the state is
        // re-read here.
        if (Navigator.isCounterRunning(activity)) {
            isRunning = true;
        } else {
            isRunning = false;
        }

        boolean shouldStart = Navigator.shouldStartCounter(activity);
        boolean showProfile = Navigator.shouldShowProfile(activity);
        boolean shouldAutoStart = Navigator.shouldAutoStart(activity, !showProfile);
        if ((shouldAutoStart || shouldStart) && !isRunning && !showProfile) {
            Navigator.startCounter(activity);
            isRunning = true;
            if (shouldStart && !Navigator.getBooleanPref(activity, "key_fix_issue_showed")) {
                showFixIssueHint();
            }
        }

        // Restores the saved count with the same negative-means-none fallback as loadSettings.
        displayedSteps = Navigator.getDisplayedSteps(activity);
        if (displayedSteps < 0) {
            displayedSteps = steps;
        }

        updateState(isRunning);
        super.onResume();
    }

    void startCircleAnimation() {
        if (circleDrawable != null) {
            circleDrawable.start();
        }
    }

    void stopCircleAnimation() {
        if (circleDrawable != null) {
            circleDrawable.stop();
        }
    }

    void pauseCircleAnimation() {
        if (circleDrawable != null) {
            circleDrawable.pause();
        }
    }

    // Counts the displayed steps up towards the current step count over a fixed duration
    private class StepCountAnimator implements Runnable {

        /**
         * intervalMs is the delay between frames. startSteps is the count shown when the animation
         * began. startTime comes from elapsedRealtime and moves later in burst mode.
         */
        int intervalMs;
        int startSteps;
        int durationMs;
        long startTime;

        boolean useStartBurst = false;
        int burstCount = 0;

        StepCountAnimator(int intervalMs, int startSteps, int durationMs) {
            this.intervalMs = intervalMs;
            this.startSteps = startSteps;
            this.durationMs = durationMs;
            this.startTime = SystemClock.elapsedRealtime();
            // steps here is the outer field at construction time. Burst mode applies when the gap
            // times 100 is under the duration, which means fewer than 10 steps for 1000 ms. A gap
            // of 5 gives 500 < 1000, so burst mode is on.
            if ((steps - this.startSteps) * 100 < durationMs) {
                this.useStartBurst = true;
                burstCount = 0;
            }
        }

        private boolean isFinished() {
            long ct = SystemClock.elapsedRealtime();
            return ct - startTime >= durationMs;
        }

        @Override
        public void run() {
            boolean changed = false;
            long ct = SystemClock.elapsedRealtime();
            int ds;
            long diff = ct - startTime;
            // Once the duration has passed, the count snaps to the current steps, which may have
            // grown since the start, and the animation ends.
            if (diff >= durationMs) {
                if (displayedSteps != steps) {
                    changed = true;
                    displayedSteps = steps;
                }
                cancelCountAnimation();
            } else {
                // Linear interpolation of the gap over elapsed time. A gap of 30 at 500 of 1000 ms
                // gives 15.
                ds = (int) ((steps - startSteps) * diff / durationMs);
                // In burst mode a frame shows at most one step beyond burstCount. If the next
                // frame would land exactly one step further, startTime moves one interval later,
                // which stretches the remaining progress. burstCount grows only on frames where ds
                // exceeds it.
                if (useStartBurst && ds > burstCount) {
                    int pds = (int) (diff + intervalMs) * (steps - startSteps) / durationMs;
                    if (pds == ds + 1) {
                        startTime += intervalMs;
                    }
                    if (ds > burstCount + 1) {
                        ds = burstCount + 1;
                    }
                    burstCount++;
                }
                ds = startSteps + ds;
                // The shown count only moves up here, so a frame never lowers it.
                if (displayedSteps < ds) {
                    changed = true;
                    displayedSteps = ds;
                }
                // The animation reposts itself every interval until the duration is reached.
                stepText.postDelayed(this, intervalMs);
            }
            // 变化显示的步数
            if (changed) {
                FragmentActivity activity = getActivity();
                // AppSetup.getStepText needs the activity, so the texts are skipped once the
                // fragment is detached.
                if (activity != null) {
                    stepCount.setText(String.valueOf(displayedSteps));
                    stepText.setText(AppSetup.getStepText(activity, displayedSteps));
                }
            }
        }

        int getIntervalMs() {
            return intervalMs;
        }
    }

    /**
     * A running animation first gets one catch-up frame. The frame it reposts is removed by the
     * cancel just after. The count then animates again from displayedSteps: 30 ms frames over 1000
     * ms. A single new step with no animation in flight is set directly, and so are equal or lower
     * counts. For example, 100 to 101 updates at once, while 100 to 105 animates.
     */
    private void updateStepsAnimation() {
        boolean unfinished = false;
        if (countAnimator != null && !countAnimator.isFinished()) {
            unfinished = true;
            countAnimator.run();
        }
        cancelCountAnimation();
        if (steps - displayedSteps > 0 && (unfinished || steps - displayedSteps != 1)) {
            countAnimator = new StepCountAnimator(30, displayedSteps, 1000);
            stepText.postDelayed(countAnimator, countAnimator.getIntervalMs());
        } else {
            displayedSteps = steps;
            stepCount.setText(String.valueOf(displayedSteps));
            stepText.setText(AppSetup.getStepText(this.getActivity(), displayedSteps));
        }
    }

    private void cancelCountAnimation() {
        if (countAnimator != null) {
            stepText.removeCallbacks(countAnimator);
            countAnimator = null;
        }
    }

    void updateValues(boolean useAnim) {
        CalorieCalculator calorieCalculator =
                CalorieCalculator.getInstance(getActivity());
        float dis = calorieCalculator.getDistance(steps);
        if (Navigator.getUnitType(getActivity()) != 0) {
            dis = CalorieCalculator.toMiles(dis);
        }

        // Half-up rounding to 2 decimals for distance and 1 for calories, so 1.2371 shows 1.24 and
        // 45.27 shows 45.3.
        float f = new BigDecimal(dis).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        distanceValue.setText(String.valueOf(f));
        float f2 = new BigDecimal(calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        calorieValue.setText(String.valueOf(f2));

        // Integer minutes, so 125 seconds becomes 2.
        String walkingCurrentStateTxt = DateUtil.formatMinutes(getContext(), seconds / 60, false);
        setFittedText(walkingTimeValue, walkingCurrentStateTxt);

        updateStepsAnimation();

        int progress;
        // Progress is a percentage capped at 100: a goal of 8000 with 2000 steps gives 25. A goal
        // of 0 or less gives 100 once steps exceed it, otherwise 0.
        if (goal > 0) {
            progress = steps * 100 / goal;
            if (progress > 100) {
                progress = 100;
            }
        } else {
            if (steps > goal) {
                progress = 100;
            } else {
                progress = 0;
            }
        }

        // When the counter is paused, null is passed instead of the useAnim flag.
        waveView.a(progress, isRunning ? useAnim : null);
    }

    // Sets the text and shrinks the text size until it fits the view width
    private void setFittedText(TextView textView, final String text) {
        // Before layout the width is 0, so the fit is retried in a post. The retry re-reads the
        // view's current text, so a later setText wins over this call's text.
        TextPaint paint = textView.getPaint();
        int width = textView.getWidth();
        textView.setText(text);
        if (width == 0) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    CharSequence curStr = textView.getText();
                    if (curStr != null) {
                        setFittedText(textView, curStr.toString());
                    } else {
                        setFittedText(textView, text);
                    }
                }
            });
        } else {
            float textWidth = paint.measureText(text);
            // Each pass scales the size by width/textWidth, dropping at least 1 px, and gives up
            // below 10 px. Size 40 with width 200 and text 250 becomes 32. The size is never
            // raised again for shorter text.
            while (width < textWidth) {
                float currentSize = textView.getTextSize();
                float newSize = currentSize * width / textWidth;
                if (currentSize - newSize < 1) {
                    newSize = currentSize - 1;
                }
                if (newSize < 10) {
                    return;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                textWidth = paint.measureText(text);
            }
        }
    }

    StatusReceiver statusReceiver;

    /**
     * Applies the service's status and config broadcasts to the fields and views. Each action is
     * handled in its own case.
     */
    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            switch (action) {
                case "pedometer.steptracker.calorieburner.stepcounter" +
                        ".BROADCAST_STATUS":
                    if (b != null) {
                        // lastStepTime moves only when the count actually changes, which is what
                        // keeps scheduleRefresh's 1.5-second window open.
                        int steps = b.getInt("bundle_key_steps", 0);
                        if (steps != TodayFragment.this.steps) {
                            lastStepTime = System.currentTimeMillis();
                            TodayFragment.this.steps = steps;
                        }

                        seconds = b.getInt("bundle_key_seconds", 0);
                        calories = b.getDouble("bundle_key_calorie", 0);
                        speed = b.getDouble("bundle_key_now_speed", 0);
                        // The service reports a quit flag, and running is its negation, so a
                        // missing flag reads as running.
                        boolean isRunning = !b.getBoolean("bundle_key_counter_is_quit", false);
                        // A full updateState runs only on a state change. Otherwise
                        // updateValues(false) runs, and the false reaches only the wave view, so
                        // the step count still animates.
                        if (isRunning != TodayFragment.this.isRunning) {
                            TodayFragment.this.isRunning = isRunning;
                            updateState(TodayFragment.this.isRunning);
                        } else {
                            updateValues(false);
                        }

                        scheduleRefresh(true);
                    }
                    break;
                case "pedometer.steptracker.calorieburner.stepcounter" +
                        ".BROADCAST_CONFIG":
                    if (b != null) {
                        // Bundle.getFloat returns 0 for a missing key, so absent values reach
                        // setConfig as 0.
                        float stride = b.getFloat("key_step_stride");
                        float stepDuration = b.getFloat("key_step_duration");
                        float weight = b.getFloat("key_weight");
                        CalorieCalculator calorieCalculator =
                                CalorieCalculator.getInstance(getActivity());
                        calorieCalculator.setConfig(stride, stepDuration, weight);
                        updateValues(false);
                    }
                    break;
                case "pedometer.steptracker.calorieburner.stepcounter" +
                        ".BROADCAST_EXTRA_CONFIG":
                    loadSettings();
                    break;
                case "pedometer.steptracker.calorieburner.stepcounter" +
                        ".BROADCAST_CONFIG_UNIT_TYPE_CHANGE":
                    updateUnits();
                    updateValues(false);
                    break;
                case "pedometer.steptracker.calorieburner.stepcounter" +
                        ".ACTION_BROADCAST_START_PAUSE":
                    isRunning = !isRunning;
                    updateState(isRunning);
                    break;
            }
        }
    }

    /**
     * Each run reschedules itself while steps are recent and passes the result to
     * onRunningChanged, so the circle pauses once walking stops.
     */
    class RefreshTask implements Runnable {
        @Override
        public void run() {
            boolean isScheduled = scheduleRefresh(false);
            onRunningChanged(isScheduled);
        }
    }
}
