/*
 * Builds and refreshes a scrolling list of cards for a weight screen: an optional daily-plan card,
 * a weight card with a chart and a change figure, a BMI card and a feedback card. buildCards reads
 * settings and stored daily records, and buildChartData with fillChartEntries turns those records
 * into a dated line chart and a change value passed back through a one-element array. Local
 * broadcasts handled in onAction rebuild the cards in place and notify the adapter, while the
 * static pendingCard lets showCard request a scroll to a card from outside the fragment. Picker
 * and entry dialog callbacks convert between the two unit systems, save values through AppSettings
 * or StepRecordDao and send a widget broadcast.
 */
package app.fragments;

import app.util.AppLogger;
import app.util.AppSettings;
import app.util.FeatureFlags;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.NumberFormatUtils;
import app.util.NumberFormatter;
import app.util.StepMetrics;

import app.dialog2.CalcFragment;
import app.dialog2.MeasureEntryDialog;

import app.lottie.GroupedDividerDecoration;

import app.base.StringDecoder;

import app.timeline2.CardType2;
import app.timeline2.DailyUsage;
import app.timeline2.ListItem;
import app.timeline2.RecordEvent;

import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.config2.StepRecordDao;

import app.device.SpannableHelper;

import app.widget.WeakActionReceiver;

import adapter.MultiTypeAdapter2;
import adapter.OnItemClickListener;

import chart.components.YAxis;
import chart.data.ChartDataSetBuilder;
import chart.data.ChartEntry;
import chart.data.CombinedData;
import chart.data.LineDataSet;
import chart.formatter.ValueFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Acts as the listener for its own card adapter, both dialogs and both broadcast receivers, so
 * every tap, dialog result and change notification comes back to this instance.
 */
public class WeightHistoryFragment
        extends BaseFragment2
        implements WeakActionReceiver.ActionListener, OnItemClickListener, CalcFragment.Listener, MeasureEntryDialog.EntryListener {

    /**
     * Passed to AppSettings.recordWeekUsage after a picker confirmation in onValueConfirmed.
     */
    public static final String heightPrefKey = StringDecoder.decode("", "");
    /**
     * Passed to AppSettings.recordWeekUsage when an entry for today is saved in onEntrySaved.
     */
    public static final String weightPrefKey = StringDecoder.decode("", "");
    public static final String bmiPrefKey = StringDecoder.decode("", "");

    private RecyclerView recyclerView;
    private MultiTypeAdapter2 adapter;
    /**
     * Backing list shared by reference with the adapter and the divider decoration, so buildCards
     * refills it in place and callers then notify the adapter.
     */
    private List<ListItem> cards;
    /**
     * Zero until the first onResume; afterwards the time of the last day-change check that sent a
     * broadcast.
     */
    private long lastRefreshTime;
    /**
     * True while a posted applyPendingCard run is queued, so repeated calls to
     * refreshCardsIfVisible post only one.
     */
    private boolean scrollPending;
    /**
     * The open height/weight picker, kept so the unit callbacks can click its unit views and
     * onDestroyView can dismiss it.
     */
    private CalcFragment pickerDialog;
    private WeakActionReceiver<WeightHistoryFragment> dataReceiver;
    private WeakActionReceiver<WeightHistoryFragment> settingsReceiver;
    /**
     * Either 0 or 1; refreshed from AppSettings.getUnitType2 when a dialog opens and changed by
     * the unit callbacks, and onValueConfirmed and onEntrySaved convert values according to it.
     */
    private int unitSystem;
    /**
     * Static, so a request made through showCard outlives any one instance; END means no request,
     * and applyPendingCard resets it to END after acting on it.
     */
    private static CardType2 pendingCard = CardType2.END;
    /**
     * Chart label caches keyed by each day's start time in millis, one per date format, so
     * rebuilding the chart on every broadcast reuses strings already formatted.
     */
    private HashMap<Long, String> dateLabelCache;
    private HashMap<Long, String> shortDateLabelCache;

    public WeightHistoryFragment() {
        this.scrollPending = false;
        this.unitSystem = 0;
        // 256 is only the initial capacity; the maps grow as more days are formatted.
        this.dateLabelCache = new HashMap<>(256);
        this.shortDateLabelCache = new HashMap<>(256);
    }

    private void initRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.recyclerview_weight_history);
        // Removing the item animator makes the notifyDataSetChanged after each rebuild redraw the
        // cards without change animations.
        this.recyclerView.setItemAnimator(null);
    }

    /**
     * Returns BMI truncated, not rounded, to two decimals; with a nonzero unit type the stored
     * values first go through poundsToKilogramsRaw and inchesToCentimeters. Example: weight 70 and
     * height 170 give 170*170/10000 = 2.89, 70/2.89 = 24.2214, and (int)2422.14/100 = 24.22. A
     * height of 0 makes the float division yield Infinity, or NaN if the weight is also 0, rather
     * than throw.
     */
    private float computeBmi(Context context) {
        float weight = AppSettings.getWeightKg(context);
        float height = AppSettings.getHeightRounded(context);

        if (AppSettings.getUnitType2(context) != 0) {
            weight = StepMetrics.poundsToKilogramsRaw(weight);
            height = StepMetrics.inchesToCentimeters(height);
        }

        // Squares the height in centimetres and divides by 10000, giving metres squared.
        float heightMeters = height * height / 10000.0F;
        float bmi = weight / heightMeters;
        return (int) (bmi * 100.0F) / 100.0F;
    }

    /**
     * Produces a one-record list carrying the current weight setting on the given day, used by
     * buildChartData as a fallback when no stored record has a weight. The weight goes through
     * poundsToKilogramsRaw when unitType is nonzero. An existing record for the day is cloned, so
     * setThreshold changes the clone rather than the instance returned by the DAO; otherwise a new
     * DailyUsage is built for the day key.
     */
    private List<DailyUsage> buildRecordList(Context context, Calendar calendar, int unitType) {
        float weight = AppSettings.getWeightKg(context);

        if (unitType != 0) {
            weight = StepMetrics.poundsToKilogramsRaw(weight);
        }

        long dayKey = DateUtil.keyFromCalendar(calendar);
        DailyUsage existing = StepRecordDao.getRecordByTime(context, dayKey);

        if (existing != null) {
            existing = existing.clone();
        } else {
            existing = new DailyUsage(context, -1L, dayKey, null);
        }

        existing.setThreshold(weight, calendar.getTimeInMillis());

        ArrayList<DailyUsage> list = new ArrayList<>();
        list.add(existing);
        return list;
    }

    /**
     * Builds the chart's day labels and a single styled line data set. Two parallel label lists
     * are filled, one with the long format and one with the localized short format. Points are
     * added only when weightUnset is false, and the measured change is written to outChange[0].
     */
    private CombinedData buildChartData(Context context, Float[] outChange, boolean weightUnset) {
        List records = StepHistoryManager.getRecords();
        List<String> labels = new ArrayList<>(records.size() + 2);
        List<String> shortLabels = new ArrayList<>(labels.size());
        ChartDataSetBuilder lineData = new ChartDataSetBuilder();
        List<ChartEntry> entries = new ArrayList<>(records.size());

        // The default window starts at midnight 29 days ago, so with today it spans 30 days;
        // startDay is that day's key and nextDay the key one day later.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -29);
        DateUtil.truncateToDay(calendar);
        long startTime = calendar.getTimeInMillis();
        long startDay = DateUtil.keyFromCalendar(calendar);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long nextDay = DateUtil.keyFromCalendar(calendar);

        int size = records.size();
        int unitType = AppSettings.getUnitType2(context);
        long endTime;

        // records is read as newest first: index 0 sets the end of the range and the last index
        // the start.
        if (size >= 1) {
            long oldestDay = ((DailyUsage) records.get(size - 1)).day;
            // An oldest record on or before nextDay moves the start to two days before it; a newer
            // oldest record keeps the 29-day start. Example: with the oldest record 40 days ago,
            // labels begin 42 days ago.
            if (oldestDay <= nextDay) {
                Calendar oldest = DateUtil.toCalendar(oldestDay);
                oldest.add(Calendar.DAY_OF_YEAR, -2);
                startTime = oldest.getTimeInMillis();
            }
            // The end is the day after the newest record; with no records it is this time
            // tomorrow.
            Calendar newest = DateUtil.toCalendar(((DailyUsage) records.get(0)).day);
            newest.add(Calendar.DAY_OF_YEAR, 1);
            endTime = newest.getTimeInMillis();
        } else {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            endTime = tomorrow.getTimeInMillis();
        }

        Calendar cursor = Calendar.getInstance();
        cursor.setTimeInMillis(startTime);
        DateUtil.truncateToDay(cursor);
        SimpleDateFormat format = DateUtil.getDateFormat(context);
        SimpleDateFormat shortFormat = DateUtil.localizedDateFormat(context);

        // Adds one label to each list per day until the cursor passes endTime, so both lists
        // always have the same length. Example: a start at midnight 29 days ago and an end at this
        // time tomorrow give 31 labels.
        while (true) {
            long cursorTime = cursor.getTimeInMillis();
            if (cursorTime > endTime) {
                break;
            }
            labels.add(formatDateCached(cursorTime, this.dateLabelCache, format));
            shortLabels.add(formatDateCached(cursorTime, this.shortDateLabelCache, shortFormat));
            cursor.add(Calendar.DAY_OF_YEAR, 1);
        }

        // With the weight unset no points are added and outChange is not written, so it keeps the
        // null of the caller's new array.
        if (!weightUnset) {
            fillChartEntries(unitType, records, entries, startTime, startDay, outChange);

            // Without stored history, fall back to the current weight setting
            if (entries.size() == 0 && AppSettings.getWeightTimestamp(context) != 0L) {
                // The fallback needs a nonzero weight timestamp; that day becomes the single
                // record passed to fillChartEntries, which writes outChange again.
                Calendar weightDay = Calendar.getInstance();
                weightDay.setTimeInMillis(AppSettings.getWeightTimestamp(context));
                fillChartEntries(unitType, this.buildRecordList(context, weightDay, unitType), entries, startTime, startDay, outChange);
            }
        }

        // The long labels are the chart's x values and the short ones are attached as extra
        // labels.
        CombinedData chartData = new CombinedData(labels);
        chartData.setExtraLabels(shortLabels);
        LineDataSet dataSet = new LineDataSet(entries, StringDecoder.decode("", ""));
        this.styleChart(dataSet);
        lineData.addDataSet(dataSet);
        chartData.setLineData(lineData);
        return chartData;
    }

    /**
     * Returns the cached string for the timestamp, or formats it and stores the result; an empty
     * cached string counts as a miss and is formatted again.
     */
    private static String formatDateCached(long timestamp, Map<Long, String> cache, SimpleDateFormat format) {
        String formatted = cache.get(timestamp);

        if (!TextUtils.isEmpty(formatted)) {
            return formatted;
        }

        formatted = format.format(timestamp);
        cache.put(timestamp, formatted);
        return formatted;
    }

    /**
     * Must run after initRecyclerView. The same cards list goes to the adapter and the divider
     * decoration, so in-place rebuilds reach both; the capacity of 3 is only initial, since
     * buildCards can add four cards, and the list stays empty when no activity is attached.
     */
    private void setupRecyclerView(Activity activity) {
        this.cards = new ArrayList<>(3);
        this.buildCards(this.cards);
        this.adapter = new MultiTypeAdapter2(activity, this.cards);
        this.adapter.setClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(
                new GroupedDividerDecoration(activity, this.cards, 0.0F, 10.0F, 16.0F));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered there in this process get
     * it; used after daily-plan card taps.
     */
    private void sendUpdateBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(StringDecoder.decode("", "")));
    }

    /**
     * Draws a straight line of width 2 with circles of radius 4 in one resource colour, circle
     * holes filled white (-1), values hidden with black value text (-16777216), highlighting off
     * and the set bound to the left axis. The formatter formats each value with the decoded
     * pattern under the locale from NumberFormatUtils.englishLocale.
     */
    private void styleChart(LineDataSet dataSet) {
        dataSet.setLocale(Locale.getDefault());
        dataSet.setUnit("");

        int color = this.getResources().getColor(R.color.ef);
        dataSet.setColor(color);
        dataSet.setLineWidth(2.0F);
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(4.0F);
        dataSet.setDrawCubic(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setValueTextSize(10.0F);
        dataSet.setDrawCircleHole(true);
        dataSet.setCircleColorHole(-1);
        dataSet.setDrawHorizontalHighlight(true);
        dataSet.setDrawValues(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawVerticalHighlight(false);
        dataSet.setValueTextColor(-16777216);
        dataSet.setFillRange(0.0F, 100.0F);

        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(
                        NumberFormatUtils.englishLocale(WeightHistoryFragment.this.getContext()),
                        StringDecoder.decode("", ""),
                        Float.valueOf(value));
            }
        });
    }

    /**
     * Runs from onResume. The first call only records the time; later calls send a broadcast and
     * update the time once the calendar day differs from the recorded one, and only while a
     * context exists. Example: a recorded 23:50 and a resume at 00:10 the next day sends it, while
     * a resume at 23:55 the same day does nothing.
     */
    private void refreshIfStale() {
        if (this.lastRefreshTime == 0L) {
            this.lastRefreshTime = System.currentTimeMillis();
            return;
        }

        long now = System.currentTimeMillis();

        if (!DateUtil.isSameDay(now, this.lastRefreshTime) && this.getContext() != null) {
            this.lastRefreshTime = now;
            LocalBroadcastManager.getInstance(this.getContext())
                    .sendBroadcast(new Intent(StringDecoder.decode("", "")));
        }
    }

    /**
     * Stores the card in the static pendingCard and then broadcasts; the request stays there until
     * an instance runs applyPendingCard.
     */
    public static void showCard(Context context, CardType2 card) {
        pendingCard = card;
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(StringDecoder.decode("", "")));
    }

    /**
     * Returns false when flag 138 is on and the plan daily flag is null, otherwise whatever
     * AppSettings.canShowDailyPage returns. buildCards uses it only to decide whether to add the
     * daily-plan card.
     */
    private boolean shouldShowWeightCard(Context context) {
        if (FeatureFlags.isFeature138(context)
                && app.config2.FeatureFlags.getPlanDailyFlag(context) == null) {
            return false;
        }

        return AppSettings.canShowDailyPage(context);
    }

    /**
     * Opens the height/weight picker with the current values, using 0 for an unset weight or
     * height. initialFocus goes straight to the picker; onItemClick passes 1 when a weight is set
     * and 0 otherwise. Returns early when the fragment is not added or has no activity.
     */
    private void showInputDialog(int initialFocus) {
        FragmentActivity activity = this.getActivity();

        if (!this.isAdded() || activity == null) {
            return;
        }

        // Hides the soft keyboard before showing the picker. An IllegalStateException, which the
        // fragment manager can throw when showing a dialog after state is saved, is caught and
        // printed, leaving the tap without effect.
        try {
            ((InputMethodManager) activity.getApplicationContext()
                    .getSystemService(StringDecoder.decode("", "")))
                    .hideSoftInputFromWindow(
                            activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);

            this.pickerDialog = new CalcFragment();
            this.unitSystem = AppSettings.getUnitType2(activity);

            // Picker unit codes: with unitSystem 0 the weight unit is 1 and the height unit 0;
            // otherwise the weight unit is 0 and the height unit 3.
            int unitBottom = (this.unitSystem == 0) ? 1 : 0;
            int unitTop = (this.unitSystem != 0) ? 3 : 0;

            boolean weightUnset = AppSettings.isWeightUnset(activity);
            float weightKg = weightUnset ? 0.0F : AppSettings.getWeightKg(activity);

            boolean heightUnset = AppSettings.isHeightNotSet(activity);
            float height = heightUnset ? 0.0F : AppSettings.getHeightRounded(activity);

            // With unitSystem 0 only the weight goes through kilogramsToPoundsFloat; otherwise
            // only the height goes through inchesToCentimeters.
            if (this.unitSystem == 0) {
                weightKg = StepMetrics.kilogramsToPoundsFloat(weightKg);
            } else {
                height = StepMetrics.inchesToCentimeters(height);
            }

            this.pickerDialog.showDialog(unitBottom, weightKg, unitTop, height, this,
                    activity.getString(R.string.ls));
            this.pickerDialog.setInitialFocus(initialFocus);

            this.pickerDialog.show(
                    activity.getSupportFragmentManager(),
                    StringDecoder.decode("", ""));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes unitSystem before opening, so onEntrySaved converts the entry by the current
     * setting; showPrompt is true only when called from applyPendingCard.
     */
    private void showWeightDialog(boolean showPrompt) {
        if (this.getContext() == null) {
            return;
        }

        this.unitSystem = AppSettings.getUnitType2(this.getContext());
        MeasureEntryDialog dialog = new MeasureEntryDialog(this.getActivity(), this, showPrompt);
        dialog.show();
    }

    /**
     * Unlike the local broadcasts elsewhere, this goes through Context.sendBroadcast, with
     * setPackage limiting delivery to one package.
     */
    private void notifyWidgetUpdate() {
        Context context = this.getActivity();

        if (context == null) {
            return;
        }

        Intent intent = new Intent(StringDecoder.decode("", ""))
                .setPackage(StringDecoder.decode("", ""));
        context.sendBroadcast(intent);
    }

    /**
     * Appends a point for each record whose weight and weight time are both positive, using as x
     * the day count between the passed time (the chart start in buildChartData) and the record's
     * day. It also finds the oldest such record on or after startDay and the newest on or before
     * today, and writes their difference to outChange[0], each rounded half up to one decimal.
     * Example: 72.46 then 71.94 gives 71.9 - 72.5 = -0.6. With no pair of distinct days the result
     * is null.
     */
    private static void fillChartEntries(
            int unitType,
            List<DailyUsage> records,
            List<ChartEntry> entries,
            long endTime,
            long startDay,
            Float[] outChange
    ) {
        long today = DateUtil.todayKey();
        long firstValidDay = 0L;
        float firstValidWeight = 0.0F;
        long lastValidDay = 0L;
        float lastValidWeight = 0.0F;

        // Records are newest first; walk them from the oldest
        for (int i = records.size() - 1; i >= 0; --i) {
            DailyUsage record = records.get(i);
            long recordDay = record.day;

            if (record.getWeight() > 0.0F && record.getWeightTime() > 0L) {
                int daysBetween = DateUtil.daysBetweenMillis(endTime, DateUtil.addDaysToKey(recordDay, 0));
                float weight = record.getWeight();

                // The conversion happens before the first and last weights are picked, so the
                // change is computed from converted values.
                if (unitType != 0) {
                    weight = StepMetrics.kilogramsToPoundsFloat(weight);
                }

                // Set only once, by the oldest qualifying record, since the loop runs oldest to
                // newest; a zero key means not yet found.
                if (firstValidDay == 0L && recordDay >= startDay) {
                    firstValidDay = recordDay;
                    firstValidWeight = weight;
                }

                // Overwritten by each qualifying record up to today, so it ends at the newest
                // record that is not in the future.
                if (recordDay <= today) {
                    lastValidDay = recordDay;
                    lastValidWeight = weight;
                }

                entries.add(new ChartEntry(weight, daysBetween));
            }
        }

        // new BigDecimal(float) keeps the float's exact binary value, and setScale then rounds
        // each weight to one decimal before subtracting, so the result carries one decimal place.
        if (firstValidDay != 0L && lastValidDay != 0L && firstValidDay != lastValidDay) {
            BigDecimal last = new BigDecimal(lastValidWeight);
            BigDecimal first = new BigDecimal(firstValidWeight);
            float change = last.setScale(1, RoundingMode.HALF_UP)
                    .subtract(first.setScale(1, RoundingMode.HALF_UP))
                    .floatValue();
            outChange[0] = change;
        } else {
            outChange[0] = null;
        }
    }

    /**
     * Applies the app's current locale when a context is available, before onCreateView inflates
     * anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getContext() != null) {
            LocaleUtils.applyCurrentLocale(this.getContext());
        }
    }

    @Override
    public int getLayoutId() {
        return R.drawable.ic_settings_weight;
    }

    @Override
    public int getTitleResId() {
        return R.string.f7do;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_menu_heart_2;
    }

    /**
     * Inflates the layout, fills the cards and registers two receivers. refreshCardsIfVisible runs
     * here, so a card requested through showCard before the view existed is still scrolled to. The
     * receivers are registered only when an activity is present and are removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        View root = inflater.inflate(R.layout.weight_history_fragment, container, false);

        this.initRecyclerView(root);
        this.setupRecyclerView(activity);

        // The options menu is shown only while ads have not been removed.
        if (AppSettings.hasRemovedAds(activity)) {
            this.setHasOptionsMenu(false);
        } else {
            this.setHasOptionsMenu(true);
        }

        this.refreshCardsIfVisible();

        if (activity != null) {
            this.unitSystem = AppSettings.getUnitType2(activity);

            // dataReceiver is registered with LocalBroadcastManager and settingsReceiver through
            // AppSettings.registerReceiverNotExported, so each is unregistered the matching way in
            // onDestroyView.
            this.dataReceiver = new WeakActionReceiver<>(this);
            IntentFilter dataFilter = new IntentFilter(StringDecoder.decode("", ""));
            dataFilter.addAction(StringDecoder.decode("", ""));
            dataFilter.addAction(StringDecoder.decode("", ""));
            dataFilter.addAction(StringDecoder.decode("", ""));
            LocalBroadcastManager.getInstance(activity).registerReceiver(this.dataReceiver, dataFilter);

            this.settingsReceiver = new WeakActionReceiver<>(this);
            IntentFilter settingsFilter = new IntentFilter(StringDecoder.decode("", ""));
            settingsFilter.addAction(StringDecoder.decode("", ""));
            settingsFilter.addAction(StringDecoder.decode("", ""));
            AppSettings.registerReceiverNotExported(activity, this.settingsReceiver, settingsFilter);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scrolls the list back to the first card; does nothing before the view exists.
     */
    @Override
    public void onDataChanged() {
        if (this.recyclerView != null) {
            this.recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Dismisses the picker allowing state loss, since the view can be destroyed after state is
     * saved, then unregisters each receiver the way it was registered. Both receivers are nulled,
     * so a later call does not unregister them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context context = this.getActivity();

        if (this.pickerDialog != null) {
            try {
                this.pickerDialog.dismissAllowingStateLoss();
                this.pickerDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (context != null) {
            if (this.dataReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this.dataReceiver);
                this.dataReceiver = null;
            }

            if (this.settingsReceiver != null) {
                context.unregisterReceiver(this.settingsReceiver);
                this.settingsReceiver = null;
            }
        }
    }

    /**
     * Posts applyPendingCard to the RecyclerView's message queue instead of running it now, and
     * through scrollPending collapses repeated calls into a single posted run. Returns without
     * posting when detached or before the view exists.
     */
    void refreshCardsIfVisible() {
        if (this.scrollPending || this.getActivity() == null || this.recyclerView == null) {
            return;
        }

        this.scrollPending = true;
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                WeightHistoryFragment.this.applyPendingCard();
                WeightHistoryFragment.this.scrollPending = false;
            }
        });
    }

    /**
     * Linear search by item key, which holds a CardType2 ordinal; returns the first match, or -1
     * when none matches or the cards do not exist yet.
     */
    int findCardPosition(int cardType) {
        if (this.cards == null) {
            return -1;
        }

        for (int i = 0; i < this.cards.size(); ++i) {
            if (this.cards.get(i).getItemKey() == cardType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Clears and refills the given list in place; callers must notify the adapter afterwards.
     * Order values number the cards from 0: 0, 1, 2, 3 with the daily card and 0, 1, 2 without it.
     * Leaves the list untouched when detached.
     */
    void buildCards(List<ListItem> cardList) {
        Context context = this.getActivity();

        if (context == null) {
            return;
        }

        cardList.clear();

        boolean hasWeightCard = false;
        boolean isMainActivity = false;

        // The daily card needs both MainActivity allowing it and shouldShowWeightCard;
        // hasWeightCard records that the daily card was added.
        if (this.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            isMainActivity = mainActivity.canShowDailyCard();
        }

        if (isMainActivity && this.shouldShowWeightCard(context)) {
            hasWeightCard = true;
            ListItem dailyCard = new ListItem();

            // The new-style card uses span count 4, a sun badge when the week start day is 0 and a
            // moon otherwise, a caption with an arrow icon at size 12 and a subtitle; the older
            // card uses span count 3 and size 15.
            if (AppSettings.shouldShowDailyNew(context)) {
                dailyCard.setItemKey(CardType2.DAILY_PLAN_NEW.ordinal());
                dailyCard.setSpanCount(4);

                if (AppSettings.getWeekStartDay(context) == 0) {
                    dailyCard.setBadge(R.drawable.ic_sun);
                } else {
                    dailyCard.setBadge(R.drawable.ic_moon);
                }

                dailyCard.setCaption(
                        SpannableHelper.c(
                                context,
                                R.string.sc,
                                new Drawable[]{
                                        ContextCompat.getDrawable(context, R.drawable.ic_right_arrow_9)
                                },
                                12));
                dailyCard.setSubtitle(context.getString(R.string.pp));
            } else {
                dailyCard.setItemKey(CardType2.DAILY_PLAN.ordinal());
                dailyCard.setSpanCount(3);
                dailyCard.setCaption(
                        SpannableHelper.c(
                                context,
                                R.string.pq,
                                new Drawable[]{
                                        ContextCompat.getDrawable(context, R.drawable.ic_right)
                                },
                                15));
            }

            dailyCard.setOrder(0);
            cardList.add(dailyCard);
        }

        boolean weightUnset = AppSettings.isWeightUnset(context);
        ListItem weightCard = new ListItem();
        weightCard.setItemKey(CardType2.WEIGHT.ordinal());
        weightCard.setSpanCount(1);

        // One-element out array filled by buildChartData; it stays null when the weight is unset
        // or no change could be measured.
        Float[] changeHolder = new Float[1];
        CombinedData chartData = this.buildChartData(context, changeHolder, weightUnset);

        CharSequence weightValue;
        if (weightUnset) {
            weightValue = AppSettings.emptyStepText(context);
        } else {
            weightValue = NumberFormatter.formatValueWithUnitSpanned(context);
        }

        int unitLabelRes = (AppSettings.getUnitType2(context) == 0)
                ? R.string.a8e
                : R.string.a8f;
        String unitText = context.getString(unitLabelRes);

        CharSequence changeText;
        // A missing change shows a fixed decoded text; otherwise a positive change gets a decoded
        // prefix, zero and negative values none, followed by the value to one decimal and the unit
        // name.
        if (changeHolder[0] == null) {
            changeText = StringDecoder.decode("", "");
        } else {
            String prefix = changeHolder[0].floatValue() > 0.0F
                    ? StringDecoder.decode("", "")
                    : "";
            changeText = prefix
                    + NumberFormatter.formatWithScale(context, changeHolder[0].floatValue(), 1)
                    + " "
                    + unitText;
        }

        weightCard.setOptions(new CharSequence[]{weightValue, changeText, null});

        int badgeRes;
        // Only a strictly positive change picks the rising icon; a zero, negative or missing
        // change uses the falling one.
        if (changeHolder[0] != null && changeHolder[0].floatValue() > 0.0F) {
            badgeRes = R.drawable.ic_vector_chart_line_up;
        } else {
            badgeRes = R.drawable.ic_vector_chart_line_down;
        }

        // Payload order is chart data, badge resource, then the unset flag.
        weightCard.setPayload(new Object[]{chartData, badgeRes, weightUnset});

        // Starts at 1 after a daily card and at 0 without one, then is incremented for the BMI
        // card.
        int order = hasWeightCard ? 1 : 0;
        weightCard.setOrder(order);
        ++order;
        cardList.add(weightCard);

        boolean upgradeNeeded = AppSettings.isUpgradeNeeded(context);
        ListItem bmiCard = new ListItem();
        bmiCard.setItemKey(CardType2.BMI.ordinal());
        bmiCard.setSpanCount(2);

        float bmi = this.computeBmi(context);
        bmiCard.setSubtitle(context.getString(R.string.l_) + StringDecoder.decode("", ""));

        // When an upgrade is needed the displayed BMI is replaced by a decoded label, but the
        // numeric value is still set through setWeight and the flag passed as payload.
        if (upgradeNeeded) {
            bmiCard.setLabel(StringDecoder.decode("", ""));
        } else {
            bmiCard.setLabel(NumberFormatter.formatFloatTwoDecimals(context, bmi));
        }

        bmiCard.setWeight(bmi);
        bmiCard.setOrder(order);
        bmiCard.setPayload(upgradeNeeded);
        cardList.add(bmiCard);

        ListItem feedbackCard = new ListItem();
        feedbackCard.setItemKey(CardType2.FEEDBACK.ordinal());
        feedbackCard.setSpanCount(6);
        // The feedback card always comes last, one after the BMI card.
        feedbackCard.setOrder(order + 1);
        cardList.add(feedbackCard);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onDateSelected(Date date) {
    }

    /**
     * Maps mode 0 to unit system 0 and any other mode to 1. On an actual change it clicks the
     * picker's relative_kg or relative_lb view so the open dialog follows; nothing is clicked when
     * the picker is not added or the view is not found.
     */
    @Override
    public void onModeChanged(int mode) {
        int newUnitSystem = (mode == 0) ? 0 : 1;

        if (newUnitSystem != this.unitSystem) {
            this.unitSystem = newUnitSystem;
            Fragment dialog = this.pickerDialog;

            if (dialog != null && dialog.isAdded()) {
                View dialogView = dialog.getView();
                View clickTarget = null;

                if (dialogView != null) {
                    if (newUnitSystem == 0) {
                        clickTarget = dialogView.findViewById(R.id.relative_kg);
                    } else {
                        clickTarget = dialogView.findViewById(R.id.relative_lb);
                    }
                }

                if (clickTarget != null) {
                    clickTarget.performClick();
                }
            }
        }
    }

    /**
     * Logs each tap with the card type, then dispatches by card. position indexes the cards list
     * directly, so the list must match what the adapter shows; negative positions are ignored.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter holder, int position, Object payload) {
        if (position < 0) {
            return;
        }

        FragmentActivity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        CardType2 cardType = CardType2.fromOrdinal(this.cards.get(position).getItemKey());
        LogUtils.logFullAlt(
                activity,
                StringDecoder.decode("", ""),
                this.getScreenName(),
                cardType.name(),
                null);

        switch (cardType) {
            case DAILY_PLAN:
                // Only an Integer payload counts: it sets a boolean preference, rebuilds the cards
                // at once and sends the update broadcast when the id is R.id.b4u.
                if (payload instanceof Integer) {
                    int cardId = (Integer) payload;
                    AppSettings.boolPref(activity, StringDecoder.decode("", ""), Boolean.TRUE, false);
                    this.buildCards(this.cards);
                    holder.notifyDataSetChanged();

                    if (cardId == R.id.b4u) {
                        this.sendUpdateBroadcast(activity);
                    }
                }
                break;

            case FEEDBACK:
                MyFeedbackActivity.Launcher.start(activity, StringDecoder.decode("", ""));
                break;

            case BMI:
                // Opens the picker focused on field 1 when a weight is set and on field 0
                // otherwise.
                if (payload instanceof String && StringDecoder.decode("", "").equals(payload)) {
                    int focusIndex = !AppSettings.isWeightUnset(activity) ? 1 : 0;
                    this.showInputDialog(focusIndex);
                }
                break;

            case DAILY_PLAN_NEW:
                // The payload matches either a decoded string or this boxed Integer; equals
                // compares values, so any Integer with the same value matches.
                Integer startId = 2131363416;
                if (StringDecoder.decode("", "").equals(payload) || startId.equals(payload)) {
                    this.sendUpdateBroadcast(activity);
                }
                break;

            case WEIGHT:
                // Opens the entry dialog without the prompt; only applyPendingCard opens it with
                // the prompt.
                if (payload instanceof String && StringDecoder.decode("", "").equals(payload)) {
                    this.showWeightDialog(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshIfStale();
    }

    /**
     * Maps unit 1 to unit system 0 and any other value to 1, unlike onModeChanged, where 0 maps to
     * 0. On a change it clicks the picker's relative_ft_i or rel_ruler view.
     */
    @Override
    public void onUnitChanged(int unit) {
        int newUnitSystem = (unit == 1) ? 0 : 1;

        if (newUnitSystem != this.unitSystem) {
            this.unitSystem = newUnitSystem;
            Fragment dialog = this.pickerDialog;

            if (dialog != null && dialog.isAdded()) {
                View dialogView = dialog.getView();
                View clickTarget = null;

                if (dialogView != null) {
                    if (newUnitSystem == 0) {
                        clickTarget = dialogView.findViewById(R.id.relative_ft_i);
                    } else {
                        clickTarget = dialogView.findViewById(R.id.rel_ruler);
                    }
                }

                if (clickTarget != null) {
                    clickTarget.performClick();
                }
            }
        }
    }

    /**
     * Uses the same mapping as onUnitChanged but only updates unitSystem, leaving the picker
     * untouched.
     */
    @Override
    public void onUnitTypeChanged(int unitType) {
        int newUnitSystem = (unitType == 1) ? 0 : 1;

        if (newUnitSystem != this.unitSystem) {
            this.unitSystem = newUnitSystem;
        }
    }

    /**
     * Saves the picker's weight from value and height from displayValue. With unitSystem 0 the
     * weight goes through poundsToKilogramsRaw and the height is kept; otherwise the weight is
     * kept and the height goes through centimetersToInches. It then stores today's day key in a
     * long preference, logs, calls recordWeekUsage with heightPrefKey and sends the widget
     * broadcast.
     */
    @Override
    public void onValueConfirmed(double value, double displayValue) {
        Context context = this.getActivity();

        if (context == null) {
            return;
        }

        float weightKg;
        float heightCm;

        if (this.unitSystem == 0) {
            weightKg = StepMetrics.poundsToKilogramsRaw((float) value);
            heightCm = (float) displayValue;
        } else {
            weightKg = (float) value;
            heightCm = StepMetrics.centimetersToInches((float) displayValue);
        }

        AppSettings.saveHeightWeight(context, this.unitSystem, weightKg, heightCm);
        AppSettings.putLongPref(context, StringDecoder.decode("", ""), DateUtil.keyFromCalendar(Calendar.getInstance()));
        LogUtils.logFullAlt2(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), null, null);
        AppSettings.recordWeekUsage(context, heightPrefKey, true);
        this.notifyWidgetUpdate();
    }

    /**
     * An entry for today replaces the current weight setting directly. Any other day is written to
     * its daily record, created if none exists, and also becomes the current weight when its day
     * is not before the stored latest day (if nonzero) or not before the weight timestamp's day.
     * Example: latest day 0 and a weight timestamp on day 10: an entry for day 12 updates the
     * weight and sets the latest day to 12, while one for day 8 only updates its record.
     */
    @Override
    public void onEntrySaved(RecordEvent event) {
        Context context = this.getActivity();

        if (context == null) {
            return;
        }

        long day = DateUtil.keyFromMillis(event.time);

        if (day == DateUtil.todayKey()) {
            // With unitSystem 0 the value is saved as entered; otherwise it goes through
            // kilogramsToPoundsFloat first.
            float weightKg = this.unitSystem == 0
                    ? (float) event.value
                    : StepMetrics.kilogramsToPoundsFloat((float) event.value);
            AppSettings.saveWeight(context, weightKg, this.unitSystem, true);
            AppSettings.putLongPref(context, StringDecoder.decode("", ""), day);
            LogUtils.logFullAlt2(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), null, null);
            AppSettings.recordWeekUsage(context, weightPrefKey, true);
        } else {
            DailyUsage record = StepRecordDao.getRecordByTime(context, day);

            if (record == null) {
                record = new DailyUsage(context, -1L, day, null);
            }

            record.updateThreshold((float) event.value, true);
            StepRecordDao.upsertRecord(context, record);

            long latestDay = AppSettings.getLongSafe(context, StringDecoder.decode("", ""), 0L);
            AppLogger.l().d(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + latestDay +
                            StringDecoder.decode("", "") + day +
                            StringDecoder.decode("", "") +
                            DateUtil.keyFromMillis(AppSettings.getWeightTimestamp(context)));

            if ((latestDay != 0L && day >= latestDay) ||
                    day >= DateUtil.keyFromMillis(AppSettings.getWeightTimestamp(context))) {
                float weightKg = this.unitSystem == 0
                        ? (float) event.value
                        : StepMetrics.kilogramsToPoundsFloat((float) event.value);
                AppSettings.updateWeight(context, weightKg, this.unitSystem, true, false);

                // The stored latest day only moves forward.
                if (day > latestDay) {
                    AppSettings.putLongPref(context, StringDecoder.decode("", ""), day);
                }
            }
        }

        // Afterwards the saved unit type is set to the unit system the entry was made in, when
        // they differ.
        int currentUnitType = AppSettings.getUnitType2(context);
        if (this.unitSystem != currentUnitType) {
            AppSettings.setUnitType(context, this.unitSystem, true);
        }

        this.notifyWidgetUpdate();
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Ignored when detached. Six actions rebuild all cards and redraw the list, provided the cards
     * and adapter exist; one other action only schedules the pending-card scroll.
     */
    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (this.getActivity() == null) {
            return;
        }

        if (StringDecoder.decode("", "").equals(action) ||
                StringDecoder.decode("", "").equals(action) ||
                StringDecoder.decode("", "").equals(action) ||
                StringDecoder.decode("", "").equals(action) ||
                StringDecoder.decode("", "").equals(action) ||
                StringDecoder.decode("", "").equals(action)) {
            if (this.cards != null && this.adapter != null) {
                this.buildCards(this.cards);
                this.adapter.notifyDataSetChanged();
            }
        } else if (StringDecoder.decode("", "").equals(action)) {
            this.refreshCardsIfVisible();
        }
    }

    /**
     * Acts only on types strictly between START and END and only once the view exists. It then
     * resets pendingCard to END whether or not the card is in the list. When found, the list jumps
     * to the card, and after 100 ms for WEIGHT, which opens the prompted entry dialog, or 1000 ms
     * otherwise, the cards are rebuilt and redrawn.
     */
    void applyPendingCard() {
        if (pendingCard.ordinal() <= CardType2.START.ordinal() ||
                pendingCard.ordinal() >= CardType2.END.ordinal() ||
                this.recyclerView == null) {
            return;
        }

        int position = this.findCardPosition(pendingCard.ordinal());
        // Held in a local because pendingCard is reset before the delayed run fires.
        CardType2 card = pendingCard;

        if (position >= 0) {
            this.recyclerView.scrollToPosition(position);
            this.recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }

                    if (CardType2.WEIGHT == card) {
                        WeightHistoryFragment.this.showWeightDialog(true);
                    }

                    if (cards == null || adapter == null) {
                        return;
                    }

                    WeightHistoryFragment.this.buildCards(cards);
                    adapter.notifyDataSetChanged();
                }
            }, (card == CardType2.WEIGHT) ? 100L : 1000L);
        }

        pendingCard = CardType2.END;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

}
