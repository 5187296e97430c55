/*
 * Renders the achievement screen: six step badges and six calorie badges unlocked by today's
 * counts from RecordPrefs plus RecordPrefs.getHistoryTotal, a head area detailing one badge, and a
 * seven-day date range. onCreateView binds the views, copies the shared counts, creates the
 * handler and registers a receiver whose broadcasts reload the counts and rerun refreshBadges.
 * refreshBadges styles the grid, places one progress ring and passes a level to refreshBadge for
 * the head. Sharing moves the grid into headArea, draws it to a bitmap and saves it on
 * ScreenshotThread, which reports back as handler message 1 or 2; the grid is then moved back.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.Manifest;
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
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import steptracker.stepcounter.pedometer.R;
import app.config2.DateUtil;
import app.util.LocaleUtils;
import app.widget.WeakHandler;
import bj.AnalyticsTracker;
import steptracker.stepcounter.pedometer.utils.RecordPrefs;
import steptracker.stepcounter.pedometer.utils.StorageUtils;
import steptracker.stepcounter.pedometer.view.ProgressView;
import steptracker.stepcounter.pedometer.widgets.SlideShineImageView;

public class AchievementFragment extends BaseRecordsFragment implements View.OnClickListener, WeakHandler.Callback {

    /**
     * One icon per step level, index-aligned with stepThresholds and the six stepBadges views;
     * refreshBadge treats badgeIcons.length as the all-badges-earned level.
     */
    private static int[] badgeIcons = new int[]{R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2,
            R.drawable.vector_ic_badge_3, R.drawable.vector_ic_badge_4, R.drawable.vector_ic_badge_5,
            R.drawable.vector_ic_badge_6};
    /**
     * Must stay ascending: applyBadgeLevel scans from the top and stops at the first threshold
     * already reached, so its result is the count of thresholds met.
     */
    private static int[] stepThresholds = new int[]{5000, 10000, 15000, 50000, 80000, 120000};
    /**
     * Same ascending rule applies for getCalorieLevel; refreshBadges dims each calorie badge whose
     * threshold exceeds the calorie total.
     */
    private static int[] calorieThresholds = new int[]{250, 500, 1000, 2000, 3500, 5000};
    Toolbar toolbar;
    ScrollView scrollView;
    LinearLayout headArea;
    LinearLayout commonArea;
    ImageView headBadgeIcon;
    TextView headBadgeText1;
    TextView headBadgeText2;
    TextView headBadgeText3;
    TextView stepsDateRange;
    TextView caloriesDateRange;
    /**
     * Icon the head area last showed, written at the end of refreshBadge.
     */
    int currentBadgeIconRes;
    /**
     * Delivers screenshot and permission outcomes to handleMessage; created in initData, so it is
     * null until onCreateView has run.
     */
    WeakHandler<AchievementFragment> handler;
    SlideShineImageView[] stepBadges = new SlideShineImageView[6];
    ImageView[] calorieBadges = new ImageView[6];
    /**
     * Registered in onCreateView and unregistered in onDestroyView; the reference is kept so the
     * same instance can be removed.
     */
    AchievementFragment.StatusReceiver statusReceiver = null;
    boolean resumed = false;
    /**
     * True while the badge grid sits inside headArea for a screenshot; blocks a second share until
     * showHeadLayout clears it.
     */
    boolean isCommonLayout = false;
    long weekStart = 0;
    /**
     * Holds today's day key from the last onResume that recomputed the range, not a week start; a
     * change of day triggers the recomputation.
     */
    long lastWeekStart = 0;
    long weekEnd = 0;
    /**
     * Today's step count as last loaded; history totals are added on top whenever badges are
     * computed.
     */
    int steps = 0;
    double calories = 0;
    DisplayMetrics displayMetrics = null;
    ProgressView[] stepProgressViews = new ProgressView[6];
    /**
     * Threshold of the highest badge reached, used in the share text; stays 0 until a badge is
     * reached.
     */
    private int shareSteps = 0;
    /**
     * Index of the badge whose progress ring refreshBadges showed; refreshBadge shows the head
     * ring only for this index.
     */
    private int currentBadgeIndex = 0;
    private ProgressView headProgressView;
    /**
     * Set to null in onDestroyView; handleMessage checks it before restoring the layout.
     */
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achievements, container, false);
        rootView = view;
        // Order matters: views are bound and initData copies the counts before
        // registerStatusReceiver, which paints the badges through those views.
        bindViews(view);
        initData();
        registerStatusReceiver();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_share:
                AnalyticsTracker.logEvent(getContext(), "点击", "成就页面", "分享", null);
                if (!isCommonLayout) {
                    // recovery to headArea
                    showCommonLayout();
                    // The 200 ms delay posts the capture after the swap, giving the inflated grid
                    // a layout pass before takeScreenshot draws headArea.
                    handler.sendEmptyMessageDelayed(0, 200);// take screenshot for share
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context ctx = getContext();
        // Each onCreateView registers a fresh receiver, so it is removed here to keep one
        // registration per view.
        if (statusReceiver != null) {
            ctx.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        rootView = null;
        // Reset so a recreated view can share again even if a capture was cut off.
        isCommonLayout = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        long start = DateUtil.todayKey();
        // Recomputes only when the day key changed, so repeated resumes on the same day reuse the
        // range.
        if (start != lastWeekStart) {
            // recompute the week range
            lastWeekStart = start;

            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(System.currentTimeMillis());
            // start of week
            date.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(getContext(), date.getTimeInMillis()));
            weekStart = DateUtil.getDayKey(date);
            // end of week
            date.add(Calendar.DAY_OF_YEAR, 6);
            weekEnd = DateUtil.getDayKey(date);

            updateDateRange();
        }

        // Restarts the badge shine animations paused in onPause.
        for (SlideShineImageView v : stepBadges)
            v.resumeIfAttached();

    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();

        for (SlideShineImageView v : stepBadges)
            v.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 256 is the request code used by takeScreenshot.
            case 256: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the capture now that writing is allowed; the badge grid is still
                    // inside headArea.
                    takeScreenshot();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A denial that still allows a rationale shows the denied toast (message
                        // 4); otherwise the settings hint (message 3) shows and
                        // RecordPrefs.openAppSettings is called.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(3);
                            RecordPrefs.openAppSettings(getActivity());
                        }
                    }
                    // Restore the normal layout
                    showHeadLayout();
                }

                break;
            }
        }
    }

    /**
     * Looks up every view from the given root; rerun after each layout swap because inflating the
     * badge layout creates new view instances that the fields must point at.
     */
    private void bindViews(View view) {
        headArea = view.findViewById(R.id.head_area);
        commonArea = view.findViewById(R.id.common_area);
        scrollView = view.findViewById(R.id.sv_content);
        toolbar = view.findViewById(R.id.toolbar);
        headBadgeIcon = view.findViewById(R.id.iv_head_badge_icon);
        headBadgeText1 = view.findViewById(R.id.tv_head_badge_text_1);
        headBadgeText2 = view.findViewById(R.id.tv_head_badge_text_2);
        headBadgeText3 = view.findViewById(R.id.tv_head_badge_text_3);

        TextView weeklySteps = view.findViewById(R.id.tv_weekly_steps);
        stepsDateRange = view.findViewById(R.id.tv_steps_date_range);
        TextView weeklyCalories = view.findViewById(R.id.tv_weekly_calories);
        caloriesDateRange = view.findViewById(R.id.tv_calories_date_range);

        // The step badge, calorie badge and progress arrays are index-aligned with the threshold
        // arrays.
        stepBadges[0] = view.findViewById(R.id.iv_badge_step_1);
        stepBadges[1] = view.findViewById(R.id.iv_badge_step_2);
        stepBadges[2] = view.findViewById(R.id.iv_badge_step_3);
        stepBadges[3] = view.findViewById(R.id.iv_badge_step_4);
        stepBadges[4] = view.findViewById(R.id.iv_badge_step_5);
        stepBadges[5] = view.findViewById(R.id.iv_badge_step_6);

        calorieBadges[0] = view.findViewById(R.id.iv_badge_calories_1);
        calorieBadges[1] = view.findViewById(R.id.iv_badge_calories_2);
        calorieBadges[2] = view.findViewById(R.id.iv_badge_calories_3);
        calorieBadges[3] = view.findViewById(R.id.iv_badge_calories_4);
        calorieBadges[4] = view.findViewById(R.id.iv_badge_calories_5);
        calorieBadges[5] = view.findViewById(R.id.iv_badge_calories_6);

        headProgressView = view.findViewById(R.id.iv_head_progressview);

        stepProgressViews[0] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_1);
        stepProgressViews[1] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_2);
        stepProgressViews[2] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_3);
        stepProgressViews[3] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_4);
        stepProgressViews[4] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_5);
        stepProgressViews[5] = (ProgressView) view.findViewById(R.id.iv_badge_step_progressview_6);

        TextView achievementHint1 = (TextView) view.findViewById(R.id.tv_badge_step_1);
        TextView achievementHint2 = (TextView) view.findViewById(R.id.tv_badge_step_2);
        TextView achievementHint3 = (TextView) view.findViewById(R.id.tv_badge_step_3);
        TextView achievementHint4 = (TextView) view.findViewById(R.id.tv_badge_step_4);
        TextView achievementHint5 = (TextView) view.findViewById(R.id.tv_badge_step_5);
        TextView achievementHint6 = (TextView) view.findViewById(R.id.tv_badge_step_6);
        TextView calorieHint1 = (TextView) view.findViewById(R.id.tv_badge_calories_1);
        TextView calorieHint2 = (TextView) view.findViewById(R.id.tv_badge_calories_2);
        TextView calorieHint3 = (TextView) view.findViewById(R.id.tv_badge_calories_3);
        TextView calorieHint4 = (TextView) view.findViewById(R.id.tv_badge_calories_4);
        TextView calorieHint5 = (TextView) view.findViewById(R.id.tv_badge_calories_5);
        TextView calorieHint6 = (TextView) view.findViewById(R.id.tv_badge_calories_6);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Compared in raw pixels, not dp; because bindViews reruns after each swap, the new views
        // get the small sizes too.
        if (dm.widthPixels <= 480) {// smaller texts on narrow screens
            weeklySteps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stepsDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            weeklyCalories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            caloriesDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            achievementHint1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            achievementHint2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            achievementHint3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            achievementHint4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            achievementHint5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            achievementHint6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieHint1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieHint2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieHint3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieHint4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieHint5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            calorieHint6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);


        }
    }

    private void initData() {
        // Copies the static values in RecordPrefs without reloading them; restoreData reloads on
        // broadcasts.
        steps = RecordPrefs.todaySteps;
        calories = RecordPrefs.calories;
        handler = new WeakHandler<AchievementFragment>(this);
    }

    private void updateDateRange() {
        Date start = DateUtil.toCalendar(weekStart).getTime();
        Date end = DateUtil.toCalendar(weekEnd).getTime();
        SimpleDateFormat sdf = DateUtil.getDateFormat(getContext());
        // Locale.ENGLISH affects only the separator format. The dates follow the format from
        // DateUtil.
        String range = String.format(Locale.ENGLISH, "%s - %s", sdf.format(start), sdf.format(end));

        // Both cards show the same range.
        stepsDateRange.setText(range);
        caloriesDateRange.setText(range);
    }

    private void registerStatusReceiver() {
        Context context = getContext();
        // Caches the display metrics that adjustLayoutSizes reads.
        displayMetrics = context.getResources().getDisplayMetrics();
        statusReceiver = new AchievementFragment.StatusReceiver();
        IntentFilter filter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        // The filter admits only this action; StatusReceiver checks it again.
        bj.ActivityLauncher.registerReceiverNotExported(context, statusReceiver, filter);
        setBadgeClickListeners();
        // Paints the badges from the counts copied in initData without waiting for a broadcast.
        refreshBadges();
    }

    private void setBadgeClickListeners() {
        // Only step badges are clickable; onClick maps each to a head refresh.
        for (SlideShineImageView badge : stepBadges)
            badge.setOnClickListener(this);
    }

    /**
     * bundle is the broadcast's extras: when present, steps and calories come from its keys, and
     * getInt and getDouble give 0 for a missing key; when absent, today's data is reloaded into
     * RecordPrefs' shared fields and copied.
     */
    private void restoreData(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            steps = savedInstanceState.getInt("bundle_key_steps");
            calories = savedInstanceState.getDouble("bundle_key_calorie");
        } else {
            Log.d("AchievementFragment", "setData with shared static value");
            RecordPrefs.loadTodayData(context);
            steps = RecordPrefs.todaySteps;
            calories = RecordPrefs.calories;
        }
    }

    /**
     * Scales the head badge and its text padding linearly with screen height between 480 and 640
     * dp.
     */
    private void adjustLayoutSizes(Context context) {
        if (displayMetrics == null)
            displayMetrics = context.getResources().getDisplayMetrics();

        // Returns before sizing if any head view is missing, though displayMetrics has already
        // been filled in.
        if (headBadgeIcon == null || headProgressView == null || headBadgeText1 == null || headBadgeText2 == null)
            return;

        float adjustMax = 640 * displayMetrics.density;
        float adjustMin = 480 * displayMetrics.density;
        //badge
        float badgeWidth = 150;
        //padding
        float padding = 16;

        // shrink the head badge on screens lower than 640dp
        if (displayMetrics.heightPixels < adjustMax) {
            // result is 0 at 480 dp and 1 at 640 dp. Example: density 2 and 1120 px height give
            // bounds 960 and 1280, result 0.5, badge 125 dp and padding 9 dp, that is 250 px and
            // 18 px.
            float result = (displayMetrics.heightPixels - adjustMin) / (adjustMax - adjustMin);
            badgeWidth = 50 * result + 100;
            padding = result * 14 + 2;
        }

        // Below 480 dp result turns negative, so both values are clamped to their minimums of 2 dp
        // and 100 dp.
        if (padding < 2) {
            padding = 2;
        }
        if (badgeWidth < 100) {
            badgeWidth = 100;
        }
        int badgeSize = (int) (badgeWidth * displayMetrics.density);
        int paddingSize = (int) (padding * displayMetrics.density);

        // Icon and progress ring share one square size.
        headBadgeIcon.getLayoutParams().width = badgeSize;
        headBadgeIcon.getLayoutParams().height = badgeSize;
        headProgressView.getLayoutParams().width = badgeSize;
        headProgressView.getLayoutParams().height = badgeSize;
        headBadgeText1.setPadding(0, paddingSize, 0, 0);
        headBadgeText2.setPadding(0, 0, 0, paddingSize);
    }

    /**
     * Recomputes every badge from the step and calorie totals, then refreshes the head for the
     * latest earned badge; it sets currentBadgeIndex, which refreshBadge compares against.
     */
    private void refreshBadges() {
        Context context = getContext();
        // Adjust all sizes
        adjustLayoutSizes(context);
        // These locals shadow the fields: today's counts plus the history total fetched with 0 for
        // steps and 1 for calories.
        int steps = this.steps + RecordPrefs.getHistoryTotal(context, 0).intValue();
        int calories = (int) (this.calories + RecordPrefs.getHistoryTotal(context, 1).doubleValue());
        int lastMilestone = RecordPrefs.getLastBadgeLevel(context);
        // Also sets the head icon, which refreshBadge overwrites at the end.
        int achvLevel = applyBadgeLevel(headBadgeIcon, steps);

        // Example: 12000 steps give level 2, so shareSteps is stepThresholds[1], 10000.
        if (achvLevel != 0)
            shareSteps = stepThresholds[achvLevel - 1];

        // The stored milestone is raised to the computed level but never lowered here; a higher
        // stored value keeps more badges revealed.
        if (lastMilestone < achvLevel - 1) {
            lastMilestone = achvLevel - 1;
        }

        // Capped at 5; with all six earned, i = 5 still meets i >= badgeNumber, so the achvLevel
        // != 6 checks below keep the last badge undimmed and without a ring.
        int badgeNumber = Math.min(achvLevel, stepThresholds.length - 1);
        boolean isNewAchv = RecordPrefs.hasNewBadge(context);
        for (int i = 0; i < stepBadges.length; ++i) {
            // Animation is reset on every refresh so only the badge chosen below keeps it.
            stepBadges[i].setShowAnimate(false);
            // Badges past the milestone show the unknown icon; revealed but unearned ones show
            // their own icon dimmed. Example: level 2 with stored milestone 1 gives badges 0 and 1
            // bright and 2 to 5 unknown.
            if (i > lastMilestone) {
                stepBadges[i].setImageResource(R.drawable.vector_ic_badge_unknown);
                stepBadges[i].setAlpha(0.3f);
            } else {
                stepBadges[i].setImageResource(badgeIcons[i]);

                // Only the newest earned badge shines, and only while RecordPrefs reports a new
                // badge.
                if (i == lastMilestone && isNewAchv && i < achvLevel) {
                    stepBadges[i].setShowAnimate(true);
                    stepBadges[i].start();
                }
                stepBadges[i].setAlpha(i >= badgeNumber && achvLevel != 6 ? 0.3f : 1f);
            }
        }

        for (int i = calorieThresholds.length - 1; i >= 0; --i) {
            // Each threshold is compared on its own: 600 calories light the first two badges.
            calorieBadges[i].setAlpha(calories < calorieThresholds[i] ? 0.3f : 1f);
        }

        boolean isFirst = true;
        for (int i = 0; i < stepProgressViews.length; i++) {
            // Only the first index passing the test gets a ring, which is badgeNumber itself, the
            // next unearned badge. Example: 12000 steps, level 2, ring at index 2 with 12000 * 360
            // / 15000 = 288 degrees. With zero steps no ring shows and currentBadgeIndex keeps its
            // old value.
            if (i >= badgeNumber && achvLevel != 6 && steps != 0 && isFirst) {// not all complete && steps != 0 && current milestone
                stepProgressViews[i].setVisibility(View.VISIBLE);
                stepProgressViews[i].setStrokeAndProgress(8, steps * 360 / stepThresholds[i]);
                if (isFirst) {
                    currentBadgeIndex = i;
                }
                isFirst = false;
            } else {
                stepProgressViews[i].setVisibility(View.GONE);
            }
        }

        // The head shows the highest earned badge, or the first one when none is earned.
        refreshBadge(Math.max(0, achvLevel - 1));
    }

    /**
     * Fills the head for one badge index, either from refreshBadges or the one tapped in onClick;
     * the level and milestone are recomputed from the same totals.
     */
    private void refreshBadge(int level) {
        Context context = getContext();
        int todaySteps = RecordPrefs.getHistoryTotal(context, 0).intValue() + steps;
        // Passing null skips the icon side effect and only yields the level.
        int achvLevel = applyBadgeLevel(null, todaySteps);
        int lastMilestone = RecordPrefs.getLastBadgeLevel(context);

        if (lastMilestone < achvLevel - 1) {
            lastMilestone = achvLevel - 1;
        }

        int target = stepThresholds[level];
        int remaining = target - todaySteps;
        // All six earned: the chosen badge shows as reached, and the last badge gets the
        // completion message instead of the step count.
        if (achvLevel == badgeIcons.length) {
            currentBadgeIconRes = badgeIcons[level];
            headBadgeIcon.setAlpha(1f);

            if (level != 5) {
                headBadgeText1.setVisibility(View.VISIBLE);
                headBadgeText1.setText(String.valueOf(target));
                headBadgeText2.setVisibility(View.VISIBLE);
                headBadgeText2.setText(getString(R.string.steps));
                headBadgeText3.setVisibility(View.INVISIBLE);
            } else {
                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);
                headBadgeText3.setVisibility(View.VISIBLE);
                String greetings = String.format(Locale.getDefault(), "%d %s\n%s", target,
                        getString(R.string.steps), getString(R.string.complete_all_badge));
                headBadgeText3.setText(greetings);
            }

            headProgressView.setVisibility(View.GONE);
        } else {
            // Unearned badges past the milestone stay hidden behind the unknown icon.
            if (level > lastMilestone) {
                currentBadgeIconRes = R.drawable.vector_ic_badge_unknown;
            } else {
                currentBadgeIconRes = badgeIcons[level];
            }

            // remaining <= 0 means this badge is reached, so it is shown in full with its
            // threshold.
            if (remaining <= 0) {
                headBadgeIcon.setAlpha(1f);

                headBadgeText1.setVisibility(View.VISIBLE);
                headBadgeText1.setText(String.valueOf(target));
                headBadgeText2.setVisibility(View.VISIBLE);
                headBadgeText2.setText(getString(R.string.steps));
                headBadgeText3.setVisibility(View.INVISIBLE);
                headProgressView.setVisibility(View.GONE);
            } else {
                headBadgeIcon.setAlpha(0.3f);

                headBadgeText1.setVisibility(View.INVISIBLE);
                headBadgeText2.setVisibility(View.INVISIBLE);
                // The ring appears only for the badge refreshBadges marked as current. Example:
                // 12000 total on level 2 gives remaining 3000, a 288-degree ring and text for 3000
                // more steps.
                if (todaySteps != 0 && level == currentBadgeIndex) {
                    headProgressView.setVisibility(View.VISIBLE);
                    headProgressView.setStrokeAndProgress(13, todaySteps * 360 / target);
                } else {
                    headProgressView.setVisibility(View.GONE);
                }
                // The unit string is chosen for the remaining count.
                String unit = LocaleUtils.getStepUnit(context, remaining);
                String fmt = String.format(Locale.ENGLISH, "<b>%d %s</b>", remaining, unit);

                headBadgeText3.setVisibility(View.VISIBLE);
                headBadgeText3.setText(RecordPrefs.fromHtml(getString(R.string.next_badge_description, fmt)));
            }
        }

        headBadgeIcon.setImageResource(currentBadgeIconRes);
    }

    /**
     * Out-of-range levels give 0 instead of throwing.
     */
    public static int getBadgeIcon(int achvLevel) {
        return achvLevel >= 0 && achvLevel < badgeIcons.length ? badgeIcons[achvLevel] : 0;
    }

    /**
     * Moves the badge grid into headArea so one draw of headArea captures header and badges. A
     * fresh copy of the badge layout is inflated, so views are rebound and refilled; no click
     * listeners are set on this copy.
     */
    private void showCommonLayout() {
        Context context = getContext();
        isCommonLayout = true;
        scrollView.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, headArea);
        headArea.setBackgroundResource(R.drawable.bg);
        bindViews(rootView);
        refreshBadges();
    }

    /**
     * Reverses showCommonLayout: the grid in headArea is removed and a fresh one goes back into
     * the scroll view, so fields, listeners and badge state are rebuilt. The flag is cleared last.
     */
    private void showHeadLayout() {
        Context context = getContext();
        headArea.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, scrollView);
        headArea.setBackground(null);
        bindViews(rootView);
        setBadgeClickListeners();
        refreshBadges();
        isCommonLayout = false;
    }

    /**
     * Returns how many thresholds steps has reached, 0 to 6, scanning downward and stopping at the
     * first reached one. Example: 12000 finds 120000 down to 15000 unreached, stops at 10000 and
     * returns 2. When iv is given it shows the unknown icon for 0, otherwise badgeIcons[min(5,
     * level)].
     */
    public static int applyBadgeLevel(ImageView iv, int steps) {
        int rLevel = stepThresholds.length;

        for (int i = stepThresholds.length - 1; i >= 0; i--) {
            if (steps < stepThresholds[i]) {
                rLevel = i;
            } else {
                break;
            }
        }

        if (iv != null) {
            if (rLevel == 0) {
                iv.setImageResource(R.drawable.vector_ic_badge_unknown);
            } else {
                int iconIndex = Math.min(badgeIcons.length - 1, rLevel);
                iv.setImageResource(badgeIcons[iconIndex]);
            }
        }

        return rLevel;
    }

    /**
     * Same downward scan for calories: 600 returns 2, 5000 or more returns 6, below 250 returns 0.
     */
    public static int getCalorieLevel(double calories) {
        int achvLevel = calorieThresholds.length;
        for (int i = calorieThresholds.length - 1; i >= 0; --i) {
            if (calories < calorieThresholds[i])
                achvLevel = i;
            else
                break;
        }
        return achvLevel;
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        // Each step badge shows its own index in the head; the analytics label carries the same
        // index.
        switch (view.getId()) {
            case R.id.iv_badge_step_1:
                refreshBadge(0);
                AnalyticsTracker.logEvent(context, "点击", "成就页面", "成就0", null);
                break;
            case R.id.iv_badge_step_2:
                refreshBadge(1);
                AnalyticsTracker.logEvent(context, "点击", "成就页面", "成就1", null);
                break;
            case R.id.iv_badge_step_3:
                refreshBadge(2);
                AnalyticsTracker.logEvent(context, "点击", "成就页面", "成就2", null);
                break;
            case R.id.iv_badge_step_4:
                refreshBadge(3);
                AnalyticsTracker.logEvent(context, "点击", "成就页面", "成就3", null);
                break;
            case R.id.iv_badge_step_5:
                refreshBadge(4);
                AnalyticsTracker.logEvent(context, "点击", "成就页面", "成就4", null);
                break;
            case R.id.iv_badge_step_6:
                refreshBadge(5);
                AnalyticsTracker.logEvent(context, "点击", "成就页面", "成就5", null);

        }
    }

    /**
     * Runs on handler message 1 with the saved JPEG path; without storage permission it does
     * nothing.
     */
    void shareImage(String path) {
        Context context = getContext();
        if (hasStoragePermission(context)) {
            Uri imageUri;
            boolean isInternalPath = path.startsWith(context.getCacheDir().getAbsolutePath());

            File imagePath = new File(path);
            // From Android O on, or for files under the app cache dir, the image is sent as a
            // FileProvider content Uri; otherwise a file Uri is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || isInternalPath) {
                imageUri = FileProvider.getUriForFile(context,
                        "pedometer.steptracker.calorieburner.stepcounter.fileprovider", imagePath);
            } else {
                imageUri = Uri.fromFile(imagePath);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            StringBuffer sb = new StringBuffer();
            // The step line appears only once a badge was reached; the URL line always does.
            if (shareSteps != 0) {
                sb.append(getString(R.string.share_text, String.valueOf(shareSteps)));
                sb.append("\n");
            }
            sb.append(getString(R.string.share_url));
            String subject = getString(R.string.share_title, getString(R.string.app_name));

            shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            // Lets the chosen app read the content Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A failure to launch the chooser is logged, not shown.
            try {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
            } catch (Exception e) {
                AnalyticsTracker.logException(context, "shareScreenShot", e, false);
            }
        }
    }

    /**
     * A null context yields -100, which never equals PERMISSION_GRANTED, so the result is false.
     */
    boolean hasStoragePermission(Context context) {
        int permission = context != null
                ? ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) : -100;
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Before M no runtime grant is checked; otherwise a missing grant triggers request 256,
     * answered in onRequestPermissionsResult, which calls this method again.
     */
    void takeScreenshot() {
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission(context)) {
            Toast.makeText(context, R.string.require_permission, Toast.LENGTH_SHORT).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 256);
        } else {
            Toast.makeText(context, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
            View v = headArea;
            // Draw the head area at double scale
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth() * 2, v.getHeight() * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setBitmap(bitmap);
            canvas.scale(2.0f, 2.0f);
            v.draw(canvas);

            // Drawing happens on the calling thread; compressing and writing run on
            // ScreenshotThread.
            new ScreenshotThread(this, bitmap).start();
        }
    }

    /**
     * Messages: 0 capture, 1 saved path ready, 2 save failed, 3 settings hint, 4 permission
     * denied. Returns early once the fragment has no context.
     */
    @Override
    public void handleMessage(Message msg) {
        Context context = getContext();

        if (context == null)
            return;

        switch (msg.what) {
            case 0:
                takeScreenshot();
                break;

            // Shares first, then restores; if msg.obj is not a String only the restore runs, and
            // rootView being null after onDestroyView skips it.
            case 1:
                if (msg.obj instanceof String) {
                    shareImage((String) msg.obj);
                }
                // Restore the normal layout
                if (rootView != null)
                    showHeadLayout();
                break;

            case 2:
                Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show();
                // Restore the normal layout
                if (rootView != null)
                    showHeadLayout();
                break;

            case 3:
                Toast.makeText(context, R.string.guide_to_settings, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.achievements;
    }

    @Override
    public int getIconRes() {
        return R.drawable.vector_ic_badge;
    }

    /**
     * Reloads the counts from the broadcast extras and repaints all badges; other actions are
     * ignored.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS":
                    restoreData(context, bundle);
                    refreshBadges();
                    break;
            }
        }
    }

    /**
     * Writes the bitmap off the calling thread. The fragment is held weakly so the thread does not
     * keep it alive; if it is gone, has no context or lacks permission, the thread ends without
     * posting any message.
     */
    private static class ScreenshotThread extends Thread {

        Bitmap bitmap;
        final WeakReference<AchievementFragment> fragmentRef;

        public ScreenshotThread(AchievementFragment fragment, Bitmap bitmap) {
            fragmentRef = new WeakReference<>(fragment);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            AchievementFragment fragment = fragmentRef.get();

            if (fragment == null)
                return;

            Context context = fragment.getContext();

            if (context == null || !fragment.hasStoragePermission(context)) {
                return;
            }

            String filePath = StorageUtils.getShareDir(context);
            // Fixed file name, so each share overwrites the previous screenshot.
            File imageFile = new File(filePath, "screen_shot.jpg");

            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                // JPEG at quality 85; the bitmap reference is dropped once written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                bitmap = null;
                // Posts the absolute path as message 1; any exception posts message 2 instead,
                // which also restores the layout.
                Message.obtain(fragment.handler, 1, imageFile.getAbsolutePath()).sendToTarget();
            } catch (Exception e) {
                fragment.handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    }
}
