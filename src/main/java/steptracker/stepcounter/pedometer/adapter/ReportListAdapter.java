/*
 * Shows report cards for today, week or month over one shared set of DailyUsage records, one card
 * per entry in the item-type list. Each bind clears the holder's container and builds a fresh
 * card. The card holds a ChartData for the chosen period at the current time, a BarChartView2
 * header and a BarChartView with a focused bar. Its click handlers log an analytics event and open
 * ReportDetailActivity with that ChartData and a tab index. The type list alone sets row count and
 * order, while setRecords swaps the data and rebinds every row.
 */
package steptracker.stepcounter.pedometer.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import app.chart.BarChartView;
import app.chart.BarChartView2;
import app.chart.ChartData;
import app.config2.DateUtil;
import app.countdown.SafeClickListener;
import app.timeline2.DailyUsage;
import xi.InnerAd;
import bj.AnalyticsTracker;

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<DailyUsage> records;
    private ArrayList<Integer> itemTypes = new ArrayList<>();
    private InnerAd innerAd;

    /**
     * typeList codes are 0 for today, 1 for week and 2 for month. Any other code yields an empty
     * row. Records can be replaced later, but the type list cannot.
     */
    public ReportListAdapter(Context context, ArrayList<Integer> typeList, ArrayList<DailyUsage> records) {
        this.context = context;
        this.itemTypes = typeList;
        this.records = records;
    }

    /**
     * The row count is unchanged because it comes from the type list. The cards are rebuilt with
     * the new records on the following binds.
     */
    public void setRecords(ArrayList<DailyUsage> records) {
        this.records  = records;
        notifyDataSetChanged();
    }

    public InnerAd getInnerAd() {
        return innerAd;
    }

    /**
     * Takes the main screen's inner ad for the report list. No ad network runs here, so no ad row
     * is filled; the ad is kept so it is bound once.
     */
    public boolean bindInnerAd(InnerAd ad) {
        innerAd = ad;
        return ad != null;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every type uses the same shell layout, and the content is added at bind time. With a
        // null parent, the root's XML layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_list, null);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LinearLayout contentLayout = ((ReportViewHolder) holder).getContainer();
        // Holders are recycled, so without this clear a rebind would stack a second card under the
        // first.
        contentLayout.removeAllViews();

        int type = getItemViewType(position);

        View view = null;
        // Codes other than 0, 1 and 2 leave view null and the container empty.
        switch (type) {

            case 0: // today
            {
                view = createTodayView();
                break;
            }
            case 1: { // week

                view = createWeekView();
                break;
            }
            case 2: { // month

                view = createMonthView();
                break;
            }
        }

        if (view != null) {
            contentLayout.addView(view);
        }
    }

    private View createTodayView() {

        View view = LayoutInflater.from(context).inflate(R.layout.item_report_other, null);

        View rootView = view.findViewById(R.id.v_root);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.v_chart_title);
        LinearLayout chartLayout = (LinearLayout) view.findViewById(R.id.v_chart_content);

        // Period code 0. The ChartData is built on every bind, so it reflects the records and
        // clock at bind time.
        final ChartData chartData = new ChartData(
                context, records, false, System.currentTimeMillis(), 0 , 0);

        titleView.setText(context.getString(R.string.today));

        // The listener captures this ChartData, so the detail screen opens with the data as of the
        // last bind.
        rootView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "DayView", null);
                ReportDetailActivity.start(context, chartData, 0, false);
            }
        });
        titleLayout.removeAllViews();
        titleLayout.addView(new BarChartView2(context, chartData));
        chartLayout.removeAllViews();
        // A focus index of -1 is passed for the today chart.
        chartLayout.addView(new BarChartView(context, chartData, -1, false, null, null));

        return view;
    }

    private View createWeekView() {

        // The week layout adds five metric tags beyond the shared card fields.
        View view = LayoutInflater.from(context).inflate(R.layout.item_report_week, null);

        View rootView = view.findViewById(R.id.v_root);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.v_chart_title);
        LinearLayout chartLayout = (LinearLayout) view.findViewById(R.id.v_chart_content);

        TextView stepView = (TextView) view.findViewById(R.id.tv_tag_step);
        TextView calorieView = (TextView) view.findViewById(R.id.tv_tag_kcal);
        TextView timeView = (TextView) view.findViewById(R.id.tv_tag_time);
        TextView speedView = (TextView) view.findViewById(R.id.tv_tag_speed);
        TextView distanceView = (TextView) view.findViewById(R.id.tv_tag_dis);

        // The labels are uppercased in the default locale.
        stepView.setText(context.getString(R.string.tab_step).toUpperCase());
        calorieView.setText(context.getString(R.string.tab_calorie).toUpperCase());
        timeView.setText(context.getString(R.string.time).toUpperCase());
        speedView.setText(context.getString(R.string.speed).toUpperCase());
        distanceView.setText(context.getString(R.string.distance).toUpperCase());

        // Only the step tag gets the highlighted background.
        stepView.setBackgroundResource(R.drawable.shape_tag_on);
        // Period code 1.
        final ChartData chartData = new ChartData(
                context, records, false, System.currentTimeMillis(), 1, 0);

        rootView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "WeekView", null);
                // Tapping the card opens tab 0, the same as the step tag.
                ReportDetailActivity.start(context, chartData, 0, false);
            }
        });

        // Tag taps open the matching detail tab: steps 0, calories 1, time 2, speed 3, distance 4.
        stepView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "WeekView-STEP", null);
                ReportDetailActivity.start(context, chartData, 0, false);
            }
        });
        calorieView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "WeekView-KCAL", null);
                ReportDetailActivity.start(context, chartData, 1, false);
            }
        });
        timeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "WeekView-TIME", null);
                ReportDetailActivity.start(context, chartData, 2, false);
            }
        });
        speedView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "WeekView-SPEED", null);
                ReportDetailActivity.start(context, chartData, 3, false);
            }
        });
        distanceView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "WeekView-DIS", null);
                ReportDetailActivity.start(context, chartData, 4, false);
            }
        });
        titleView.setText(context.getString(R.string.week));

        titleLayout.removeAllViews();
        titleLayout.addView(new BarChartView2(context, chartData));

        chartLayout.removeAllViews();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, an offset of 0 gives focus 1, and an offset of 3 gives -2.
        int focusIndex = 1 - DateUtil.weekStartOffset(context, calendar.getTimeInMillis());
        chartLayout.addView(new BarChartView(context, chartData, focusIndex, false, null, null));

        return view;
    }

    private View createMonthView() {

        // Shares the today card's layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_report_other, null);

        View rootView = view.findViewById(R.id.v_root);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.v_chart_title);
        LinearLayout chartLayout = (LinearLayout) view.findViewById(R.id.v_chart_content);

        // Period code 2.
        final ChartData chartData = new ChartData(
                context, records, false, System.currentTimeMillis(), 2, 0);

        rootView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.sendEvent(context, "ReportList界面", "点击", "MonthView", null);
                ReportDetailActivity.start(context, chartData, 0, false);
            }
        });
        titleView.setText(context.getString(R.string.month));

        titleLayout.removeAllViews();
        titleLayout.addView(new BarChartView2(context, chartData));


        chartLayout.removeAllViews();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The 1-based day is passed unchanged, so on the 15th the focus index is 15.
        int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
        chartLayout.addView(new BarChartView(context, chartData, dayOfTheMonth, false, null, null));

        return view;
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout container;

        public ReportViewHolder(View itemView) {
            super(itemView);
            // item_history_list must contain a LinearLayout with id parent, or the cast fails.
            container = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getContainer() {
            return container;
        }
    }
}
