/*
 * Exercises the report screens against a known step history: storeDays clears both preference
 * stores and the record list behind StepHistoryManager, then seeds today, yesterday and eight days
 * ago through addDay. Each test builds one screen over that list: the Report tab fragment in a
 * plain AppCompatActivity, ReportDetailActivity from a serialized ChartData extra,
 * RecordsContainerActivity for the editable history, or WeightHistoryFragment inside HealthHost.
 * RecyclerViews are measured and laid out by hand before their rows are read or clicked, so the
 * children exist at a known size.
 */
package steptracker.stepcounter.pedometer.report;

import static steptracker.stepcounter.pedometer.ScreenStart.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;

import java.util.Calendar;

import app.chart.ChartData;
import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.fragments.BaseStateFragment;
import app.fragments.WeightHistoryFragment;
import app.timeline2.DailyUsage;
import app.util.AppSettings;
import bj.ActivityLauncher;
import chart.LineChartView;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.fragment.ReportFragment;

/**
 * The report jobs on days the test stores: the Report tab's summaries, the detail charts, the
 * history timeline with deleting a day, and the weight history of the Health page.
 */
@RunWith(AppTestRunner.class)
public class ReportJobsTest {
    /**
     * The application context; the preferences and records set up through it are shared by every
     * screen a test opens.
     */
    private Context context;

    @Before
    public void storeDays() {
        context = RuntimeEnvironment.getApplication();
        // each case starts as a fresh install (the app keeps its preference stores in statics)
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        AppSettings.getDefaultPrefs(context).edit().clear().commit();
        // ensureRecords returns the list the screens read, so records cleared and added through it
        // are exactly what they show.
        StepHistoryManager.ensureRecords().clear();
        // newest first, as the history keeps them
        addDay(0, 4000, 0f);
        addDay(1, 6000, 0f);
        addDay(8, 3000, 0f);
    }

    /**
     * Builds one record keyed by the calendar day daysAgo before now, putting all its steps into
     * the 9 o'clock hour, and sets a weight only when weightKg is above zero, timed at that day.
     * The record is appended, so the caller fixes the list order.
     */
    private DailyUsage addDay(int daysAgo, int steps, float weightKg) {
        Calendar day = Calendar.getInstance();
        // Subtracting from DAY_OF_YEAR rolls back across month and year ends, so eight days before
        // the 3rd lands in the previous month.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        DailyUsage record = new DailyUsage(DateUtil.keyFromCalendar(day));
        record.addHourUsage(context, 9, steps);
        if (weightKg > 0) {
            record.setThreshold(weightKg, day.getTimeInMillis());
        }
        StepHistoryManager.ensureRecords().add(record);
        return record;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportTabListsWeekTodayAndMonthAndOpensTheDetail() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportFragment()).commitNow();
        idle();
        RecyclerView list = host.findViewById(R.id.chart_list);
        // measure(0, 0) passes an unspecified size, then the 1080 by 1920 layout binds the visible
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        View week = list.getChildAt(0);
        assertEquals(host.getString(R.string.week), ((TextView) week.findViewById(R.id.tv_title)).getText().toString());
        week.findViewById(R.id.v_root).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ReportDetailActivity.class.getName(), next.getComponent().getClassName());
        // The week row sends a ChartData with period 1, the same period the week-detail test
        // passes to the ChartData constructor.
        assertEquals(1, ((ChartData) next.getSerializableExtra("chart_data")).getPeriod());
    }

    @Test
    public void weekDetailShowsTheWeeksStepTotal() {
        ChartData week = new ChartData(context, StepHistoryManager.getRecords(), false, System.currentTimeMillis(), 1, 0);
        Intent intent = new Intent(context, ReportDetailActivity.class).putExtra("chart_data", week).putExtra("chart_data_type", 0);
        ReportDetailActivity detail = open(ReportDetailActivity.class, intent);
        idle();
        // The expected total is rebuilt here: today is moved by getWeekStartOffset to the week's
        // first day, and every stored day keyed at or after it counts. If the week began before
        // yesterday, that is 4000 + 6000 = 10000; the day eight days back never falls in the same
        // week.
        int weekSteps = 0;
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(context, start.getTimeInMillis()));
        long startKey = DateUtil.keyFromCalendar(start);
        for (DailyUsage day : StepHistoryManager.getRecords()) {
            if (day.day >= startKey) {
                weekSteps += day.getTotalCount();
            }
        }
        String total = ((TextView) detail.findViewById(R.id.tv_total_value)).getText().toString();
        // startsWith, because the shown total may carry text after the formatted number.
        assertTrue(total, total.startsWith(ActivityLauncher.formatSteps(context, weekSteps)));
    }

    @Test
    public void detailWithoutChartDataCloses() {
        // Only create() runs; without a chart_data extra the screen has already finished itself by
        // then.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent(context, ReportDetailActivity.class)).create().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historyDeletesThePickedDay() {
        RecordsContainerActivity history = open(RecordsContainerActivity.class,
                new Intent(context, RecordsContainerActivity.class));
        idle();
        RecyclerView list = history.findViewById(R.id.history_list);
        list.measure(0, 0);
        // A 4000-pixel height, so every header and day row is bound at once.
        list.layout(0, 0, 1080, 4000);
        // this week's header, its days, then the older week's header and day
        assertEquals(history.getString(R.string.this_week),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        int rowsBefore = list.getAdapter().getItemCount();
        // The first menu_edit click enters edit mode, which shows each row's checkbox; the list is
        // laid out again so the rows rebind with it.
        shadowOf(history).clickMenuItem(R.id.menu_edit);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // the first row after this week's header is today
        CheckBox pick = list.getChildAt(1).findViewById(R.id.cb_select);
        assertEquals(View.VISIBLE, pick.getVisibility());
        pick.performClick();
        // A second click on the same menu item applies the pick, deleting the chosen day.
        shadowOf(history).clickMenuItem(R.id.menu_edit);

        // The deleted day stays first in the records with its count at zero, and its day key is
        // added to key_deleted_days in the config preferences; the list also loses at least one
        // row.
        DailyUsage today = StepHistoryManager.getRecords().get(0);
        assertEquals(0, today.getTotalCount());
        assertTrue(AppSettings.getConfigPreferences(context).getString("key_deleted_days", "")
                .contains(String.valueOf(today.day)));
        assertTrue(list.getAdapter().getItemCount() < rowsBefore);
    }

    @Test
    public void historyHeaderScrolledBackDropsThePinnedColour() {
        RecordsContainerActivity history = open(RecordsContainerActivity.class,
                new Intent(context, RecordsContainerActivity.class));
        idle();
        RecyclerView list = history.findViewById(R.id.history_list);
        // Exact specs of 1080 by 100 keep the list short enough to scroll by 30 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // An unpinned header has no background; pinning gives it one, and scrolling back into
        // place must remove it again.
        assertNull(header.getBackground());
        // this week's header is pinned, then scrolled back into its place
        list.scrollBy(0, 30);
        list.scrollBy(0, -30);
        assertNull(list.findViewHolderForAdapterPosition(0).itemView.getBackground());
    }

    @Test
    public void historyBackLeavesEditModeBeforeClosing() {
        RecordsContainerActivity history = open(RecordsContainerActivity.class,
                new Intent(context, RecordsContainerActivity.class));
        idle();
        shadowOf(history).clickMenuItem(R.id.menu_edit);
        // The first back press only leaves edit mode and keeps the screen open; the second
        // finishes it.
        history.onBackPressed();
        assertFalse(history.isFinishing());
        history.onBackPressed();
        assertTrue(history.isFinishing());
    }

    @Test
    public void healthPageChartsTheStoredWeights() {
        // The seeded days are replaced with two weighed ones, 70 kg today and 72 kg five days ago.
        StepHistoryManager.ensureRecords().clear();
        addDay(0, 4000, 70f);
        addDay(5, 5000, 72f);
        // Unit type 0 and a current weight of 70 are saved before the fragment reads them.
        AppSettings.setUnitType(context, 0, true);
        AppSettings.saveWeight(context, 70f, 0, true);
        HealthHost host = Robolectric.buildActivity(HealthHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeightHistoryFragment()).commitNow();
        idle();
        RecyclerView cards = host.findViewById(R.id.recyclerview_weight_history);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 4000);
        LineChartView chart = cards.getChildAt(0).findViewById(R.id.chart);
        // One chart entry for each weighed day, so 2.
        assertEquals(2, chart.getData().getLineData().getDataSets().get(0).getEntryCount());
        String change = ((TextView) cards.getChildAt(0).findViewById(R.id.second_value)).getText().toString();
        // From 72 to 70 the change is -2, so the text starts with -2 whatever decimals or unit
        // follow.
        assertTrue(change, change.startsWith("-2"));
    }

    /**
     * The Health page takes its host's events (BaseStateFragment.EventListener), as MainActivity
     * does; MainActivity itself stops at a hidden-key collision on its start, so the page sits here.
     */
    public static class HealthHost extends AppCompatActivity implements BaseStateFragment.EventListener {
        /**
         * The events are ignored; the tests read only the fragment's views.
         */
        @Override
        public void onEvent(BaseStateFragment.Event event) {
        }
    }
}
