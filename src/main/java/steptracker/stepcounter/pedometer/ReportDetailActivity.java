/*
 * Shows a detail screen for one step report: a pager of bar-chart pages, one per day, week or
 * month, with a header chart, a date title, totals and averages, and chips that switch the metric.
 * Pages are numbered from the earliest period with data (install time or oldest record), so the
 * last page is the period containing now. onCreate must run initData before initActionBar, because
 * the first forced selectTab builds the pager from the intent's ChartData and the computed page
 * indices. Step broadcasts set flags and post delayed handler messages, and handleMessage reloads
 * the records and rebuilds the pager on the same period.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bj.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.LocaleUtils;
import bj.LogHelper;
import app.util.NumberFormatter;
import util.TitleHelper;

import di.ExtraCalorieCalculator;

import adapter.DayPagerAdapter;
import adapter.OptionChipAdapter;
import app.chart.BarChartView2;
import app.chart.ChartData;
import app.timeline2.DailyUsage;
import android.util.Pair;

import app.config2.DateUtil;
import gi.SettingsChecker;
import gi.StepListManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import pedometer.steptracker.calorieburner.stepcounter.R;

import pi.EditDialogFragment;

import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;


import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import model.DailySummary;

import app.countdown.SafeClickListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.DensityUtils;

public class ReportDetailActivity extends BaseActivity implements WeakActionReceiver.ReceiverCallback, WeakHandler.Callback, DayPagerAdapter.PagerHost {
    /**
     * Handler message ids. Each is posted at most once at a time by onReceive, so a burst of
     * broadcasts becomes a single reload.
     */
    private static final int MSG_STEP_CHANGE = 100;
    private static final int MSG_INIT_STEP_COMPLETED = 101;
    private Toolbar toolbar;
    private TextView chartTitle;
    private LinearLayout chartTitleLayout;
    private RelativeLayout chartTitlePreLayout;
    private ImageView chartTitlePre;
    private RelativeLayout chartTitleNextLayout;
    private ImageView chartTitleNext;
    private ViewPager pager;
    private LinearLayout avgLayout;
    private TextView avgKey;
    private TextView avgValue;
    private TextView totalValue;
    private RecyclerView tagRecyclerView;
    private OptionChipAdapter tagAdapter;
    private ChartData chartData;
    /**
     * firstPageOffset is the absolute period index of pager page 0, currentPageIndex is the
     * absolute index of the period holding nowMillis, currentPage is the pager position shown, and
     * chartDataType is the selected chip (0 steps, 1 calories, 2 time, 3 distance; 4 gets speed
     * formatting).
     */
    private int firstPageOffset, currentPageIndex, currentPage = 1, chartDataType = 0;
    /**
     * Set by step broadcasts and cleared by handleMessage, so MSG_STEP_CHANGE only reloads when
     * something actually changed.
     */
    private boolean stepsChanged = false;
    private WeakActionReceiver<ReportDetailActivity> stepReceiver;
    private WeakHandler<ReportDetailActivity> handler;
    /**
     * Captured once in initData; refreshData and loadChart reuse it, so "now" does not advance
     * while the screen is open.
     */
    private long nowMillis;
    private ArrayList<DailyUsage> records;
    /**
     * Size of the record list at the last load; handleMessage compares it with the current list to
     * skip reloads after init broadcasts when nothing was added.
     */
    private int recordCount = 0;
    private int unitSystem;
    private ImageView editImage;
    /**
     * Lazily computed in updateDetail as screen width minus 98dp, then reused for every title fit.
     */
    private float chartTitleWidth;
    /**
     * Held for DayPagerAdapter through the PagerHost getter and setter; this class only stores it.
     */
    private Pair<Integer, Integer> selection;


    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        chartTitle = findViewById(R.id.tv_chart_title);
        chartTitleLayout = findViewById(R.id.v_chart_title);
        chartTitlePreLayout = findViewById(R.id.chart_title_pre_layout);
        chartTitlePre = findViewById(R.id.chart_title_pre);
        chartTitleNextLayout = findViewById(R.id.chart_title_next_layout);
        chartTitleNext = findViewById(R.id.chart_title_next);
        pager = findViewById(R.id.pager);
        avgLayout = findViewById(R.id.v_avg_layout);
        avgKey = findViewById(R.id.tv_avg_key);
        avgValue = findViewById(R.id.tv_avg_value);
        totalValue = findViewById(R.id.tv_total_value);
        tagRecyclerView = findViewById(R.id.tag_layout);
    }

    /**
     * Turns a time into an absolute period number counted from the local start of 1970, for the
     * period of chartData. Page positions are these numbers minus firstPageOffset.
     */
    private int indexOfTime(long timeInMillis) {
        int result = 0;
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        final int type = chartData.getPeriod();
        switch (type) {
            // Days between local midnight of the epoch day and the given time.
            case 0: { // day
                target.set(1970, 0, 1, 0, 0, 0);
                target.set(Calendar.MILLISECOND, 0);
                result = DateUtil.daysBetweenMillis(target.getTimeInMillis(), timeInMillis);
                break;
            }
            // Shifts both the epoch day and the target forward by getWeekStartOffset plus six
            // days, then divides the day gap by seven. Both ends get the same treatment, so the
            // quotient counts weeks between the shifted dates.
            case 1: { // week
                target.set(1970, 0, 1, 0, 0, 0);
                target.set(Calendar.MILLISECOND, 0);
                target.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(this, target.getTimeInMillis()) + 6);
                long firstDate = target.getTimeInMillis();
                target.setTimeInMillis(timeInMillis);
                target.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(this, target.getTimeInMillis()) + 6);
                long lastDate = target.getTimeInMillis();
                result = DateUtil.daysBetweenMillis(firstDate, lastDate) / 7;
                break;
            }
            // Months since the epoch year: each year adds 12 and MONTH is zero-based, so YEAR 1972
            // with MONTH 3 gives 2*12+3 = 27.
            default: { // month
                now.setTimeInMillis(timeInMillis);
                result = (now.get(Calendar.YEAR) - 1970) * 12 + now.get(Calendar.MONTH);
                break;
            }
        }
        return result;
    }

    /**
     * Converts the bar selected in the current page's chart into a time for the edit dialog. It
     * returns 0 when the page view, its chart or a selection is missing.
     */
    private long getSelectedTimeMillis() {
        long millis = DateUtil.getPageStartTime(chartData.getPeriod(), currentPage + firstPageOffset);
        // The page view is found by an id equal to its pager position.
        View pageView = pager.findViewById(currentPage);
        if (pageView == null) {
            return 0;
        }
        BarChartView2 chartCover = pageView.findViewById(R.id.chart_summary);
        if (chartCover == null) {
            return 0;
        }
        // The chart's select index is one-based; a value of 0 or less means no bar is selected.
        int selectIndex = chartCover.getSelectIndex() - 1;
        if (selectIndex < 0) {
            return 0;
        }
        Calendar timeIndex = Calendar.getInstance();
        // The hour is read from the current clock before the calendar is moved to the page start,
        // so week and month results land on today's hour of the selected day.
        int hour = timeIndex.get(Calendar.HOUR_OF_DAY);
        timeIndex.setTimeInMillis(millis);
        switch (chartData.getPeriod()) {
            case 0: // day
                timeIndex.add(Calendar.HOUR_OF_DAY, selectIndex);
                break;
            case 1: // week
                // day is how far the page start lies past the configured first weekday, wrapped
                // into 0..6. Subtracting it from the bar index makes the offset relative to the
                // page start. For example, DAY_OF_WEEK 3 with a first-day value of 1 gives day 1,
                // so bar index 4 becomes 3 added days.
                int dif = ActivityLauncher.getFirstDayOfWeek(this);
                int day = timeIndex.get(Calendar.DAY_OF_WEEK);
                day = day - (dif + 1);
                if (day < 0) {
                    day += 7;
                }
                selectIndex = selectIndex - day;
                timeIndex.add(Calendar.DAY_OF_YEAR, selectIndex);
                timeIndex.add(Calendar.HOUR_OF_DAY, hour);
                break;
            case 2: // month
                timeIndex.add(Calendar.DAY_OF_YEAR, selectIndex);
                timeIndex.add(Calendar.HOUR_OF_DAY, hour);
                break;
        }
        return timeIndex.getTimeInMillis();
    }

    /**
     * Sets up broadcast handling, reads the intent and computes page indices. It returns false
     * when no ChartData was passed, and onCreate then finishes.
     */
    private boolean initData() {
        stepReceiver = new WeakActionReceiver<>(this);
        handler = new WeakHandler<>(this);


        // Asks the step service side to broadcast its data; the replies arrive through the
        // receiver registered just below.
        sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA")
                .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        final IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SET_STEPS");
        iFilter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        iFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE");
        // The same receiver is registered with LocalBroadcastManager and as a non-exported system
        // receiver, so both local and package broadcasts reach onReceive; onDestroy unregisters
        // both.
        LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, iFilter);
        ActivityLauncher.registerReceiverNotExported(this, stepReceiver, iFilter);


        Intent intent = getIntent();
        chartData = (ChartData) intent.getSerializableExtra("chart_data");
        chartDataType = intent.getIntExtra("chart_data_type", 0);
        if (chartData == null) return false;

        records = StepListManager.getStepList();
        recordCount = records.size();
        nowMillis = DateUtil.getCurrentTime();
        currentPageIndex = indexOfTime(nowMillis);


        // The first page is the earlier of install time and the last record's day, which is
        // treated as the oldest data point. The min with currentPageIndex keeps page 0 from lying
        // after the current period if that start is in the future.
        long lastInstallTime = ActivityLauncher.getInstallTime(this);

        long firstDataTime = lastInstallTime;
        if (records.size() > 0) {
            firstDataTime = records.get(records.size() - 1).day;
        }
        lastInstallTime = Math.min(lastInstallTime, firstDataTime);
        Calendar startPageMark = DateUtil.toCalendar(lastInstallTime);
        // For example, a start index of 100 and a current index of 105 give pager positions 0 to
        // 5, with 5 being now.
        firstPageOffset = Math.min(indexOfTime(startPageMark.getTimeInMillis()), currentPageIndex);
        unitSystem = ActivityLauncher.getUnitSystem(this);
        return true;
    }

    /**
     * Builds the four metric chips; each map holds a title resource and the chip position that
     * onSelected receives.
     */
    private void initTabs() {
        ArrayList<HashMap<String, Integer>> tabs = new ArrayList<>();
        HashMap<String, Integer> tab = new HashMap<>();
        tab.put("title", R.string.tab_step);
        tab.put("position", 0);
        tabs.add(tab);

        tab = new HashMap<>();
        tab.put("title", R.string.tab_calorie);
        tab.put("position", 1);
        tabs.add(tab);

        tab = new HashMap<>();
        tab.put("title", R.string.time);
        tab.put("position", 2);
        tabs.add(tab);

        tab = new HashMap<>();
        tab.put("title", R.string.distance);
        tab.put("position", 3);
        tabs.add(tab);

        tagAdapter = new OptionChipAdapter(this, tabs, chartDataType, new OptionChipAdapter.OnOptionSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Each chip logs an analytics event, then switches metric while keeping the
                // current pager position, so the same period stays on screen.
                switch (position) {
                    case 0:
                        AnalyticsTracker.logEvent(ReportDetailActivity.this, "点击", "Report详情页",
                                "Step", null);
                        selectTab(0, pager.getCurrentItem(), false);
                        break;
                    case 1:
                        AnalyticsTracker.logEvent(ReportDetailActivity.this, "点击", "Report详情页",
                                "Kcal", null);
                        selectTab(1, pager.getCurrentItem(), false);
                        break;
                    case 2:
                        AnalyticsTracker.logEvent(ReportDetailActivity.this, "点击", "Report详情页",
                                "Time", null);
                        selectTab(2, pager.getCurrentItem(), false);
                        break;
                    case 3:
                        AnalyticsTracker.logEvent(ReportDetailActivity.this, "点击", "Report详情页",
                                "Dis", null);
                        selectTab(3, pager.getCurrentItem(), false);
                        break;
                }
            }
        });
        tagRecyclerView.setAdapter(tagAdapter);
        CatchLinearLayoutManager layoutManager = new CatchLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // A horizontal layout manager lets the chips scroll sideways; selectTab scrolls them into
        // view.
        tagRecyclerView.setLayoutManager(layoutManager);
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
            actionBar.setDisplayShowTitleEnabled(true);
            // The action bar title follows the period: 0 day, 1 week, 2 month. Other values leave
            // the title unset.
            switch (chartData.getPeriod()) {
                case 2:
                    actionBar.setTitle(ActivityLauncher.getTypefaceTitle(getString(R.string.month),
                            getString(R.string.roboto_regular)));
                    break;
                case 0:
                    actionBar.setTitle(ActivityLauncher.getTypefaceTitle(getString(R.string.today),
                            getString(R.string.roboto_regular)));
                    break;
                case 1:
                    actionBar.setTitle(ActivityLauncher.getTypefaceTitle(getString(R.string.week),
                            getString(R.string.roboto_regular)));
                    break;
            }
        }
        initTabs();
        // Forced selection with position -1 builds the first pager, opening on the page of now
        // with the metric from the intent.
        selectTab(chartDataType, -1, true);
    }

    /**
     * chart_data and chart_data_type are read back in initData; the three extra keys must match
     * there.
     */
    public static void start(Context context, ChartData chartData, int dataType, boolean show_ads) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("chart_data", chartData);
        intent.putExtra("chart_data_type", dataType);
        intent.putExtra("key_show_ads", show_ads);
        ActivityLauncher.launch(context, intent);
    }

    /** The entry the report helpers use; the detail pages start on the period of now. */
    public static void open(Context context, ChartData chartData, int dataType, boolean isShowLastWeek, long selectBarData) {
        start(context, chartData, dataType, false);
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    /**
     * Returns the absolute index of the current period, not the pager position; the adapter
     * receives firstPageOffset separately.
     */
    @Override
    public int getCurrentPosition() {
        return currentPageIndex;
    }

    @Override
    public long getNowMillis() {
        return nowMillis;
    }

    @Override
    public Pair<Integer, Integer> getSelection() {
        return selection;
    }

    @Override
    public void setSelection(Pair<Integer, Integer> selection) {
        this.selection = selection;
    }

    /**
     * Previous is disabled on page 0 and next is disabled on the page of now, so the arrows never
     * move past the range the pager covers. Listeners are replaced on every call, so they always
     * use the latest currentPage.
     */
    private void updateNavButtons() {
        if (currentPage == 0) {
            chartTitlePre.setImageResource(R.drawable.vector_ic_pre_disable);
            chartTitlePreLayout.setEnabled(false);
            chartTitlePreLayout.setOnClickListener(null);
        } else {
            chartTitlePre.setImageResource(R.drawable.vector_ic_pre_enable);
            chartTitlePreLayout.setEnabled(true);
            chartTitlePreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(currentPage - 1, true);
                }
            });
        }
        if (currentPage + firstPageOffset == currentPageIndex) {
            chartTitleNext.setImageResource(R.drawable.vector_ic_next_disable);
            chartTitleNextLayout.setEnabled(false);
            chartTitleNextLayout.setOnClickListener(null);
        } else {
            chartTitleNext.setImageResource(R.drawable.vector_ic_next_enable);
            chartTitleNextLayout.setEnabled(true);
            chartTitleNextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(currentPage + 1, true);
                }
            });
        }
    }


    /**
     * Scrolls the chip list to twice the type index. It reloads the chart only when the metric
     * changes or isForce is set, and position is passed to loadChart unchanged (-1 means the page
     * of now).
     */
    private void selectTab(int chartDataType, final int position, boolean isForce) {
        tagRecyclerView.smoothScrollToPosition(chartDataType * 2);
        if (this.chartDataType != chartDataType || isForce) {
            this.chartDataType = chartDataType;
            tagAdapter.setSelected(this.chartDataType);
            loadChart(nowMillis, position);
        }
    }

    /**
     * Rebuilds the pager from scratch for the current metric and fills the header for the chosen
     * page. Every metric change or data reload creates a new adapter, so pages reflect the latest
     * records.
     */
    private void loadChart(long nowMillis, final int position) {
        if (position == -1) {
            // For example, indexOfTime(now) 105 with firstPageOffset 100 gives page 5.
            currentPage = indexOfTime(nowMillis) - firstPageOffset;
        } else {
            currentPage = position;
        }
        DayPagerAdapter adapter = new DayPagerAdapter(this, chartData,
                records, chartDataType, currentPageIndex, firstPageOffset, currentPage, true);
        // Old listeners are cleared first; otherwise each reload would add another callback and
        // every page change would update the header several times.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The menu is rebuilt only when moving onto or off the page of now, because that
                // is what changes the today item's visibility in onCreateOptionsMenu.
                if ((currentPage != (currentPageIndex - firstPageOffset)
                        && position == (currentPageIndex - firstPageOffset))
                        || (currentPage == (currentPageIndex - firstPageOffset)
                        && position != (currentPageIndex - firstPageOffset))) {
                    invalidateOptionsMenu();
                }
                currentPage = position;
                View pageView = pager.findViewById(position);
                if (pageView != null) {
                    // The page's ChartData is taken from its view tag. When the tag is missing, it
                    // is rebuilt from records, the page's start time, the period and the metric.
                    ChartData chartData = (ChartData) pageView.getTag();
                    if (chartData == null) {
                        chartData = new ChartData(ReportDetailActivity.this,
                                records, true, DateUtil.getPageStartTime(ReportDetailActivity.this.chartData.getPeriod(), position + firstPageOffset),
                                ReportDetailActivity.this.chartData.getPeriod(), ReportDetailActivity.this.chartDataType);
                    }
                    showChartCover(chartData);
                    updateDetail(chartData);
                    updateNavButtons();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(adapter);
        // The jump is not animated. The header is then filled directly from a freshly built
        // ChartData, not left to onPageSelected.
        pager.setCurrentItem(currentPage, false);
        ChartData cd = new ChartData(this, records, true, DateUtil.getPageStartTime(chartData.getPeriod(), currentPage + firstPageOffset), chartData.getPeriod(), chartDataType);
        showChartCover(cd);
        updateDetail(cd);
        updateNavButtons();
    }

    /**
     * Replaces the header chart with a new BarChartView2 each time, so only one chart view is ever
     * in the title layout.
     */
    private void showChartCover(ChartData chartData) {
        chartTitleLayout.removeAllViews();
        chartTitleLayout.addView(new BarChartView2(this, chartData));
    }

    /**
     * Recomputes chartData and the page indices after records change, the same way initData does.
     * The argument fills the constructor's period slot; handleMessage passes the current period,
     * and nowMillis is kept from initData.
     */
    private void refreshData(int chartDataType) {
        chartData = new ChartData(this, records, true, System.currentTimeMillis(), chartDataType, this.chartDataType);
        currentPageIndex = indexOfTime(nowMillis);
        long lastInstallTime = ActivityLauncher.getInstallTime(this);
        long firstDataTime = lastInstallTime;
        if (records.size() > 0) {
            firstDataTime = records.get(records.size() - 1).day;
        }
        lastInstallTime = Math.min(lastInstallTime, firstDataTime);
        Calendar startPageMark = DateUtil.toCalendar(lastInstallTime);
        firstPageOffset = Math.min(indexOfTime(startPageMark.getTimeInMillis()), currentPageIndex);
    }

    /**
     * Fills the title, total and average for one page. The average row starts visible with "--"
     * placeholders and stays that way if there are no entries. For the day period it is hidden
     * unless the metric is 4.
     */
    private void updateDetail(ChartData chartData) {
        totalValue.setVisibility(View.VISIBLE);
        avgLayout.setVisibility(View.VISIBLE);
        avgKey.setText(getString(R.string.daily_average));
        avgValue.setVisibility(View.VISIBLE);
        avgValue.setText("--");
        totalValue.setText("--");
        if (this.chartData.getPeriod() == 0 && this.chartDataType != 4) {
            avgLayout.setVisibility(View.GONE);
        }
        Calendar now = Calendar.getInstance();
        int curYear = now.get(Calendar.YEAR);
        now.setTimeInMillis(chartData.getStartTime());
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(chartData.getStartTime());
        SimpleDateFormat dateFormat = null;
        double addCal = 0.0D;
        Log.i("report- ", "updateDetail: " + chartData.getStartTime());
        chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        switch (this.chartData.getPeriod()) {
            case 0: // day
                // The year is included in the format only when the page's period is not in the
                // current year.
                if (curYear == now.get(Calendar.YEAR)) {
                    dateFormat = DateUtil.getDateFormat(this);
                } else {
                    dateFormat = DateUtil.getDateYearFormat(this);
                }
                chartTitle.setText(dateFormat.format(now.getTimeInMillis()));
                if (this.chartDataType == 1) {
                    // For calories only, extra calories from ExtraCalorieCalculator are added to
                    // the total; the second argument differs by period (2 day, 1 week, 3 month).
                    addCal = ExtraCalorieCalculator.Companion.getExtraCalories(now, 2);
                }

                break;
            case 1: // week
                // The week title runs from the page start to six days after the week start, and
                // shows years unless both ends fall in the current year.
                now.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(this, now.getTimeInMillis()));
                Log.i("My ", "updateDetail: " + now.getTimeInMillis());
                Calendar firstDay = Calendar.getInstance();
                firstDay.setTimeInMillis(now.getTimeInMillis());
                int startYear = now.get(Calendar.YEAR);
                now.add(Calendar.DAY_OF_YEAR, 6);
                int endYear = now.get(Calendar.YEAR);
                if (startYear == endYear && curYear == startYear) {
                    dateFormat = DateUtil.getDateFormat(this);
                } else {
                    dateFormat = DateUtil.getDateYearFormat(this);
                }
                chartTitle.setText(dateFormat.format(chartData.getStartTime()) + " - " +
                        dateFormat.format(now.getTimeInMillis()));

                if (this.chartDataType == 1) {
                    addCal = ExtraCalorieCalculator.Companion.getExtraCalories(firstDay, 1);
                }
                break;
            case 2: // month
                if (curYear == now.get(Calendar.YEAR)) {
                    dateFormat = DateUtil.getMonthFormat(this);
                } else {
                    dateFormat = DateUtil.getMonthYearFormat(this);
                }
                chartTitle.setText(dateFormat.format(chartData.getStartTime()));
                if (this.chartDataType == 1) {
                    addCal = ExtraCalorieCalculator.Companion.getExtraCalories(startTime, 3);
                }
                break;
            default:

                break;
        }
        // Computed on the first call only; the title text is then fitted to this width.
        if (chartTitleWidth <= 0) {
            chartTitleWidth = Resources.getSystem().getDisplayMetrics().widthPixels
                    - DensityUtils.dpToPx(this, 98.0F);
        }
        TitleHelper.fitTextWidth(chartTitle, (int) chartTitleWidth);
        // This local float shadows the totalValue TextView field, which is why the view is reached
        // through this.totalValue below.
        float totalValue = 0;
        int dataCount = 0;
        float dataMax = 0;
        float value;
        int key;
        // Sums every entry's value, counts the entries and tracks the largest. The average is
        // total divided by entry count.
        for (Iterator iter = chartData.getEntries().keySet().iterator(); iter.hasNext(); ) {
            key = (Integer) iter.next();
            value = (float) ((HashMap) chartData.getEntries().get(key)).get(ChartData.valueKey);
            totalValue += value;
            dataCount++;
            dataMax = Math.max(dataMax, value);
        }
        switch (chartDataType) {
            case 0:
                this.totalValue.setText(ActivityLauncher.formatSteps(this, totalValue) + " " +
                        LocaleUtils.getStepUnit(this, (int) totalValue));
                if (dataCount > 0) {
                    avgValue.setText(ActivityLauncher.formatSteps(this, totalValue / dataCount));
                }
                break;
            case 1:
                // Extra calories are added before the average, so they also raise the average.
                if (addCal > 0) {
                    totalValue = (float) (totalValue + addCal);
                }
                this.totalValue.setText(ActivityLauncher.formatNumber(this, totalValue) + " " + getString(R.string.kcal));
                if (dataCount > 0) {
                    avgValue.setText(ActivityLauncher.formatNumber(this, totalValue / dataCount));
                }
                break;
            case 2:
                // Time values are divided by 60 before formatHours for week and month. For the day
                // period the raw total goes to formatDuration and no average is set.
                if (this.chartData.getPeriod() == 0) {
                    this.totalValue.setText(DateUtil.formatDuration(this, totalValue));
                } else {
                    this.totalValue.setText(DateUtil.formatHours(this, totalValue / 60, true));
                    if (dataCount > 0) {
                        avgValue.setText(DateUtil.formatHours(this, totalValue / 60 / dataCount, true));
                    } else {
                        break;
                    }
                }
                break;
            case 3: {
                if (unitSystem == 0) {
                    this.totalValue.setText(NumberFormatter.formatDistance(this, totalValue)
                            + " " + getString(R.string.unit_km));
                } else {
                    // Non-metric distance is rounded half-up to one decimal before display and
                    // before choosing the unit word, for example 1.25 becomes 1.3. The average
                    // uses the unrounded total.
                    value = new BigDecimal(totalValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    this.totalValue.setText(NumberFormatter.formatDistance(this, value)
                            + " " + LocaleUtils.getMileUnit(this, value));
                }
                if (dataCount > 0) {
                    avgValue.setText(ActivityLauncher.formatNumber(this, totalValue / dataCount));
                }
                break;
            }
            case 4: {
                // Metric 4 shows the largest entry rounded half-up to two decimals with a speed
                // unit, relabels the average row, and hides its value.
                if (unitSystem == 0) {
                    this.totalValue.setText(String.valueOf(new BigDecimal(dataMax)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue())
                            + " " + getString(R.string.unit_km_h));
                } else {
                    this.totalValue.setText(String.valueOf(new BigDecimal(dataMax)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue())
                            + " " + getString(R.string.unit_mph));
                }
                avgKey.setText("Daily Highest Speed: ");
                avgValue.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Chooses between the edit icon with a dot and the plain icon. The dot shows only while the
     * stored flag is 0, the call is not from a user click, and isOldUser is false. A user click
     * stores 1 through getOrPutInt, so the dot never shows again.
     */
    private void updateEditIcon(ImageView editImage, boolean isUserClick) {
        boolean isEditClicked = ActivityLauncher.getOrPutInt(this, "key_edit_step_clicked", null, 0) != 0;
        boolean showWaterDrop = !isEditClicked;
        if (showWaterDrop) {
            if (isUserClick) {
                ActivityLauncher.getOrPutInt(this, "key_edit_step_clicked", 1, 0);
                showWaterDrop = false;
            } else if (ActivityLauncher.isOldUser(this)) {
                showWaterDrop = false;
            }
        }
        if (editImage != null) {
            editImage.setImageResource(showWaterDrop ? R.drawable.ic_edit_steps_with_dot : R.drawable.ic_edit_steps);
        }
    }


    /**
     * Broadcast callback; it only sets flags and schedules messages, leaving the heavy reload to
     * handleMessage.
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SET_STEPS".equals(action)) {
            stepsChanged = true;
        } else if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
            // stepsChanged is set here only when the extra reports a modification. A status update
            // without it still schedules a message, but handleMessage then returns early.
            if (!stepsChanged && intent.getBooleanExtra("STEP_MODIFIED", false)) {
                stepsChanged = true;
            }
            // If a reload is already pending, nothing new is scheduled, so broadcasts within 500
            // ms collapse into one.
            if (handler.hasMessages(MSG_STEP_CHANGE)) return;
            handler.sendEmptyMessageDelayed(MSG_STEP_CHANGE, 500);
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE".equals(action)) {
            if (handler.hasMessages(MSG_INIT_STEP_COMPLETED)) return;
            handler.sendEmptyMessageDelayed(MSG_INIT_STEP_COMPLETED, 500);
        }
    }

    @Override
    public String getPageName() {
        return "Report详情页";
    }

    @Override
    public void handleMessage(Message msg) {
        // Both messages share the reload path. Init-completed is skipped when records were already
        // loaded and the list has not grown; step-change is skipped unless a broadcast set
        // stepsChanged, which is then cleared.
        switch (msg.what) {
            case MSG_INIT_STEP_COMPLETED:
            case MSG_STEP_CHANGE: {
                if (msg.what == MSG_INIT_STEP_COMPLETED) {
                    if (recordCount != 0 && recordCount >= StepListManager.getStepList().size()) {
                        break;
                    }
                } else {
                    if (!stepsChanged) return;
                    stepsChanged = false;
                }
                // The start time of the shown page is saved before refreshData, because
                // firstPageOffset may change. Re-indexing that time keeps the same period on
                // screen, for example offset 100 dropping to 98 moves page 5 to page 7.
                long curMillis = DateUtil.getPageStartTime(chartData.getPeriod(), currentPage + firstPageOffset);
                records = StepListManager.getStepList();
                recordCount = records.size();

                refreshData(chartData.getPeriod());
                // This local currentPage shadows the field; loadChart assigns the field from it.
                int currentPage = indexOfTime(curMillis) - firstPageOffset;
                loadChart(nowMillis, currentPage);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        bindViews();
        if (!initData()) {
            finish();
            return;
        }
        initActionBar();
    }

    /**
     * The menu with an edit item is inflated only when SettingsChecker allows editing. The today
     * item shows only when the pager is off the page of now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            int resId = (SettingsChecker.isEditEnabled(this) ?
                    R.menu.menu_return_edit : R.menu.menu_return);
            getMenuInflater().inflate(resId, menu);
            final MenuItem menuItem = menu.findItem(R.id.menu_today);
            if (currentPage != (currentPageIndex - firstPageOffset)) {
                menuItem.setVisible(true);
                View actionView = menuItem.getActionView();
                // These items use custom action views, so clicks are forwarded to
                // onOptionsItemSelected by hand. SafeClickListener wraps the click handling.
                actionView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        onOptionsItemSelected(menuItem);
                    }
                });
                TextView today = actionView.findViewById(R.id.today);
                today.setText(getString(R.string.today).toUpperCase());
            } else {
                menuItem.setVisible(false);
            }
            final MenuItem editItem = menu.findItem(R.id.menu_report_edit);

            if (editItem != null) {
                View editActionView = editItem.getActionView();
                if (editActionView != null) {
                    // The edit image is kept in a field so onOptionsItemSelected can update the
                    // dot after a click.
                    editImage = editActionView.findViewById(R.id.iv_report_edit);
                    updateEditIcon(editImage, false);
                    editItem.getActionView().setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            onOptionsItemSelected(editItem);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
        unregisterReceiver(stepReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Records the edit, clears the icon dot, asks for fresh data, and opens the edit
            // dialog at the selected bar's time, which is 0 when no bar is selected.
            case R.id.menu_report_edit:
                LogHelper.getInstance().record(this, "report_edit");
                updateEditIcon(editImage, true);
                sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA")
                        .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                EditDialogFragment.Companion.newInstance(getSelectedTimeMillis()).showDialog(getSupportFragmentManager());
                AnalyticsTracker.logClick(this, "编辑步数", "Report 点击数", "");
                return true;
            // Jumps back to the page of now and rebuilds the menu so the today item hides.
            case R.id.menu_today:
                loadChart(nowMillis, -1);
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
