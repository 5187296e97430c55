/*
 * Shows step history as weekly sections in a sticky-header list, or a placeholder image when no
 * section is built. onCreate binds the views, then setupContent configures the toolbar and calls
 * buildSections. buildSections walks StepRecords.getRecords() in order and starts a new group
 * whenever a record's normalized day key differs from the previous one. buildSection turns each
 * group into a map holding a "title" string and a "list" of records, which TimelineAdapter
 * receives. The up arrow finishes the activity.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import steptracker.stepcounter.pedometer.adapter.TimelineAdapter;
import app.config2.DateUtil;
import steptracker.stepcounter.pedometer.data.StepRecords;
import steptracker.stepcounter.pedometer.model.StepRecord;
import steptracker.stepcounter.pedometer.utils.Navigator;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

public class TimelineActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView historyList;
    private ImageView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        initViews();
        setupContent();
    }

    /**
     * The home item (the up arrow enabled in setupContent) closes the screen; any other item goes
     * to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        historyList = (RecyclerView) findViewById(R.id.history_list);
        noDataView = (ImageView) findViewById(R.id.no_data_view);
    }

    /**
     * Must run after initViews because it uses the toolbar, noDataView and historyList fields.
     * When no section is built, the RecyclerView is left without an adapter or layout manager and
     * only the placeholder shows.
     */
    private void setupContent() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.history).toUpperCase());
        actionBar.setDisplayHomeAsUpEnabled(true);

        ArrayList<LinkedHashMap<String, Object>> sections = buildSections();

        if (sections.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);

            TimelineAdapter adapter = new TimelineAdapter(this, sections);

            StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager(getResources().getColor(R.color.history_week_title), getResources().getColor(R.color.white_10));
            historyList.setLayoutManager(layoutManager);
            historyList.setAdapter(adapter);
        }
    }

    /**
     * Grouping compares each record only with the key of the group before it, so records must
     * arrive ordered by week for each week to form a single section. With no records the loop
     * never runs and an empty list is returned.
     */
    private ArrayList<LinkedHashMap<String, Object>> buildSections() {
        ArrayList<LinkedHashMap<String, Object>> sections = new ArrayList<>();

        // Today's key is midnight shifted by DateUtil's week start offset; buildSection compares
        // each section key with it to pick the "this week" title.
        Calendar calToday = Calendar.getInstance();
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);
        calToday.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(this, calToday.getTimeInMillis()));
        long todayTimeMillis = calToday.getTimeInMillis();

        SimpleDateFormat weekFormaterTheSameYear = DateUtil.getSameYearWeekFormat(this);
        SimpleDateFormat weekFormaterDiffYear = DateUtil.getDiffYearWeekFormat(this);

        // Zero means no group is open yet, so the first record always starts one.
        long timeSection = 0;
        ArrayList<StepRecord> list = new ArrayList<>();

        for (int i = 0; i < StepRecords.getRecords().size(); i++) {
            StepRecord record = StepRecords.getRecords().get(i);

            // Each record's date gets exactly the same normalization as today, so records of one
            // week produce equal keys.
            calToday.setTimeInMillis(DateUtil.toCalendar(record.date).getTimeInMillis());
            calToday.set(Calendar.HOUR_OF_DAY, 0);
            calToday.set(Calendar.MINUTE, 0);
            calToday.set(Calendar.SECOND, 0);
            calToday.set(Calendar.MILLISECOND, 0);
            calToday.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(this, calToday.getTimeInMillis()));

            // Example with keys A, A, B: both A records join the list, then B flushes the A group
            // and starts a new list. Because B is the last record, it is flushed too. Sections are
            // otherwise emitted only on a key change, so these last-index checks are what emit the
            // final group.
            if (timeSection == 0 || timeSection == calToday.getTimeInMillis()) {
                timeSection = calToday.getTimeInMillis();
                list.add(record);

                if (i == StepRecords.getRecords().size() - 1) {
                    sections.add(buildSection(weekFormaterTheSameYear, weekFormaterDiffYear, todayTimeMillis, timeSection, list));
                }
            } else {
                sections.add(buildSection(weekFormaterTheSameYear, weekFormaterDiffYear, todayTimeMillis, timeSection, list));
                timeSection = calToday.getTimeInMillis();
                // A fresh list is required because the previous list object is now held by the
                // section map just added.
                list = new ArrayList<>();
                list.add(record);

                if (i == StepRecords.getRecords().size() - 1) {
                    sections.add(buildSection(weekFormaterTheSameYear, weekFormaterDiffYear, todayTimeMillis, timeSection, list));
                }
            }
        }

        return sections;
    }

    /**
     * mondayTimeMillis receives todayTimeMillis from buildSections, and timeSection is the group's
     * normalized key.
     */
    private LinkedHashMap<String, Object> buildSection(SimpleDateFormat weekFormaterTheSameYear,
                                                       SimpleDateFormat weekFormaterDiffYear,
                                                       long mondayTimeMillis,
                                                       long timeSection,
                                                       ArrayList<StepRecord> list) {
        LinkedHashMap<String, Object> item = new LinkedHashMap<>();

        Calendar calToday = Calendar.getInstance();
        // The current year is read before setTimeInMillis moves the calendar to the section start.
        int thisYear = calToday.get(Calendar.YEAR);
        calToday.setTimeInMillis(timeSection);

        String title;

        if (mondayTimeMillis == calToday.getTimeInMillis()) {
            title = getString(R.string.this_week);
        } else {
            int startYear = calToday.get(Calendar.YEAR);
            // The end label is the start plus six days. If those fall in different years, or not
            // in the current year, the diff-year format is used for both ends.
            calToday.add(Calendar.DAY_OF_YEAR, 6);
            long endTimeMillis = calToday.getTimeInMillis();
            int endYear = calToday.get(Calendar.YEAR);

            if (startYear == endYear && startYear == thisYear) {
                title = weekFormaterTheSameYear.format(timeSection) + " - " + weekFormaterTheSameYear.format(endTimeMillis);
            } else {
                title = weekFormaterDiffYear.format(timeSection) + " - " + weekFormaterDiffYear.format(endTimeMillis);
            }
        }

        // LinkedHashMap keeps the two keys in insertion order, title first.
        item.put("title", title);
        item.put("list", list);

        return item;
    }

    public static void start(Context context) {
        Navigator.startActivity(context, new Intent(context, TimelineActivity.class));
    }
}
