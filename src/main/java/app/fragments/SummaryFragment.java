/*
 * Shows a history screen of sessions grouped by week, with total distance, calories and active
 * time above a sticky-header list. loadEntries fetches sessions from StepRepository. buildGroups
 * walks them, starts a new section whenever the week-start day changes, and sums the totals it
 * passes to updateSummary. reloadGroups hands the sections to HistoryAdapter and toggles the empty
 * image. Local broadcasts registered in onCreate reach onAction, which reloads or redisplays the
 * data, and the fragment forwards its lifecycle calls to the adapter.
 */
package app.fragments;

import app.util.StepHelper;
import app.util.StepMetrics;
import app.util.StepRepository;
import app.util.StepUtils;

import app.lottie.GroupedDividerDecoration;
import app.lottie.IntTransform;

import app.base.StringDecoder;

import adapter.HistoryAdapter;

import app.widget.WeakActionReceiver;

import app.timeline2.Section;
import app.timeline2.Session;

import app.config2.DateUtil;

import app.common.Pair2;

import app.broadcast.LocalBroadcaster;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

public class SummaryFragment extends TitledFragment implements WeakActionReceiver.ActionListener {
    ImageView emptyView = null;
    /**
     * Last totals from buildGroups: kilometres, raw calorie sum and summed session durations;
     * refreshSummary treats all three being zero as having nothing cached and reloads instead.
     */
    float distanceKm = 0;
    float calories = 0;
    float activeTime = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans view recreation and can
     * fire while no view exists.
     */
    private WeakActionReceiver<SummaryFragment> receiver;
    private RecyclerView recyclerView;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView caloriesText;
    private TextView durationText;
    private TextView durationUnitText;

    /**
     * Last list returned by the repository; loadEntries compares new results to it by identity to
     * skip regrouping when the same list object comes back.
     */
    private List<Session> entries;
    private ArrayList<Section<Session>> items;
    private HistoryAdapter adapter;

    /**
     * Does nothing; it is still called from setupRecycler and from one onAction branch.
     */
    private void prepareContext(Context context) {
        // Nothing to prepare.
    }

    /**
     * Must run before setupRecycler and updateSummary, which dereference these views.
     */
    private void bindViews(View contentView) {
        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        this.distanceText = (TextView) contentView.findViewById(R.id.distance_value);
        this.distanceUnitText = (TextView) contentView.findViewById(R.id.distance_unit);
        this.caloriesText = (TextView) contentView.findViewById(R.id.calories_value);
        this.durationText = (TextView) contentView.findViewById(R.id.duration_value);
        this.durationUnitText = (TextView) contentView.findViewById(R.id.duration_unit);
        this.emptyView = (ImageView) contentView.findViewById(R.id.empty_view);
    }

    /**
     * Sessions of one week are grouped only while they are adjacent, so a week that reappears
     * after another week yields a second section. For example, weeks A, A, B give [A,A], flushed
     * when B arrives, and then [B], flushed after the loop. Totals cover every entry, whatever its
     * group.
     */
    private ArrayList<Section<Session>> buildGroups() {
        Context context = getContext();

        Section<Session> section;
        ArrayList<Section<Session>> result = new ArrayList<Section<Session>>();

        // Computes this week's start the same way each session's key is computed below, so
        // buildGroup can detect the current week by plain equality.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));
        long now = calendar.getTimeInMillis();

        SimpleDateFormat s1 = DateUtil.dateFormat(context);
        SimpleDateFormat s2 = DateUtil.yearFormat(context);

        Session entry;
        float distanceMeters = 0f;
        float distanceKmValue;
        float calories = 0f;
        float time = 0f;

        ArrayList<Session> subset = new ArrayList<Session>();
        long currentGroup = 0;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            calendar.setTimeInMillis(entry.getStartTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));

            distanceMeters += entry.getDistance();
            calories += entry.getCalories();
            time += entry.getDuration();

            // A currentGroup of 0 marks that no group has begun, so the first session opens one.
            if (currentGroup == 0 || currentGroup == calendar.getTimeInMillis()) {
                currentGroup = calendar.getTimeInMillis();
                subset.add(entry);
            } else {
                section = buildGroup(s1, s2, now, currentGroup, subset);
                result.add(section);

                currentGroup = calendar.getTimeInMillis();
                subset = new ArrayList<Session>();
                subset.add(entry);
            }
        }

        // Final group.
        if (subset.size() > 0) {
            // The loop flushes a group only when the next week begins, so the last group is added
            // here; with no entries subset stays empty and no section is made.
            section = buildGroup(s1, s2, now, currentGroup, subset);
            result.add(section);
        }

        // The sum of entry distances is divided by 1000 here, so 2500 becomes 2.5; the stored
        // fields let refreshSummary redisplay totals without regrouping.
        distanceKmValue = distanceMeters / 1000f;
        this.distanceKm = distanceKmValue;
        this.calories = calories;
        this.activeTime = time;
        updateSummary(distanceKmValue, calories, time);

        return result;
    }

    /**
     * The title is the current-week string when the key equals now; otherwise it spans the week
     * start to six days later, using s1 when both ends fall in the current year and s2 otherwise.
     * The order is the key shifted right by 25 bits, i.e. divided by 33554432 ms (about 9.3
     * hours), so consecutive weeks differ by about 18 and present-day keys fit in an int.
     */
    private Section<Session> buildGroup(SimpleDateFormat s1, SimpleDateFormat s2, long now, long currentGroup, ArrayList<Session> list) {
        Section<Session> section = new Section<Session>();

        Calendar c = Calendar.getInstance();
        // The year is read before c is moved to the group key, so it is the current year.
        int year = c.get(Calendar.YEAR);

        c.setTimeInMillis(currentGroup);
        String title;
        if (now == c.getTimeInMillis()) {
            title = getString(R.string.history_this_week);
        } else {
            // Holds the start day's year; after adding six days, c sits on the week's last day for
            // the comparison below.
            long weekFrom = c.get(Calendar.YEAR);
            c.add(Calendar.DAY_OF_YEAR, 6);
            long weekTo = c.getTimeInMillis();
            if (weekFrom == c.get(Calendar.YEAR) && weekFrom == year) {
                title = s1.format(currentGroup) + StringDecoder.decode("", "") + s1.format(weekTo);
            } else {
                title = s2.format(currentGroup) + StringDecoder.decode("", "") + s2.format(weekTo);
            }
        }
        section.setTitle(title);
        section.setItems(list);
        section.setOrder((int) (currentGroup >> 25));
        return section;
    }

    /**
     * The saved selection picks what to query, and refresh is passed through to the repository.
     * Without an adapter the result is dropped, and entries is not updated.
     */
    private void loadEntries(Context context, boolean refresh) {
        ArrayList<Session> result = StepRepository.querySessions(
                context, StepHelper.getSavedSelection(context), refresh);
        // No view yet (a broadcast before onCreateView): onCreateView shows the entries.
        if (this.adapter == null) return;

        // The same list object means no new data, so the adapter is only redrawn, and sections and
        // totals are kept.
        if (result == this.entries) {
            this.adapter.refresh();
            return;
        }
        this.entries = result;

        // Data set changed, update UI and summary.
        reloadGroups();
    }

    /**
     * Builds a fresh items list and adapter on every view creation. Clearing entries makes the
     * identity check in loadEntries miss, so the first load regroups into the new adapter.
     */
    private void setupRecycler(Bundle savedInstanceState) {
        Context context = getContext();
        StepHelper.applyNoOpBold(this.distanceText, false);
        StepHelper.applyNoOpBold(this.caloriesText, false);
        StepHelper.applyNoOpBold(this.durationText, false);
        prepareContext(context);

        this.items = new ArrayList<Section<Session>>();
        // The new adapter starts empty, so the next load fills it even from the same cached list.
        this.entries = null;

        this.adapter = new HistoryAdapter(context, this.items, savedInstanceState);

        // Two theme colours are passed to the sticky-header layout manager.
        int sc = androidx.core.content.ContextCompat.getColor(context, R.color.accent_red);
        int rc = androidx.core.content.ContextCompat.getColor(context, R.color.primary_dark);
        this.recyclerView.setLayoutManager(new StickyHeaderLayoutManager(sc, rc));
        this.recyclerView.setAdapter(adapter);
        GroupedDividerDecoration itemDecoration = new GroupedDividerDecoration(context,
                items, 0f, 10f, 16f);
        this.recyclerView.addItemDecoration(itemDecoration);

        // The decoration receives adapter positions; this maps each position to its section index
        // so dividers follow the grouping.
        itemDecoration.setPositionTransform(new IntTransform() {

            @Override
            public int transform(int position) {
                return adapter.getSectionIndex(position);
            }
        });
    }

    /**
     * With no cached totals or no adapter it falls back to a non-refreshing load, which itself
     * returns early if there is no adapter. Otherwise it redisplays cached totals and redraws the
     * adapter without querying the repository.
     */
    private void refreshSummary(Context context) {
        if ((this.distanceKm == 0f && this.activeTime == 0f && this.calories == 0f) || this.adapter == null) {
            loadEntries(context, false);
            return;
        }

        updateSummary(this.distanceKm, this.calories, this.activeTime);

        this.adapter.reset();
        this.adapter.refresh();
    }

    /**
     * A nonzero unit type converts kilometres to miles and switches the unit label. Calories are
     * rounded half-up to an int, so 123.5 shows 124 and 123.4 shows 123. The duration formatter
     * returns display text plus the string resource id for its unit.
     */
    private void updateSummary(float distanceKm, double calories, float activeMinutes) {
        float distance = distanceKm;
        if (StepUtils.getUnitType2(getContext()) != 0) {
            distance = StepMetrics.kilometersToMiles(distance);
            this.distanceUnitText.setText(R.string.unit_mi);
        } else {
            this.distanceUnitText.setText(R.string.unit_km);
        }
        this.distanceText.setText(StepHelper.formatValue(distance));

        String caloriesText = String.format(StepHelper.getDefaultLocale(), StringDecoder.decode("", ""), new BigDecimal(calories).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        this.caloriesText.setText(caloriesText);

        Pair2 timeText = DateUtil.formatDurationWithUnit(activeMinutes);
        this.durationText.setText((CharSequence) timeText.first);
        this.durationUnitText.setText(((Integer) timeText.second).intValue());
    }

    /**
     * Rebuilds sections and totals together. The adapter is reset before it gets the new sections,
     * and the empty image shows only when no group was built.
     */
    private void reloadGroups() {
        ArrayList<Section<Session>> groups = buildGroups();

        // Update adapter items.
        this.adapter.reset();
        this.adapter.setSections(groups);

        if (groups.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

        this.adapter.refresh();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.title_fragment_history);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        this.receiver = new WeakActionReceiver<>(this);

        // One filter carries the four actions that onAction dispatches on.
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(context).registerReceiver(this.receiver, filter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = getContext();
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_summary, container, false);

        // Retrieve UI component.
        bindViews(root);
        setupRecycler(savedInstanceState);

        // Generate item list.
        loadEntries(context, false);

        // setupRecycler has just created the adapter, which gets the same saved state it was
        // constructed with.
        if (this.adapter != null) {
            this.adapter.onCreate(savedInstanceState);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        // Matches the registration in onCreate, so broadcasts stop only when the fragment itself
        // is destroyed.
        LocalBroadcaster.getInstance(context).unregisterReceiver(this.receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter field is kept after the view is destroyed, so later broadcasts still see a
        // non-null adapter until the next onCreateView replaces it.
        if (this.adapter != null) this.adapter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adapter != null) this.adapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) this.adapter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.adapter != null) this.adapter.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.adapter != null) this.adapter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.adapter != null) this.adapter.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.adapter != null) this.adapter.onLowMemory();
    }

    /**
     * The first action reloads with refresh set, the second reloads without it, the third
     * redisplays cached totals, and the fourth reaches the empty prepareContext.
     */
    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (StringDecoder.decode("", "").equals(action)) {
            loadEntries(context, true);
        } else if (StringDecoder.decode("", "").equals(action)) {
            loadEntries(context, false);
        } else if (StringDecoder.decode("", "").equals(action)) {
            refreshSummary(context);
        } else if (StringDecoder.decode("", "").equals(action)) {
            prepareContext(context);
        }
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }
}
