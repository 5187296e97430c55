/*
 * Lists daily step records grouped into week sections in a sticky-header RecyclerView. A menu item
 * toggles a selection mode for picking days to clear. Leaving that mode resets the picked days,
 * rebuilds the sections and reports the mode to WorkoutManager as state type 256 with a Boolean
 * payload. A non-exported receiver reloads the list when its force extra is true, and a local
 * broadcast sent by sendUpdateBroadcast takes the page out of selection mode.
 */
package app.fragments;

import app.util.StepUtils;
import app.util.ErrorReporter;

import app.lottie.GroupedDividerDecoration;
import app.lottie.IntTransform;

import app.base.StringDecoder;

import adapter.HistoryAdapter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline2.Section;
import app.timeline2.DailyUsage;
import app.config2.DateUtil;
import app.config2.StepHistoryManager;

import app.broadcast.LocalBroadcaster;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

public class DailyStepsFragment extends BaseCallbackFragment {

    RecyclerView recyclerView = null;
    HistoryAdapter2 adapter = null;
    /**
     * Starts as the empty list handed to both the adapter and the divider decoration. Later
     * rebuilds go through adapter.setSections with new lists.
     */
    ArrayList<Section<DailyUsage>> sections = null;
    ImageView emptyView = null;
    RefreshReceiver refreshReceiver = null;
    SelectionResetReceiver selectionReceiver = null;
    /**
     * Stays null until onCreateOptionsMenu runs, hence the null checks before changing its icon.
     */
    MenuItem clearMenuItem = null;

    /**
     * Local action sent by sendUpdateBroadcast and used for the selection receiver's filter.
     */
    private static final String updateAction = StringDecoder.decode("","");

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu setup failures are printed, not thrown.
        try {
            inflater.inflate(R.menu.menu_daily_steps, menu);
            clearMenuItem = menu.findItem(R.id.action_clear);
            // A rebuilt menu keeps the done icon while selection mode is still on.
            if (isSelectionMode()) {
                clearMenuItem.setIcon(R.drawable.ic_action_done);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View root = inflater.inflate(R.layout.fragment_daily_steps, container, false);
        bindViews(root);
        setupRecyclerView();
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter(StringDecoder.decode("",""));
        // The two receivers go through different mechanisms, so onDestroyView must unregister each
        // one the matching way.
        StepUtils.registerReceiverNotExported(context, refreshReceiver, filter);
        selectionReceiver = new SelectionResetReceiver();
        IntentFilter filter0 = new IntentFilter(updateAction);
        LocalBroadcaster.getInstance(context).registerReceiver(selectionReceiver, filter0);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        // The null checks and nulling prevent a second unregister if the view is torn down again.
        if (refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (selectionReceiver != null) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(selectionReceiver);
            selectionReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Home leaves selection mode instead of navigating. Otherwise it falls through to the
            // superclass.
            case android.R.id.home:
                if (isSelectionMode()) {
                    clearSelection();
                    return true;
                }
                break;
            case R.id.action_clear:
                if (adapter != null) {
                    if (adapter.isSelectionMode()) {
                        // Leaving selection returns the picked day keys. buildSections resets
                        // those days and omits them from the rebuilt list.
                        ArrayList<Long> keys = adapter.setSelectionMode(false, false);
                        ArrayList<Section<DailyUsage>> invals = buildSections(keys);
                        adapter.setSections(invals);
                        // When nothing is left, the empty view shows and V1 receives false.
                        if (invals.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            V1(false);
                        } else {
                            if (clearMenuItem != null) {
                                clearMenuItem.setIcon(R.drawable.ic_action_clear);
                            }
                        }
                        ErrorReporter.logFullAlt(getContext(),
                                StringDecoder.decode("",""),
                                StringDecoder.decode("",""),
                                StringDecoder.decode("",""), null);
                        // FALSE reports that selection mode has ended. TRUE below reports that it
                        // has started.
                        this.state.payload = Boolean.FALSE;
                    }
                    else {
                        ErrorReporter.logFullAlt(getContext(),
                                StringDecoder.decode("",""),
                                StringDecoder.decode("",""),
                                StringDecoder.decode("",""), null);
                        adapter.setSelectionMode(true,false);
                        if (clearMenuItem != null) {
                            clearMenuItem.setIcon(R.drawable.ic_action_done);
                        }
                        this.state.payload = Boolean.TRUE;
                    }
                    // Both branches send the same state object with type 256, and only its payload
                    // differs.
                    this.state.type = 256;
                    WorkoutManager.notifyState(this.state);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is consumed only to leave selection mode.
     */
    @Override
    public boolean canGoBack() {
        if (isSelectionMode()) {
            clearSelection();
            return true;
        }
        return false;
    }

    public boolean isSelectionMode() {
        return adapter != null && adapter.isSelectionMode();
    }

    public void clearSelection() {
        if (adapter  != null && adapter.isSelectionMode()) {
            // Unlike the menu path, the returned keys are not used here, so no days are reset and
            // the list is not rebuilt.
            adapter.setSelectionMode(false, true);
            if (clearMenuItem != null) {
                clearMenuItem.setIcon(R.drawable.ic_action_clear);
            }
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
    }

    private void setupRecyclerView() {
        Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true));

        sections = new ArrayList<>();
        adapter = new HistoryAdapter2(context, sections);

        recyclerView.setLayoutManager(new StickyHeaderLayoutManager(
                ContextCompat.getColor(context, R.color.header_background),
                ContextCompat.getColor(context, R.color.note_info_text)));
        recyclerView.setAdapter(adapter);

        // Divider spacing is computed per section by mapping each adapter position to its section
        // index.
        GroupedDividerDecoration theDecor = new GroupedDividerDecoration(context, sections, 0.0F, 10.0F, 16.0F);
        theDecor.setTranslator(new IntTransform() {
            @Override
            public int apply(int position) {
                return adapter.getSectionIndex(position);
            }
        });
        recyclerView.addItemDecoration(theDecor);

        // An empty key list means no days are cleared, so this is a plain load.
        ArrayList<Long> args = new ArrayList<>();
        updateList(args);
    }

    /**
     * Any component can use this to take a visible list out of selection mode.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(updateAction);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Walks the records in the order ensureRecords returns them. Each day is normalized to
     * midnight and shifted to the start of its week, and consecutive days with the same week start
     * share a section. Days listed in optional are reset and left out, and days with a zero total
     * are skipped. When any day was cleared, the display is refreshed and the records are updated
     * asynchronously with the same timestamp.
     */
    private ArrayList<Section<DailyUsage>> buildSections(ArrayList<Long> optional) {
        Context context = getContext();
        ArrayList<Section<DailyUsage>> sections = new ArrayList<>();

        long timeBoundary;
        long timePoint;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);


        // timeBoundary is the start of the current week. createSection compares against it to
        // choose the this-week title.
        cal.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, cal.getTimeInMillis()));
        timeBoundary = cal.getTimeInMillis();

        SimpleDateFormat dateFormat = DateUtil.dateFormat(context);
        SimpleDateFormat yearFormat = DateUtil.yearFormat(context);

        long now = System.currentTimeMillis();
        long sectionEndTime = 0;
        ArrayList<DailyUsage> items = new ArrayList<>();

        ArrayList<DailyUsage> actualSections = StepHistoryManager.ensureRecords();
        for (int i = 0;i < actualSections.size();i++) {
            DailyUsage section = actualSections.get(i);

            timePoint = DateUtil.calendarFromKey(section.day).getTimeInMillis();
            cal.setTimeInMillis(timePoint);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, cal.getTimeInMillis()));

            // binarySearch requires optional to be sorted ascending. Otherwise a listed day can be
            // missed.
            if (Collections.binarySearch(optional, section.day) >= 0) {
                // Reset a day that is being cleared; it is left out of the list
                section.hours.clear();
                section.refreshHours(context);
                section.setLatestTime(now);
                continue;
            } else {
                if (section.getTotalCount() == 0) {
                    continue;
                }
                // Zero means no section is open yet. For example, a Monday and a Wednesday of one
                // week share a start and both join the open group, while a day from the previous
                // week falls through and closes it.
                if (sectionEndTime == 0 || sectionEndTime == cal.getTimeInMillis()) {
                    sectionEndTime = cal.getTimeInMillis();
                    items.add(section);
                    continue;
                }
            }

            // Reached only when the week start changes: the finished group becomes a section and
            // the current day opens a new one.
            sections.add(createSection(dateFormat, yearFormat, timeBoundary, sectionEndTime, items));

            sectionEndTime = cal.getTimeInMillis();
            items = new ArrayList<>();
            items.add(section);
        }

        // Flushes the last open group, which the loop never closes itself.
        if (items.size() > 0) {
            sections.add(createSection(dateFormat, yearFormat, timeBoundary, sectionEndTime, items));
        }

        // The refresh and async update run only when days were actually cleared.
        if (optional.size() > 0) {
            StepHistoryManager manager = StepHistoryManager.getInstance(context);
            manager.refreshDisplay(context);
            StepUtils.updateRecordsAsync(context, optional, now);
        }

        return sections;
    }

    /**
     * The current week gets the fixed title. Any other week is titled from its start to six days
     * later, with the year format used when that span crosses a year or is not in the current
     * year. For example, a week starting Dec 29 ends Jan 4 and so uses yearFormat.
     */
    private Section<DailyUsage> createSection(SimpleDateFormat dateFormat, SimpleDateFormat yearFormat, long timeBoundary, long sectionEndTime, ArrayList<DailyUsage> items) {
        Section<DailyUsage> section = new Section<>();

        String title;
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(sectionEndTime);
        if (timeBoundary == cal.getTimeInMillis()) {
            title = getString(R.string.title_this_week);
        } else {
            long timeBase = cal.get(Calendar.YEAR);
            cal.add(Calendar.DAY_OF_YEAR, 6);
            long timeEnd = cal.getTimeInMillis();

            if (timeBase != cal.get(Calendar.YEAR) || timeBase != currentYear)
                title = yearFormat.format(sectionEndTime) + StringDecoder.decode("","") + yearFormat.format(timeEnd);
            else
                title = dateFormat.format(sectionEndTime) + StringDecoder.decode("","") + dateFormat.format(timeEnd);
        }


        section.setTitle(title);
        section.setItems(items);
        // Ordering key derived from the section's start time
        section.setOrder((int) (sectionEndTime >> 25));

        return section;
    }

    /**
     * The empty view and V1 follow whether any section survived the rebuild.
     */
    private void updateList(ArrayList<Long> optional) {
        ArrayList<Section<DailyUsage>> incoming = buildSections(optional);
        if (incoming.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            V1(false);
        } else {
            emptyView.setVisibility(View.GONE);
            V1(true);
        }
        adapter.setSections(incoming);
    }

    /**
     * Reloads only when the boolean extra is true, and passes an empty key list so no days are
     * cleared.
     */
    class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action != null){
                if (StringDecoder.decode("","").equals(action)) {
                    boolean forceRefresh = intent.getBooleanExtra(StringDecoder.decode("",""), false);
                    if (forceRefresh) {
                        reload(DailyStepsFragment.this, new ArrayList<>());
                    }
                }
            }
        }
    }

    /**
     * Acts only while selection mode is on, so a stray broadcast changes nothing.
     */
    class SelectionResetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action != null){
                if (StringDecoder.decode("","").equals(action) && isSelectionMode()) {
                    clearSelection();
                }
            }
        }
    }

    /**
     * Static entry point the receivers use to rebuild a given fragment's list.
     */
    static void reload(DailyStepsFragment controller, ArrayList<Long> optional) {
        controller.updateList(optional);
    }
}
