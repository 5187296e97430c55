/*
 * Pages through chart periods of one chart type, with one page for each period index from
 * firstIndex to lastIndex. obtainView inflates a page once per position, sets its id to the
 * position, stores a ChartData in its tag and caches it in views. bindPage then attaches a new
 * ChartView and ChartPanel built from that data. The last page rebuilds its ChartData on every
 * bind and selects the current slot after a delay. animatePending lets the panel animate only on
 * the first bind of the currentIndex page.
 */
package steptracker.stepcounter.pedometer.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.chart.ChartData;
import steptracker.stepcounter.pedometer.chart.ChartPanel;
import steptracker.stepcounter.pedometer.chart.ChartView;
import app.config2.DateUtil;
import steptracker.stepcounter.pedometer.model.StepRecord;

public class ReportDetailAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<View> views;
    /**
     * Cleared in bindPage after the currentIndex page is bound with animation, so later rebinds do
     * not animate.
     */
    private boolean animatePending = true;

    private ArrayList<StepRecord> records;
    private ChartData chartData;
    private int baseOffset;
    private int firstIndex;
    private int lastIndex;
    private int currentIndex;

    public ReportDetailAdapter(Activity activity, ChartData chartData, ArrayList<StepRecord> records, int baseOffset, int lastIndex, int firstIndex, int currentIndex) {
        this.activity = activity;
        this.views = new ArrayList<>();
        this.animatePending = true;
        this.chartData = chartData;
        this.records = records;
        this.baseOffset = baseOffset;
        this.lastIndex = lastIndex;
        this.firstIndex = firstIndex;
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        // Example: firstIndex 3 and lastIndex 7 give 5 pages, and position p shows period index 3
        // + p.
        return lastIndex - firstIndex + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object obj) {
        // Finds the page by id, which obtainView set to the position.
        container.removeView(findCachedView(position));
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        View view = obtainView(position);
        bindPage(view, position);
        container.addView(view);
        return view;
    }

    private View bindPage(View view, int position) {
        // In the 3..7 example, only position 4 satisfies 3 + 4 == 7.
        final boolean isLast = lastIndex == firstIndex + position;
        final boolean anim = currentIndex == position && animatePending;
        int todayIndex = -1;
        ChartData data;

        if (isLast) {
            // 默认只有最后一页需要刷新内容
            data = new ChartData(activity, records, true, DateUtil.getPeriodStart(chartData.getType(), firstIndex + position), chartData.getType(), baseOffset);
            view.setTag(data);

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The highlighted slot depends on chart type: type 1 derives it from the week start
            // offset, type 2 uses the day of the month, and type 0 keeps -1.
            if (chartData.getType() == 1) {
                todayIndex = 1 - DateUtil.getWeekStartOffset(activity, calendar.getTimeInMillis());
            } else if (chartData.getType() == 2) {
                todayIndex = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            data = (ChartData) view.getTag();
        }

        final LinearLayout chartCover = (LinearLayout) view.findViewById(R.id.chart_cover);
        final LinearLayout chartContent = (LinearLayout) view.findViewById(R.id.chart_content);
        final ChartView chartView = new ChartView(activity, data);

        chartCover.removeAllViews();
        chartCover.addView(chartView);

        // Selections in the panel are forwarded to the chart view. runOnUiThread makes
        // chartView.refresh run on the main thread, whatever thread calls onRefresh.
        final ChartPanel chartPanel = new ChartPanel(activity, data, todayIndex, anim, new ChartPanel.SelectListener() {
            @Override
            public void onSelect(int index) {
                chartView.setSelectedIndex(index);
            }
        }, new ChartPanel.RefreshListener() {
            @Override
            public void onRefresh() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartView.refresh();
                    }
                });
            }
        });

        if (isLast) {
            // The index counts days from the period start to today's start, plus one; for example,
            // a period that began two days ago gives 3. Type 0 instead uses the hour plus one, so
            // 14:xx gives 15.
            int today = DateUtil.daysBetweenMillis(data.getStartTime(), DateUtil.getTodayStart()) + 1;
            int index = today;

            if (chartData.getType() == 0) {
                final Calendar calendar = Calendar.getInstance();
                index = calendar.get(Calendar.HOUR_OF_DAY) + 1;
            }
            final int theIndex = index;

            // The Handler is created on the thread running bindPage, and it selects the index 500
            // ms later on that thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chartView.setSelectedIndex(theIndex);
                }
            }, 500);
        }

        chartContent.removeAllViews();
        chartContent.addView(chartPanel);

        if (anim) {
            animatePending = false;
        }

        return view;
    }

    private View findCachedView(int id) {
        for (View view : views) {
            if (view != null) {
                if (view.getId() == id) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Ids equal positions, so a position that is already cached is reused rather than inflated
     * again. A new view gets ChartData for period firstIndex + position in its tag, which non-last
     * pages later read back in bindPage.
     */
    private View obtainView(int position) {
        for (View view : views) {
            if (view.getId() == position) {
                return view;
            }
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.item_chart, null);
        view.setId(position);
        view.setTag(new ChartData(activity, records, true, DateUtil.getPeriodStart(chartData.getType(), firstIndex + position), chartData.getType(), baseOffset));
        views.add(view);
        return view;
    }
}
