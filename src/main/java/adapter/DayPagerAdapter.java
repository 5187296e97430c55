/*
 * Pages through time periods in a ViewPager. Each page shows either a summary bar chart above a
 * detail bar chart for one unit offset between startValue and lastValue, or a locked placeholder.
 * instantiateItem gets a cached or newly inflated page from obtainPage and fills it in bindPage.
 * Pages stay in the views list after destroyItem and are found by their view id, which is the page
 * position. The PagerHost keeps the bar selection as a (page position, key) pair: bindPage sets a
 * default for the current page and applies the stored pair, and the detail chart's listener
 * updates it.
 */
package adapter;

import pedometer.steptracker.calorieburner.stepcounter.R;
import app.util.AppSettings;

import app.base.StringDecoder;

import app.config2.DateUtil;
import app.config2.StepHistoryManager;

import app.timeline2.DailyUsage;

import app.chart.BarChartView;
import app.chart.BarChartView2;
import app.chart.ChartData;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DayPagerAdapter extends PagerAdapter {

    private final PagerHost host;
    /**
     * True until the page at selectedValue has been bound while unlocked. While true, that page's
     * selection is applied after a delay instead of at once.
     */
    private boolean firstPass = true;
    private Activity activity;
    /**
     * Every page ever inflated, never removed; lookup walks the list by view id.
     */
    private ArrayList<View> views;
    /**
     * getPeriod() sets the time unit for every page. isWeekView() adds a week-start shift in
     * isDateLocked.
     */
    private ChartData settings;
    private ArrayList<DailyUsage> entries;
    private int type;
    /**
     * Page position p shows unit offset startValue + p, up to lastValue. selectedValue is the page
     * position whose first bind passes the scroll flag to the detail chart.
     */
    private int lastValue, startValue, selectedValue;
    /**
     * Created on first need and shared by all delayed selection tasks, so cancelPendingScroll
     * clears them together.
     */
    private Handler handler = null;

    public DayPagerAdapter(PagerHost host, ChartData ChartData, ArrayList<DailyUsage> arrayList, int type, int lastValue, int startValue, int selectedValue, boolean val) {
        this.host=host;
        activity = host.getActivity();
        views = new ArrayList<>();
        firstPass = val;
        settings = ChartData;
        entries = arrayList;
        this.type = type;
        this.lastValue = lastValue;
        this.startValue = startValue;
        this.selectedValue = selectedValue;
    }

    /**
     * Returns the cached page whose id equals index, or null when that page was never inflated.
     */
    private View findPageView(int index) {
        for(final View v : views) {
            if (v != null && v.getId() == index) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns true if the page shows the placeholder view instead of the charts.
     *
     * @param context  The context
     * @param position The index of the page
     */
    private boolean isDateLocked(Context context, int position) {
        // Once StepHistoryManager reports data ready, no page is locked. Debug logs here are
        // written only when AppSettings.isNotRestricted().
        if (StepHistoryManager.isDataReady()) {
            if (AppSettings.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            return false;
        }

        // Start time of the page
        long time = DateUtil.millisFromUnitOffset(settings.getPeriod(), position + startValue);
        // In week view the start time is moved by the days DateUtil.weekStartOffset gives for this
        // context, so the comparison below uses the start of the week.
        if (settings.isWeekView()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));
            time = calendar.getTimeInMillis();
        }
        if (AppSettings.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + DateUtil.keyFromMillis(time));
        }

        ArrayList<DailyUsage> arrayList = entries;
        // When entries is empty, every page that reaches this point is locked.
        if (arrayList.isEmpty()) {
            if (AppSettings.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            return true;
        }

        // Only the last list element is compared, so the result depends on list order.
        DailyUsage lastEntry = arrayList.get(arrayList.size() - 1);
        if (AppSettings.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + lastEntry.day);
        }
        // Example: a page starting on the 10th is locked when the last entry's day is the 12th. It
        // is not locked when that day is the 10th itself, because the test is strictly greater.
        long lastDay = DateUtil.calendarFromKey(lastEntry.day).getTimeInMillis();

        // Locked when the last entry lies after the start of the page
        return lastDay > time;
    }

    /**
     * The page at offset lastValue always gets a fresh ChartData stored back in its tag, so it
     * reflects entries at bind time. Other pages reuse the ChartData made in obtainPage. A locked
     * page returns right after showing the placeholder: its chart frames are hidden but not
     * cleared, and the selection is not touched.
     */
    private View bindPage(View view, int position) {
        final int myViewPosition = position;

        boolean isTodayPage = lastValue == startValue + position;
        final boolean shouldScrollToSelection = selectedValue == position && firstPass;
        int todayValue = -1;
        final ChartData chart;
        if (isTodayPage) {
            // Get the data to be placed in the chart.
            chart = new ChartData(
                    activity,
                    entries,
                    true,
                    DateUtil.millisFromUnitOffset(settings.getPeriod(), startValue + position),
                    settings.getPeriod(),
                    type
            );
            view.setTag(chart);

            // Get today
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // todayValue stays -1 except for two periods: in period 1 it is 1 minus the week-start
            // offset, and in period 2 it is today's day of the month.
            if (settings.getPeriod() == 1) {
                todayValue = 1 - DateUtil.weekStartOffset(activity, calendar.getTimeInMillis());
            } else if (settings.getPeriod() == 2) {
                todayValue = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            chart = (ChartData) view.getTag();
        }

        final BarChartView2 chartView;
        LinearLayout mChartsFrame = view.findViewById(R.id.charts_frame);
        LinearLayout mChartRoot = view.findViewById(R.id.chart_root);
        View viewLocked = view.findViewById(R.id.location_locked);
        // Show the placeholder instead of the charts for locked pages
        if (isDateLocked(activity, position)) {
            viewLocked.setVisibility(View.VISIBLE);
            mChartsFrame.setVisibility(View.GONE);
            mChartRoot.setVisibility(View.GONE);
            return view;
        } else {
            viewLocked.setVisibility(View.GONE);
            mChartsFrame.setVisibility(View.VISIBLE);
            mChartRoot.setVisibility(View.VISIBLE);

            // Create the new chart
            chartView = new BarChartView2(activity, chart);
            // The summary chart is rebuilt on every bind, and the frame is cleared first so only
            // the new chart remains.
            chartView.setId(R.id.chart_summary);

            // Add the chart to the frame
            mChartsFrame.removeAllViews();
            mChartsFrame.addView(chartView);
        }

        // Create the detail chart.
        final BarChartView yearDataView = new BarChartView(
                activity,
                chart,
                todayValue,
                shouldScrollToSelection,
                new BarChartView.SelectionListener() {
                    @Override
                    public void onBarSelected(int selectValue) {
                        // The host selection changes only for keys present in the chart's entries,
                        // but the summary view follows every tap.
                        if (chart.getEntries().containsKey(selectValue)) {
                            // Update selection params
                            getHost(DayPagerAdapter.this).setSelection(new Pair<Integer, Integer>(myViewPosition, selectValue));
                        }
                        // Update the summary view
                        chartView.setSelectIndex(selectValue);
                    }
                },
                new BarChartView.CompletionListener() {
                    @Override
                    public void onAnimationEnd() {
                        // runOnUiThread runs the task at once when already on the UI thread, and
                        // queues it otherwise.
                        getActivity(DayPagerAdapter.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chartView.enableOtherValues();
                            }
                        });
                    }
                }
        );
        yearDataView.setId(R.id.chart_detail);

        // Select the current time on the current page when nothing is selected yet
        Pair<Integer, Integer> selection = getHost(DayPagerAdapter.this).getSelection();
        // getCurrentPosition is compared with the unit offset startValue + position, not with the
        // page position.
        boolean isOnCurrentPage = getHost(DayPagerAdapter.this).getCurrentPosition() == startValue + position;
        if (selection == null && isOnCurrentPage) {
            int defaultSelection;
            long currentTimeMillis = getHost(DayPagerAdapter.this).getNowMillis();

            // For day-based periods the default key is the 1-based day within the chart, e.g. an
            // offset of 2 from the chart start gives key 3.
            int offset = DateUtil.daysBetweenMillis(chart.getStartTime(), currentTimeMillis);
            defaultSelection = offset + 1;
            // Period 0 uses the hour instead, from 1 to 24 (15:30 gives 16). Period 3 uses the
            // month; Calendar.MONTH is zero-based, so March gives 3.
            if (settings.getPeriod() == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeMillis);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                defaultSelection = hour + 1;
            } else if (settings.getPeriod() == 3) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeMillis);
                int month = calendar.get(Calendar.MONTH);
                defaultSelection = month + 1;
            }
            // The stored pair holds the page position, matching the check below and the pair the
            // bar listener stores.
            selection = new Pair<Integer, Integer>(position, defaultSelection);
            getHost(DayPagerAdapter.this).setSelection(selection);
        }

        // Apply the stored selection to this page
        selection = getHost(DayPagerAdapter.this).getSelection();
        // The selection is applied only on the page it names; other pages keep their own chart
        // state.
        if (selection != null && selection.first == position) {
            int key = selection.second;
            yearDataView.setSelectedKey(key);

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // On first display the key is applied after 500 ms, and only if the summary's index is
            // still <= 0 by then. Later binds call selectAndReveal at once under the same
            // condition.
            if (firstPass) {
                handler.postDelayed(() -> {
                    // Keep a bar the user has already selected
                    if (chartView.getSelectIndex() <= 0) {
                        chartView.setSelectIndex(key);
                        yearDataView.setSelectedKey(key);
                    }
                }, 500L);
            } else if (chartView.getSelectIndex() <= 0) {
                chartView.selectAndReveal(key);
                yearDataView.setSelectedKey(key);
            }
        }

        // Set the view to the page
        mChartRoot.removeAllViews();
        // The detail chart is also rebuilt on each bind and replaces the previous one.
        mChartRoot.addView(yearDataView);

        // firstPass ends only after the initially selected page binds while unlocked; binding
        // other pages leaves it set.
        if (shouldScrollToSelection) {
            firstPass = false;
        }
        return view;
    }

    static PagerHost getHost(DayPagerAdapter adapter) {
        return adapter.host;
    }

    static Activity getActivity(DayPagerAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Returns a view representing the specified page in this pager adapter.
     *
     * @param position The index of the page.
     */
    private View obtainPage(int position) {
        // Reuses a cached page by id, so a page removed in destroyItem comes back with its views
        // and tag intact; bindPage then refreshes it.
        for (View v : views) {
            if (v.getId() == position) return v;
        }

        // Inflated without a parent; instantiateItem adds it to the pager afterwards.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_day_chart, null);
        view.setId(position);
        // The tag carries the page's ChartData for bindPage. Pages other than the lastValue one
        // keep this first instance for the adapter's whole life.
        view.setTag(new ChartData(
                activity,
                entries,
                true,
                DateUtil.millisFromUnitOffset(settings.getPeriod(), position + startValue),
                settings.getPeriod(),
                type
        ));
        views.add(view);

        return view;
    }

    /**
     * Cancels any pending delayed selection.
     */
    public void cancelPendingScroll() {
        // Removes every pending task and message on the handler, including delayed selections not
        // yet run. Does nothing if no selection was ever scheduled.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Updates the selection state of an existing page's views in-place.
     *
     * @param pageId     The page index (position) to update.
     * @param selectIndex The selected key to highlight.
     */
    public void updateSelection(int pageId, int selectIndex) {
        // Only cached pages that were bound while unlocked contain the chart ids; otherwise
        // nothing changes.
        View view = findPageView(pageId);
        if (view != null) {
            BarChartView detailView = view.findViewById(R.id.chart_detail);
            if (detailView != null) {
                detailView.setSelectedKey(selectIndex);
            }
            BarChartView2 summaryView = view.findViewById(R.id.chart_summary);
            if (summaryView != null) {
                summaryView.setSelectIndex(selectIndex);
            }
        }
    }

    @Override
    public synchronized void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Only detaches the view. It stays in views so obtainPage can reuse it.
        viewGroup.removeView(findPageView(position));
    }

    @Override
    public int getCount() {
        // One page per offset from startValue to lastValue inclusive, e.g. 10 to 12 gives 3 pages.
        return lastValue - startValue + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is enough
        // here.
        return view == object;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup viewGroup, int position) {
        // synchronized shares the adapter's lock with destroyItem.
        View view = obtainPage(position);
        bindPage(view, position);
        viewGroup.addView(view);

        return view;
    }

    /**
     * Supplies the Activity, the current pager position in offset terms, the time used for the
     * default selection, and storage for the (page position, key) selection shared across pages.
     */
    public interface PagerHost {
        Activity getActivity();

        int getCurrentPosition();

        long getNowMillis();

        Pair<Integer, Integer> getSelection();

        void setSelection(Pair<Integer, Integer> sel);
    }
}
