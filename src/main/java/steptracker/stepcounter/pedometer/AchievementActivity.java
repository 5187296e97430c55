/*
 * Shows the step and calorie badge screen of the pedometer and lets the user share it as an image.
 * Step and calorie totals come from the launch intent or from Navigator's shared values, then a
 * per-metric drift is added before they are compared with six fixed step targets and six calorie
 * targets. refreshBadges sets icons, dimming and progress rings and then calls updateBadge for the
 * header. Sharing moves the badge layout into the header, waits, captures the header as a bitmap,
 * writes it on a background thread, sends it through a chooser and restores the layout. Handler
 * messages 0 to 4 carry that sequence and its error toasts back to handleMessage.
 */
package steptracker.stepcounter.pedometer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.widget.WeakHandler;
import app.config2.DateUtil;
import app.util.LocaleUtils;
import app.util.EventLogger;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import steptracker.stepcounter.pedometer.utils.Navigator;
import steptracker.stepcounter.pedometer.view.ProgressView;
import steptracker.stepcounter.pedometer.widgets.SlideShineImageView;

/**
 * Messages from its own WeakHandler arrive in handleMessage. Clicks on the six step badges arrive
 * in onClick.
 */
public class AchievementActivity extends BaseActivity implements View.OnClickListener, WeakHandler.Callback {

    /**
     * The three tables are read by index. Badge icon i belongs to step target i. Calorie target i
     * drives calorieBadges[i]. chooseBadgeIndex needs sStepTarget in ascending order, because it
     * stops at the first target, counting down, that the count reaches.
     */
    private static int sBadgeIcon[] = {
            R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2, R.drawable.vector_ic_badge_3,
            R.drawable.vector_ic_badge_4, R.drawable.vector_ic_badge_5, R.drawable.vector_ic_badge_6};

    /**
     * Targets are inclusive: a total of exactly 5000 steps earns the first badge.
     */
    private static int sStepTarget[] = {
            5000, 10000, 15000, 50000, 80000, 120000}; //总步数大于等于5000,10000....

    /**
     * Compared with the integer calorie total in refreshBadges, so 249.9 calories plus drift,
     * truncated to 249, still misses 250.
     */
    private static int sCalorieTarget[] = {
            250, 500, 1000, 2000, 3500, 5000};//总卡路里大于等于250,500...

    Toolbar toolbar;
    ActionBar actionBar;

    ImageView headBadgeIcon;
    TextView headBadgeText1, headBadgeText2;
    TextView stepsDateRange, caloriesDateRange;
    ScrollView scrollContent;

    LinearLayout headArea;
    LinearLayout commonArea;

    /**
     * Header icon resource chosen by updateBadge, set on headBadgeIcon at the end of each call.
     */
    int badgeIconRes;

    WeakHandler<AchievementActivity> handler;

    SlideShineImageView[] stepBadges = new SlideShineImageView[6];
    ImageView[] calorieBadges = new ImageView[6];
    private ProgressView headProgress;
    ProgressView[] stepProgressViews = new ProgressView[6];
    /**
     * Registered in setupToolbar and unregistered in onDestroy, so the two calls pair up across
     * the activity's life.
     */
    StatusReceiver statusReceiver = null;
    boolean resumed = false;
    /**
     * True from switchToShareLayout until the end of restoreLayout. It stops a second share tap
     * from moving the badge layout again while a capture is pending.
     */
    boolean sharing = false;

    /**
     * Day keys from DateUtil for the shown week. lastDay is the start of the day on which they
     * were last computed, so the first onResume, with lastDay at 0, always computes them.
     */
    long startTime = 0;
    long lastDay = 0, endTime = 0;
    /**
     * Raw totals from the intent, a broadcast or Navigator's shared values. The drift is added
     * only when badges are drawn.
     */
    int steps = 0;
    double calories = 0;
    /**
     * Step target of the highest badge reached, or 0 when none is reached. shareImage adds the
     * target sentence to the shared text only when it is non-zero.
     */
    private int nextTarget = 0;
    /**
     * Index of the first badge whose progress ring refreshBadges made visible. updateBadge draws
     * the header ring only for this index.
     */
    private int currentBadgeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        // Views must be bound first. initHandler then loads steps and calories, and setupToolbar
        // calls refreshBadges, which reads both.
        initViews();
        initHandler();
        setupToolbar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u5206\u4eab", null);
                // A tap while sharing is true does nothing, apart from the logged event.
                if(!sharing) {
                    switchToShareLayout();
                    // The 200 ms delay gives the re-inflated header time to be laid out before
                    // message 0 runs takeScreenshot. Without it, headArea could still report its
                    // old size.
                    handler.sendEmptyMessageDelayed(0, 200);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in setupToolbar.
        unregisterReceiver(statusReceiver);
        statusReceiver = null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        //如果跨天了要重新计算起始时间
        long newTime = DateUtil.getTodayStart();
        // This compares only day starts, so returning on the same day keeps the range and skips
        // the date formatting.
        if (newTime != lastDay) {
            lastDay = newTime;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Moves today back or forward to the week start by DateUtil's offset. The day key of
            // that date is the range start, and six more days give the inclusive end.
            calendar.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(this, calendar.getTimeInMillis()));
            startTime = DateUtil.getDayKey(calendar);
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            endTime = DateUtil.getDayKey(calendar);

            updateDateRange();
        }
        // Shining is started in refreshBadges and paused in onPause. Resuming here restarts any
        // badge left paused when the screen returned.
        for (SlideShineImageView stepBage : stepBadges) {
            stepBage.resumeShine();
        }

    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        for (SlideShineImageView stepBage : stepBadges) {
            stepBage.pauseShine();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 256:
                // Request code 256 is the one takeScreenshot uses. A grant repeats the capture,
                // and the share layout is still in place because restoreLayout has not run yet.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // If no rationale should be shown, the request was refused for good, so
                        // the user is sent to the app settings with a hint. Otherwise only a
                        // "denied" toast is posted.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            handler.sendEmptyMessage(3);
                            Navigator.openAppSettings(this);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                    // Every denial puts the badge layout back, because no screenshot message will
                    // come to do it.
                    restoreLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called again after each layout swap, because inflating layout_common_badge makes new views
     * and every field must point at the current copies.
     */
    private void initViews() {
        headArea = findViewById(R.id.head_area);
        commonArea = findViewById(R.id.common_area);
        scrollContent = findViewById(R.id.sv_content);
        toolbar = findViewById(R.id.toolbar);

        headBadgeIcon = findViewById(R.id.iv_head_badge_icon);
        headBadgeText1 = findViewById(R.id.tv_head_badge_text_1);
        headBadgeText2 = findViewById(R.id.tv_head_badge_text_2);


        TextView tvWeeklyStepsTitle = findViewById(R.id.tv_weekly_steps);
        stepsDateRange = findViewById(R.id.tv_steps_date_range);

        TextView tvWeeklyCaloriesTitle = findViewById(R.id.tv_weekly_calories);
        caloriesDateRange = findViewById(R.id.tv_calories_date_range);

        stepBadges[0] = findViewById(R.id.iv_badge_step_1);
        stepBadges[1] = findViewById(R.id.iv_badge_step_2);
        stepBadges[2] = findViewById(R.id.iv_badge_step_3);
        stepBadges[3] = findViewById(R.id.iv_badge_step_4);
        stepBadges[4] = findViewById(R.id.iv_badge_step_5);
        stepBadges[5] = findViewById(R.id.iv_badge_step_6);
        calorieBadges[0] = findViewById(R.id.iv_badge_calories_1);
        calorieBadges[1] = findViewById(R.id.iv_badge_calories_2);
        calorieBadges[2] = findViewById(R.id.iv_badge_calories_3);
        calorieBadges[3] = findViewById(R.id.iv_badge_calories_4);
        calorieBadges[4] = findViewById(R.id.iv_badge_calories_5);
        calorieBadges[5] = findViewById(R.id.iv_badge_calories_6);

        headProgress = findViewById(R.id.iv_head_progressview);
        stepProgressViews[0] = findViewById(R.id.iv_badge_step_progressview_1);
        stepProgressViews[1] = findViewById(R.id.iv_badge_step_progressview_2);
        stepProgressViews[2] = findViewById(R.id.iv_badge_step_progressview_3);
        stepProgressViews[3] = findViewById(R.id.iv_badge_step_progressview_4);
        stepProgressViews[4] = findViewById(R.id.iv_badge_step_progressview_5);
        stepProgressViews[5] = findViewById(R.id.iv_badge_step_progressview_6);

        TextView tvBadgeStep1 = findViewById(R.id.tv_badge_step_1);
        TextView tvBadgeStep2 = findViewById(R.id.tv_badge_step_2);
        TextView tvBadgeStep3 = findViewById(R.id.tv_badge_step_3);
        TextView tvBadgeStep4 = findViewById(R.id.tv_badge_step_4);
        TextView tvBadgeStep5 = findViewById(R.id.tv_badge_step_5);
        TextView tvBadgeStep6 = findViewById(R.id.tv_badge_step_6);
        TextView tvBadgeCal1 = findViewById(R.id.tv_badge_calories_1);
        TextView tvBadgeCal2 = findViewById(R.id.tv_badge_calories_2);
        TextView tvBadgeCal3 = findViewById(R.id.tv_badge_calories_3);
        TextView tvBadgeCal4 = findViewById(R.id.tv_badge_calories_4);
        TextView tvBadgeCal5 = findViewById(R.id.tv_badge_calories_5);
        TextView tvBadgeCal6 = findViewById(R.id.tv_badge_calories_6);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int maxDisplaySize = 480;

        // On displays 480 px wide or less, titles drop to 14 sp and the date ranges and badge
        // captions to 10 sp.
        if (dm.widthPixels <= maxDisplaySize) {
            tvWeeklyStepsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stepsDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvWeeklyCaloriesTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            caloriesDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            tvBadgeStep1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeStep2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeStep3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeStep4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeStep5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeStep6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeCal1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeCal2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeCal3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeCal4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeCal5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadgeCal6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }

    }

    private void initHandler() {
        handler = new WeakHandler<>(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // With no extras, loadData falls back to Navigator's shared values.
            loadData(bundle);
        }
    }

    private void updateDateRange() {
        Date start = DateUtil.toCalendar(startTime).getTime();
        Date end = DateUtil.toCalendar(endTime).getTime();
        SimpleDateFormat format = DateUtil.getDateFormat(this);
        String startText = format.format(start);
        String endText = format.format(end);
        // The range is written into both section headers, for example "Mar 2 - Mar 8" if
        // DateUtil's format is month-day. Locale.ENGLISH only fixes the separator pattern.
        String date = String.format(Locale.ENGLISH, "%s - %s", startText, endText);
        stepsDateRange.setText(date);
        caloriesDateRange.setText(date);
    }

    private void setupToolbar() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int maxDisplaySize = 480;

        // Short screens of 480 px or less lose the ad container. It is removed through its parent
        // because a view cannot remove itself.
        if (dm.heightPixels <= maxDisplaySize) {
            View adLayout = findViewById(R.id.ad_layout);
            ViewParent parent = adLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adLayout);
            }

        }

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = Navigator.withTypeface(getString(R.string.badges).toUpperCase(), getString(R.string.roboto_regular));
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        // The receiver reloads totals and redraws the badges whenever the status broadcast
        // arrives, so the page follows live step counts.
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        registerReceiver(statusReceiver, filter);
        // Only the step badges get click listeners, so the calorie badges never change the header.
        bindBadgeClicks();
        refreshBadges();

    }

    private void bindBadgeClicks() {
        for (ImageView view : stepBadges) {
            view.setOnClickListener(this);
        }
    }

    private void loadData(Bundle bundle) {
        // A broadcast whose intent has no extras also reaches the shared-value branch. A missing
        // key in a non-null bundle reads as 0.
        if (bundle != null) {
            steps = bundle.getInt("bundle_key_steps");
            calories = bundle.getDouble("bundle_key_calorie");
        } else {
            Log.d("AchievementActivity", "setData with shared static value");
            Navigator.loadSharedData(this);
            steps = Navigator.sharedSteps;
            calories = Navigator.sharedCalories;
        }
    }

    private void refreshBadges() {
        int stepDrifting = Navigator.getDrift(this, 0).intValue();
        // Drift index 0 is for steps and index 1 for calories. Both are added before any
        // comparison with the targets.
        int stepCount = steps + stepDrifting;

        double caloriesDrifting = Navigator.getDrift(this, 1).doubleValue();
        int calorieCount = (int) (calories + caloriesDrifting);

        int oldLevel = Navigator.getBadgeLevel(this);
        // newLevel counts the targets reached, from 0 to 6. For example, 12000 steps reaches 5000
        // and 10000, so newLevel is 2 and nextTarget becomes sStepTarget[1], which is 10000.
        int newLevel = chooseBadgeIndex(headBadgeIcon, stepCount);
        if (newLevel != 0) {
            nextTarget = sStepTarget[newLevel - 1];
        }
        // oldLevel is the stored level, raised to the highest earned index if that is higher.
        // Badges above it show the unknown icon even when newLevel would allow more.
        if (oldLevel < newLevel - 1) oldLevel = newLevel - 1;
        // Capped at 5 so that, at 120000 steps or more, the checks using maxStepBage stay within
        // the six badges.
        int maxStepBage = Math.min(newLevel, sStepTarget.length - 1);

        boolean shouldShowAnimate = Navigator.shouldShowBadgeAnimate(this);
        //步数成就的图标刷新
        for (int i = 0; i < stepBadges.length; i++) {
            stepBadges[i].setShowAnimate(false);
            // Worked case with 12000 steps and a stored level of 1: oldLevel is 1 and maxStepBage
            // is 2. Badges 0 and 1 get their icons at full alpha, and badges 2 to 5 get the
            // unknown icon at 0.3.
            if (i > oldLevel) {
                stepBadges[i].setImageResource(R.drawable.vector_ic_badge_unknown);
                stepBadges[i].setAlpha(0.3f);
            } else {
                stepBadges[i].setImageResource(sBadgeIcon[i]);
                // Only the badge at oldLevel shines, and only when Navigator allows the animation
                // and that badge is below maxStepBage. Every badge first has its animation turned
                // off, so an earlier shine is cleared.
                if (i == oldLevel && shouldShowAnimate && i < maxStepBage) {
                    stepBadges[i].setShowAnimate(true);
                    stepBadges[i].startShine();
                }
                // Badges from maxStepBage upward are dimmed unless all six are earned.
                stepBadges[i].setAlpha(((i >= maxStepBage) && newLevel != 6) ? 0.3f : 1f);
            }
        }

        //卡路里成就的图标刷新
        int i;

        // Each calorie badge is lit on its own when calorieCount reaches its target. Their icons
        // never change here.
        for (i = sCalorieTarget.length - 1; i >= 0; i--) {
            if (calorieCount < sCalorieTarget[i]) {
                // badge not reach
                calorieBadges[i].setAlpha(0.3f);
            } else {
                calorieBadges[i].setAlpha(1f);
            }
        }
        boolean nextLevelItemIsHide = true;
        for (i = 0; i < stepProgressViews.length; i++) {
            // nextLevelItemIsHide lets only the first qualifying badge show a ring. With no steps,
            // or with all six earned, every ring is hidden.
            if (i >= maxStepBage && newLevel != 6 && stepCount != 0 && nextLevelItemIsHide) {
                stepProgressViews[i].setVisibility(View.VISIBLE);
                // The sweep is the share of the target in degrees. For example, 12000 of 15000
                // steps gives 360 × 12000 / 15000 = 288.
                stepProgressViews[i].setProgress(8, 360 * stepCount / sStepTarget[i]);
                if (nextLevelItemIsHide) {
                    nextLevelItemIsHide = false;
                    currentBadgeIndex = i;
                }
            } else {
                stepProgressViews[i].setVisibility(View.GONE);
            }
        }

        // The header shows the last badge earned. With no badge earned, it shows badge 0 and the
        // steps still needed.
        updateBadge(Math.max(0, newLevel - 1));
    }


    /**
     * It recomputes the step count and levels itself, so a click can call it directly.
     * currentBadgeIndex comes from the last refreshBadges call.
     */
    private void updateBadge(int index) {
        int stepCount = steps;
        int stepDrifting = Navigator.getDrift(this, 0).intValue();
        stepCount += stepDrifting;


        int newLevel = chooseBadgeIndex(null, stepCount);
        int oldLevel = Navigator.getBadgeLevel(this);
        if (oldLevel < newLevel - 1) oldLevel = newLevel - 1;
        // needed is negative or zero once the target is met. For example, index 2 at 12000 steps
        // gives 15000 - 12000 = 3000.
        int target = sStepTarget[index];
        int needed = target - stepCount;
        // With all six targets met, every badge is shown unlocked and the header ring is hidden.
        if (newLevel == sBadgeIcon.length) {
            badgeIconRes = sBadgeIcon[index];
            headBadgeIcon.setAlpha(1f);
            // The last badge gets one combined line with the "all badges complete" text, and the
            // separate number line is hidden.
            if (index != 5) {
                headBadgeText1.setVisibility(View.VISIBLE);
                headBadgeText1.setText(String.valueOf(target));
                headBadgeText2.setText(getString(R.string.steps));
            } else {
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setText(target + " " + getString(R.string.steps) + "\n" + getString(R.string.complete_all_badge));
            }

            headProgress.setVisibility(View.GONE);
        } else {
            // Above the unlocked level, the header keeps the icon hidden, as the grid does.
            if (index > oldLevel) {
                badgeIconRes = R.drawable.vector_ic_badge_unknown;
            } else {
                badgeIconRes = sBadgeIcon[index];
            }
            // A reached target shows its number at full alpha. An unreached one is dimmed and
            // shows the steps still missing.
            if (needed <= 0) {
                headBadgeIcon.setAlpha(1f);
                headBadgeText1.setVisibility(View.VISIBLE);
                headBadgeText1.setText(String.valueOf(target));
                headBadgeText2.setText(getString(R.string.steps));
                headProgress.setVisibility(View.GONE);

            } else {
                headBadgeIcon.setAlpha(0.3f);
                headBadgeText1.setVisibility(View.INVISIBLE);
                // The ring appears only for the badge that refreshBadges marked as next. Clicking
                // a further locked badge shows only the text.
                if (stepCount != 0 && index == currentBadgeIndex) {
                    headProgress.setVisibility(View.VISIBLE);
                    headProgress.setProgress(13, 360 * stepCount / target);
                } else {
                    headProgress.setVisibility(View.GONE);
                }
                String label = LocaleUtils.getStepUnit(this, needed);
                // The count is bolded through HTML and then passed to the next_badge_description
                // string. For 3000 steps missing, the inserted text is "<b>3000 </b>" plus the
                // unit that LocaleUtils returns for that count.
                String counter = String.format(Locale.ENGLISH,"<b>%d %s</b>", needed, label);
                String text = getString(R.string.next_badge_description, counter);
                headBadgeText2.setText(Navigator.fromHtml(text));
            }
        }
        headBadgeIcon.setImageResource(badgeIconRes);
    }

    //切换成共享图表的布局
    private void switchToShareLayout() {
        sharing = true;
        // The badge block is moved out of the scroll view and inflated again inside the header, so
        // one view, headArea, holds everything the screenshot draws.
        scrollContent.removeView(commonArea);
        getLayoutInflater().inflate(R.layout.layout_common_badge, headArea);
        headArea.setBackgroundResource(R.drawable.bg);
        // The old fields point at the removed views, so they are bound again and redrawn. Click
        // listeners are not bound here, since the layout is only for capturing.
        initViews();
        refreshBadges();
    }

    private void restoreLayout() {
        // Removes the copy inside the header, which is the current commonArea after the rebinding
        // in switchToShareLayout, and inflates a fresh one back into the scroll view.
        headArea.removeView(commonArea);
        getLayoutInflater().inflate(R.layout.layout_common_badge, scrollContent);
        headArea.setBackground(null);
        initViews();
        bindBadgeClicks();
        refreshBadges();
        // Cleared last, so that a new share tap is accepted only after the normal layout is fully
        // back.
        sharing = false;
    }

    // 返回的是成就图标的中索引，传进去的指针是图标指针
    public static int chooseBadgeIndex(ImageView imageView, int stepCount) {
        // It counts down from the highest target and stops at the first one that is reached. curr
        // ends as the number of targets reached, from 0 to 6.
        int i;
        int curr = sStepTarget.length;
        for (i = sStepTarget.length - 1; i >= 0; i--) {
            if (stepCount < sStepTarget[i]) {
                curr = i;
            } else {
                break;
            }
        }
        // With a null view it only computes the count, which is how updateBadge uses it.
        if (imageView == null) return curr;
        if (curr == 0) {
            imageView.setImageResource(R.drawable.vector_ic_badge_unknown);
        } else {
            // For a count of 1 to 5 this shows sBadgeIcon at that index. A count of 6 is capped to
            // the last icon.
            int iconIndex = Math.min(sBadgeIcon.length - 1, curr);
            imageView.setImageResource(sBadgeIcon[iconIndex]);
        }
        return curr;
    }

    /**
     * The extra keys match those read by loadData.
     */
    public static void startActivity2(Context context, int steps, double calories) {
        Intent intent = new Intent(context, AchievementActivity.class);
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_calorie", calories);
        Navigator.startActivitySafely(context, intent);
    }

    @Override
    public void onClick(View v) {
        // Badge view i maps to updateBadge(i), which rewrites only the header and leaves the grid
        // unchanged.
        switch (v.getId()) {
            case R.id.iv_badge_step_1:
                updateBadge(0);
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u6210\u5c310", null);
                break;
            case R.id.iv_badge_step_2:
                updateBadge(1);
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u6210\u5c311", null);
                break;
            case R.id.iv_badge_step_3:
                updateBadge(2);
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u6210\u5c312", null);
                break;
            case R.id.iv_badge_step_4:
                updateBadge(3);
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u6210\u5c313", null);
                break;
            case R.id.iv_badge_step_5:
                updateBadge(4);
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u6210\u5c314", null);
                break;
            case R.id.iv_badge_step_6:
                updateBadge(5);
                EventLogger.logEvent(this, "\u70b9\u51fb", "\u6210\u5c31\u9875\u9762", "\u6210\u5c315", null);
                break;
            default:
                break;
        }
    }


    void shareImage(String path) {
        if (hasStoragePermission(this)) {
            // A path under the cache directory counts as internal. Paths elsewhere use a plain
            // file Uri only before API 24.
            boolean internalFile = path.startsWith(getCacheDir().getAbsolutePath());
            File file = new File(path);
            Uri uri;
            // Files under the cache directory, and all files on API 24 and later, go through the
            // FileProvider. Its authority string must match the provider declared in the manifest.
            if (internalFile || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "pedometer.steptracker.calorieburner.stepcounter.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            StringBuffer sb = new StringBuffer();
            // The shared text is the target sentence, if any badge is reached, followed by the
            // share URL on its own line.
            if (nextTarget != 0) {
                sb.append(getString(R.string.share_text, String.valueOf(nextTarget)));
                sb.append("\n");
            }
            sb.append(getString(R.string.share_url));

            String title = getString(R.string.share_title, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            // Gives the receiving app read access to the content Uri from FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no app can take the share or the launch fails, the exception is logged and
            // nothing else happens.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
            } catch (Exception e) {
                EventLogger.logException(this,"shareScreenShot",e,false);
            }
        }
    }

    @SuppressLint("InlinedApi")
    boolean hasStoragePermission(Context context) {
        // A null context gives -100, which never equals PERMISSION_GRANTED, so the result is
        // false.
        int result = context != null ?
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) : -100;
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("InlinedApi")
    void takeScreenshot() {
        // Before API 23 the permission is granted at install, so the capture goes ahead without a
        // check. From API 23, a missing permission ends here, and onRequestPermissionsResult
        // resumes the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission(this)) {
                Toast.makeText(this, R.string.require_permission, Toast.LENGTH_SHORT).show();
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        256);
                return;
            }
        }
        Toast.makeText(this, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
        // Only the header is captured, which after switchToShareLayout also holds the badge grid.
        View v = headArea;
        int w = v.getWidth();
        int h = v.getHeight();
        // The bitmap is twice the view size on each side. A 720 × 1000 px header gives 1440 × 2000
        // px at 4 bytes each, or about 11.5 MB.
        Bitmap bitmap = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setBitmap(bitmap);
        // Scaling the canvas by 2 makes the view draw itself at double resolution into the larger
        // bitmap.
        canvas.scale(2, 2);
        v.draw(canvas);
        // The JPEG encoding and file write run off this thread, and the result comes back as
        // message 1 or 2.
        new ScreenshotThread(this, bitmap).start();
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 0 comes from the delayed share tap, 1 and 2 from ScreenshotThread, and 3 and 4
        // from the permission result.
        switch (msg.what) {
            case 0:
                takeScreenshot();
                break;
            case 1: {
                if (msg.obj instanceof String) {
                    shareImage((String) msg.obj);
                }
                // The layout is restored even if the message has no path. In that case nothing is
                // shared.
                restoreLayout();
                break;
            }
            case 2: {
                Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
                restoreLayout();
                break;
            }
            case 3:{
                Toast.makeText(this, R.string.guide_to_settings, Toast.LENGTH_SHORT).show();
                break;
            }
            case 4:{
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }

    //截图线程
    private static class ScreenshotThread extends Thread {
        /**
         * A weak reference lets the activity be collected while the file is being written. run
         * checks for that first.
         */
        final WeakReference<AchievementActivity> activityRef;
        Bitmap bitmap;

        public ScreenshotThread(AchievementActivity activity, Bitmap bitmap) {
            super();
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // If the activity is already gone, the bitmap is dropped and no message is sent.
            AchievementActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Permission is checked again because it can be revoked between the request and this
            // thread running.
            if (!activity.hasStoragePermission(activity)) {
                return;
            }
            // Every share writes the same file name, so each capture replaces the last.
            String path = FileUtils.getShareDir(activity);
            File f = new File(path, "screen_shot.jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // JPEG at quality 85. The handler message is sent only after the stream is flushed
                // and closed, so the file is complete when shared.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
                // Drops the thread's reference so the large bitmap can be collected while the
                // share proceeds.
                bitmap = null;
                Message.obtain(activity.handler, 1, f.getAbsolutePath()).sendToTarget();
            } catch (Exception e) {
                // Any failure, such as a missing directory, sends message 2, which shows an error
                // toast and restores the layout.
                activity.handler.sendEmptyMessage(2);
                e.printStackTrace();
            } finally {
                // Covers the case where compress or flush throws before the explicit close. A
                // second close after success is ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it can call loadData and refreshBadges on the activity that registered
     * it.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            // Only the status action is handled, and its extras replace steps and calories before
            // the redraw.
            switch (action) {
                case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS": {
                    loadData(b);
                    refreshBadges();
                    break;
                }
                default:
                    break;
            }
        }
    }


}
