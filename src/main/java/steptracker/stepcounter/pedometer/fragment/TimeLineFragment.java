/*
 * Shows the saved daily step records as a list grouped into week sections, and lets the user mark
 * and remove days through an edit mode. onCreateView binds the views, fills the adapter via
 * loadRecords and buildSections, then registers two receivers that onDestroyView unregisters. One
 * receiver rebuilds the list when the database changes; the other leaves edit mode when the pager
 * sends a local leave broadcast. Confirming an edit passes the marked ids to buildSections, which
 * empties those records, saves them and logs the deletion before rebuilding the sections.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

import app.config2.DateUtil;
import app.timeline2.DailyUsage;
import bj.AnalyticsTracker;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.adapter.TimelineAdapter;
import steptracker.stepcounter.pedometer.helper.StepRecordManager;
import steptracker.stepcounter.pedometer.utils.RecordPrefs;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

public class TimeLineFragment extends BaseRecordsFragment {
    RecyclerView recyclerView = null;
    TimelineAdapter adapter = null;
    ImageView noDataView = null;
    /**
     * Both receivers are non-null only while registered; onDestroyView nulls them so a second call
     * does not unregister twice.
     */
    DbChangedReceiver dbChangedReceiver = null;
    LeaveFragmentReceiver leaveFragmentReceiver = null;
    /**
     * Set only in onCreateOptionsMenu and used without a null check in onOptionsItemSelected and
     * exitEditMode, so those paths need the menu to have been created.
     */
    MenuItem editMenuItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_time_line, container, false);

        // Must run before initRecyclerView, because loadRecords uses both recyclerView and
        // noDataView.
        bindViews(rootView);

        initRecyclerView();

        // Registered after initRecyclerView because its handler calls loadRecords, which needs the
        // adapter.
        dbChangedReceiver = new DbChangedReceiver();
        IntentFilter statusIntentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        // Registered through a helper and removed with context.unregisterReceiver in
        // onDestroyView.
        bj.ActivityLauncher.registerReceiverNotExported(context, dbChangedReceiver,
                statusIntentFilter);

        leaveFragmentReceiver = new LeaveFragmentReceiver();
        IntentFilter filter = new IntentFilter("TimeLineFragment_in_pager_leave_fragment");
        // Uses the local broadcast manager, matching the action sent by
        // sendLeaveFragmentBroadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(leaveFragmentReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        if (dbChangedReceiver != null){
            context.unregisterReceiver(dbChangedReceiver);
            dbChangedReceiver = null;
        }
        if (leaveFragmentReceiver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(leaveFragmentReceiver);
            leaveFragmentReceiver = null;
        }
    }

    public boolean isEditMode(){
        // False whenever the adapter has not been created yet.
        return (adapter != null && adapter.isEditMode() == true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_delete, menu);

        editMenuItem = menu.findItem(R.id.menu_edit);
        // A menu rebuilt while editing gets the confirm icon back instead of the delete icon.
        if (isEditMode()) editMenuItem.setIcon(R.drawable.ic_check_confirm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                if (adapter != null) {
                    if (adapter.isEditMode()) {
                        // Confirm path: the returned ids are the days to drop. buildSections looks
                        // them up with Collections.binarySearch, so the list must be sorted in
                        // ascending order.
                        ArrayList<Long> ids = adapter.setEditMode(false, false);
                        ArrayList<LinkedHashMap<String, Object>> sectionList = buildSections(ids);
                        adapter.setSections(sectionList);
                        // Once every day is removed, the empty image is shown and the menu is
                        // withdrawn, so the edit item disappears.
                        if (sectionList.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            setHasOptionsMenu(false);
                        } else {
                            editMenuItem.setIcon(R.drawable.ic_delete);
                        }
                        AnalyticsTracker.logEvent(getContext(), "\u70b9\u51fb", "\u953b\u70bc\u5217\u8868", "\u786e\u8ba4\u4fee\u6539", null);
                        // The payload carries the new edit state to the host listener under code
                        // 256 after each toggle.
                        data.payload = false;
                    } else {
                        AnalyticsTracker.logEvent(getContext(), "\u70b9\u51fb", "\u953b\u70bc\u5217\u8868", "\u7f16\u8f91\u6309\u94ae", null);
                        adapter.setEditMode(true, false);
                        editMenuItem.setIcon(R.drawable.ic_check_confirm);
                        data.payload = true;
                    }

                    data.code = 256;
                    listener.onFragmentInteraction(data);
                }

                // The item counts as handled even when the adapter is missing.
                return true;

            case android.R.id.home:
                // While editing, Up leaves edit mode instead of navigating; otherwise the base
                // class handles it.
                if (isEditMode()) {
                    exitEditMode();
                    return true;
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void exitEditMode(){
        if (adapter != null && adapter.isEditMode() == true){
            // The returned id list is ignored here, so leaving edit mode this way deletes nothing
            // and only resets the icon.
            adapter.setEditMode(false, true);
            editMenuItem.setIcon(R.drawable.ic_delete);
        }
    }

    private void bindViews(View rootView){
        recyclerView = (RecyclerView)rootView.findViewById(R.id.history_list);
        noDataView = (ImageView)rootView.findViewById(R.id.no_data_view);
    }

    private void initRecyclerView(){
        Context context = getContext();

        LinearLayoutManager manager =  new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(manager);

        adapter = new TimelineAdapter(context, new ArrayList<LinkedHashMap<String, Object>>());
        // Header text and divider colours come from resources; this manager draws the week titles
        // as sticky headers.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager(ContextCompat.getColor(context, R.color.history_week_title), ContextCompat.getColor(context, R.color.white_10)));
        recyclerView.setAdapter(adapter);

        // An empty ignore list means no record is cleared and nothing is saved on first load.
        loadRecords(new ArrayList<Long>());
    }

    private void loadRecords(ArrayList<Long> ignoreIdList){
        ArrayList<LinkedHashMap<String, Object>> sections = buildSections(ignoreIdList);
        adapter.setSections(sections);
        // The empty image and the options menu switch together: no sections means no menu.
        if (sections.size() == 0){
            noDataView.setVisibility(View.VISIBLE);
            setHasOptionsMenu(false);
        } else {
            noDataView.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        }
        adapter.notifySectionsChanged();
    }

    @Override
    public boolean isScrollable() {
        // Returns true only when this call actually left edit mode.
        boolean exited = false;
        if (isEditMode()){
            exitEditMode();
            exited = true;
        }
        return exited;
    }

    private ArrayList<LinkedHashMap<String, Object>> buildSections(ArrayList<Long> ignoreIdList){
        Context context = getContext();
        ArrayList<LinkedHashMap<String, Object>> sections = new ArrayList<LinkedHashMap<String, Object>>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Truncate to midnight, then shift back to the configured first day of the week. With an
        // offset of -3, baseTime is midnight three days ago, which createSection uses to recognise
        // the current week.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(context, calendar.getTimeInMillis()));
        long baseTime = calendar.getTimeInMillis();
        long sectionStartTime = 0;

        SimpleDateFormat yesterdaySdf = DateUtil.getDateFormat(context);
        SimpleDateFormat sdf = DateUtil.getDateYearFormat(context);
        long now = System.currentTimeMillis();

        ArrayList<DailyUsage> sectionBuffer = new ArrayList<>();
        // Sections are built from runs of consecutive records that share a week start. The records
        // are taken in stored order, so weeks ordered A, A, B, A yield three sections.
        for (int i = 0; i < StepRecordManager.getRecords().size(); i++){
            DailyUsage record = (DailyUsage) StepRecordManager.getRecords().get(i);
            // Start of the week containing this record
            calendar.setTimeInMillis(DateUtil.toCalendar(record.day).getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(context, calendar.getTimeInMillis()));

            // Records selected for deletion are cleared instead of listed
            if (Collections.binarySearch(ignoreIdList, record.day) >= 0){
                // The day is emptied in place rather than removed: its hours are cleared and
                // recomputed, it is stamped with now and marked dirty, so the save below writes
                // the cleared state.
                record.hours.clear();
                record.refreshHours(context);
                record.setLatestTime(now);
                record.dirty = true;
                continue;
            }

            // Days with a zero total are skipped, so a week whose days are all empty gets no
            // section. A sectionStartTime of 0 means no section is open yet.
            if (record.getTotalCount() != 0) {
                if (sectionStartTime == 0 || sectionStartTime == calendar.getTimeInMillis()) {
                    sectionStartTime = calendar.getTimeInMillis();
                    sectionBuffer.add(record);
                } else {
                    // Close the current week section and start a new one
                    LinkedHashMap<String, Object> section = createSection(yesterdaySdf,  sdf, baseTime, sectionStartTime, sectionBuffer);
                    sections.add(section);


                    sectionBuffer = new ArrayList<DailyUsage>();
                    sectionStartTime = calendar.getTimeInMillis();
                    sectionBuffer.add(record);
                }
            }
        }

        // Flushes the last open week, which the loop never closes itself.
        if (sectionBuffer.size() > 0) {
            LinkedHashMap<String, Object> section =createSection(yesterdaySdf,  sdf, baseTime, sectionStartTime, sectionBuffer);
            sections.add(section);
        }

        // Saves only when something was deleted, storing the records together with the deleted ids
        // and the same time stamp.
        if (ignoreIdList.size() > 0){
            StepRecordManager.getInstance(context).save(context);
            RecordPrefs.saveDeleted(context, ignoreIdList, now);
        }

        return sections;
    }


    private LinkedHashMap<String, Object>  createSection(SimpleDateFormat yesterdaySdf, SimpleDateFormat normalFormat,  long baseTime, long sectionStartTime, ArrayList<DailyUsage> sectionBuffer){
        //Create title of section data.
        LinkedHashMap<String, Object> section = new LinkedHashMap<String, Object>();
        String tag = "";
        Calendar calendar = Calendar.getInstance();
        // Read from the current time before the calendar is moved to the section start.
        int yearNow = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(sectionStartTime);
        // A section starting exactly at baseTime is the current week and gets the fixed label.
        if (baseTime == calendar.getTimeInMillis()){
            tag = getString(R.string.this_week);
        } else {
            int year = calendar.get(Calendar.YEAR);

            // The end date is the start plus six days, giving a seven-day inclusive range. A week
            // starting Dec 29 ends Jan 4, and because the years differ the format with the year is
            // used.
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            long sectionEndTime = calendar.getTimeInMillis();
            // The short format is used only when the start year, end year and current year are all
            // the same.
            if (year == calendar.get(Calendar.YEAR) && year == yearNow) { //Same year
                tag = yesterdaySdf.format(sectionStartTime) + " - " + yesterdaySdf.format(sectionEndTime);
            } else {
                tag = normalFormat.format(sectionStartTime) + " - " + normalFormat.format(sectionEndTime);
            }
        }

        // LinkedHashMap keeps the title entry before the list entry.
        section.put("title", tag);
        section.put("list", sectionBuffer);
        return section;
    }

    @Override
    public int getTitleRes() {
        return R.string.history;
    }

    @Override
    public int getIconRes() {
        return R.drawable.vector_ic_history;
    }

    class DbChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS":
                        // Rebuilds only when the extra flag is set. The ignore list is empty, so
                        // this reload never deletes.
                        if (intent.getBooleanExtra("bundle_key_db_changed", false)) {
                            ArrayList<Long> ids = new ArrayList<>();
                            loadRecords(ids);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Run by the records screen when it opens the timeline: the step days the timeline reads are
     * loaded.
     */
    public static void prepare(Context context) {
        // The return value is discarded; the call is made only for its loading side effect.
        StepRecordManager.getRecords();
    }

    static public void sendLeaveFragmentBroadcast(Context context){
        // The action string must match the filter registered in onCreateView.
        Intent intent = new Intent("TimeLineFragment_in_pager_leave_fragment");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    class LeaveFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "TimeLineFragment_in_pager_leave_fragment":
                        // Leaves edit mode through exitEditMode, so the marked days are not
                        // deleted.
                        if (isEditMode()){
                            exitEditMode();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
