/*
 * Shows a settings screen in one of two modes picked by the "key_type" intent extra: the general
 * list (gender, step length, unit type, first day of week) for any value other than 3, and the
 * water-tracking list for 3. Rows are ChoiceItem objects rebuilt from stored preferences into one
 * list that a DashboardAdapter also holds. Each row's level stores a PlanGoal ordinal, which
 * onItemClick maps back to pick the picker, dialog or screen to open. Choices are saved through
 * ActivityLauncher and announced by broadcasts, and ConfigReceiver rebuilds the list when a
 * watched action arrives. A notification intent can ask for a row to be scrolled to and flashed
 * once layout is done.
 */
package steptracker.stepcounter.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseLongArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import bj.ActivityLauncher;
import app.util.DialogUtils;
import app.util.LocaleUtils;
import app.math.MathUtils;
import bj.AnalyticsTracker;

import app.device.DeviceUtils;

import dj.EventTracker;

import steptracker.stepcounter.pedometer.widgets.SeekBarDialog;
import steptracker.stepcounter.pedometer.widgets.WeekDialog;
import steptracker.stepcounter.pedometer.widgets.WeightDialog;

import java.util.ArrayList;
import java.util.List;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.view.RippleView;

import adapter.DashboardAdapter;
import adapter.OnItemClickListener;

import xi.PlanGoal;
import app.timeline2.ChoiceItem;

public class SettingListActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Bound in initViews and handed to the support action bar in setupRecycler.
     */
    private Toolbar toolbar;
    /**
     * Bound in initViews; scheduleRefresh, applyPendingScroll and flashItem each return early
     * while it is still null.
     */
    RecyclerView recyclerView;
    /**
     * Set while a scroll Runnable is queued on recyclerView, so repeated scheduleRefresh calls
     * queue no more than one.
     */
    private boolean refreshPending = false;
    /**
     * Registered both with LocalBroadcastManager and with the context in onCreate, and removed
     * from both in onDestroy; null means it is already unregistered.
     */
    private ConfigReceiver receiver = null;

    /**
     * Row waiting to be scrolled to and flashed. MAX means nothing is pending, and
     * applyPendingScroll resets it to MAX once it has acted. Because the field is static, a
     * pending value is shared by every instance of this activity.
     */
    private static PlanGoal pendingScroll = PlanGoal.MAX;

    /**
     * Option labels for the gender row; two entries, or three when ActivityLauncher.hasOtherGender
     * is true.
     */
    String[] genders;
    /**
     * Unit-type labels, where index 0 is the metric label and index 1 the imperial label, matching
     * the stored unit-type index.
     */
    String[] unitNames;
    /**
     * Volume labels; index 0 is ml and index 1 is fl oz, matching the stored water unit used in
     * fillWaterItems.
     */
    String[] volumeUnits;
    String[] logOutLabel;
    String[] weekNamesFull;
    String[] weekNamesShort;
    /**
     * Step-goal labels where entry i stands for (i + 1) * 500 steps, the same mapping the GOAL
     * click handler uses when it saves a picked index.
     */
    String[] goalValues;

    /**
     * Water-goal and cup labels for each unit. fillWaterItems picks the ml or oz pair by the
     * stored water unit, and the stored goal and cup values are indexes into these arrays.
     */
    String[] goalLabelsOz;
    String[] cupLabelsOz;
    String[] goalLabelsMl;
    String[] cupLabelsMl;

    /**
     * Row list shared with adapter. refreshItems clears and refills this same object rather than
     * replacing it, which is what lets notifyDataSetChanged show the new rows.
     */
    List<ChoiceItem> items;
    DashboardAdapter adapter;
    /**
     * Two-slot buffer reused by ActivityLauncher.splitTime when the reminder time is turned into
     * its two parts for formatTime.
     */
    int[] timeParts;

    /**
     * Read from the "key_type" extra in onCreate before any row is built; it chooses the row set,
     * the toolbar title, the page name and whether water events are logged.
     */
    int listType = 0;
    private static final int LIST_TYPE_WATER = 3;

    /**
     * Must run after setContentView, since both views are looked up in the activity_setting_list
     * layout.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_list);
    }

    /**
     * Builds every label array, then the first set of rows. It has to run after listType is known
     * and before setupRecycler, because the adapter is created around the items list made here.
     */
    private void initStrings() {
        genders = new String[] {getString(R.string.male), getString(R.string.female)};
        if (ActivityLauncher.hasOtherGender(this)) {
            genders = new String[] {getString(R.string.male), getString(R.string.female),
                    getString(R.string.step1_other)};
        }
        // On some languages the distance unit is dropped from the unit labels entirely. On the
        // others it is appended after " / ", so the metric label reads like "kg / cm / km" given
        // those unit strings.
        String metricDistance = getString(R.string.unit_km).toLowerCase();
        String imperialDistance = getString(R.string.unit_miles).toLowerCase();
        String language = LocaleUtils.getLanguage(this);
        if (language.equals("iw") || language.equals("fr") || language.equals("sr") ||
                language.equals("ja") || language.equals("ko") || language.startsWith("zh")) {
            metricDistance = imperialDistance = "";
        } else {
            metricDistance = " / " + metricDistance;
            imperialDistance = " / " + imperialDistance;
        }
        unitNames = new String[] {getString(R.string.unit_kg) +" / " + getString(R.string.unit_cm) + metricDistance,
                getString(R.string.unit_lbs) + " / " + getString(R.string.unit_feet) + imperialDistance};
        volumeUnits = new String[] {getString(R.string.unit_ml), getString(R.string.unit_floz)};
        logOutLabel = new String[] { getString(R.string.drive_log_out)};

        weekNamesFull = getResources().getStringArray(R.array.week_name_full);
        weekNamesShort = getResources().getStringArray(R.array.week_name);

        // 80 step goals from 500 to 40000: i = 0 gives "500" and i = 79 gives 80 * 500 = 40000.
        goalValues = new String[80];
        for (int i = 0; i < goalValues.length; i++) {
            goalValues[i] = String.valueOf((i + 1) * 500);
        }

        // 20 ml goals in 250 ml steps, from 250 (i = 0) up to 250 + 19 * 250 = 5000 ml (i = 19).
        goalLabelsMl = new String[20];
        for (int i = 0; i < goalLabelsMl.length; i++) {
            goalLabelsMl[i] = (250 + i * 250) + " " + volumeUnits[0];
        }
        // 19 oz goals in 8 oz steps, from 16 (i = 0) up to 16 + 18 * 8 = 160 oz (i = 18). This
        // list is one entry shorter than the ml list, which is why fillWaterItems clamps the
        // stored goal index.
        goalLabelsOz = new String[19];
        for (int i = 0; i < goalLabelsOz.length; i++) {
            goalLabelsOz[i] = (16 + i * 8) + " " + volumeUnits[1];
        }

        // Cup labels line up with ActivityLauncher's cup size arrays by index. Ml sizes are cut to
        // whole numbers, while oz sizes keep their fraction through formatFloat.
        cupLabelsMl = new String[ActivityLauncher.cupSizesMl.length];
        for (int i = 0; i < cupLabelsMl.length; i++) {
            cupLabelsMl[i] = (int)ActivityLauncher.cupSizesMl[i] + " " + volumeUnits[0];
        }
        cupLabelsOz = new String[ActivityLauncher.cupSizesOz.length];
        for (int i = 0; i < cupLabelsOz.length; i++) {
            cupLabelsOz[i] = ActivityLauncher.formatFloat(ActivityLauncher.cupSizesOz[i]) + " " + volumeUnits[1];
        }

        // Allocated before refreshItems because the water rows pass this buffer to splitTime.
        timeParts = new int[2];
        items = new ArrayList<>();
        refreshItems();
    }

    /**
     * Rebuilds every row from stored preferences into the shared list. Callers must call
     * notifyDataSetChanged afterwards, because old ChoiceItem objects are discarded.
     */
    private void refreshItems() {
        if (listType == LIST_TYPE_WATER) {
            fillWaterItems(items);
        } else {
            fillBasicItems(items);
        }
    }

    /**
     * Replaces the contents of the given list with the four general rows. Rows given options and a
     * selected index use type 10, rows given only a subtitle use type 6, and every row's level is
     * the ordinal of the PlanGoal that onItemClick dispatches on.
     */
    private void fillBasicItems(List<ChoiceItem> items) {
        items.clear();

        int genderIndex = ActivityLauncher.getGender(this);
        ChoiceItem gender = new ChoiceItem();
        gender.setType(10);
        gender.setTitle(getString(R.string.gender));
        gender.setOptions(genders);
        gender.setSelectedIndex(genderIndex);
        // This level is also what findItemIndex matches against when a pending scroll looks for
        // its row.
        gender.setLevel(PlanGoal.GENDER.ordinal());
        gender.setSummary(getString(R.string.gender_desc));
        items.add(gender);

        ChoiceItem stepLength = new ChoiceItem();
        stepLength.setType(6);
        stepLength.setTitle(getString(R.string.step_length_ins_title));
        // Step length has no options here; its subtitle is formatted text from ActivityLauncher,
        // and tapping it opens StepLengthActivity.
        stepLength.setSubtitle(ActivityLauncher.stepLengthText(this));
        stepLength.setLevel(PlanGoal.STEP_LENGTH.ordinal());
        stepLength.setSummary(getString(R.string.height_desc));
        items.add(stepLength);

        int unit = ActivityLauncher.getUnitType(this);
        ChoiceItem unitType = new ChoiceItem();
        unitType.setType(10);
        unitType.setTitle(getString(R.string.unit_type));
        unitType.setOptions(unitNames);
        // The stored unit type is used directly as an index into unitNames, so it must be 0 or 1.
        unitType.setSelectedIndex(unit);
        unitType.setLevel(PlanGoal.UNIT_TYPE.ordinal());
        items.add(unitType);

        ChoiceItem weekSetting = new ChoiceItem();
        weekSetting.setType(6);
        weekSetting.setTitle(getString(R.string.first_day_of_week));
        weekSetting.setLevel(PlanGoal.WEEK_FIRST_DAY.ordinal());
        int weekFirstDay = ActivityLauncher.getFirstDayOfWeek(this);
        // The stored first day indexes weekNamesFull directly, so it must lie within the
        // week_name_full array.
        weekSetting.setSubtitle(weekNamesFull[weekFirstDay]);
        items.add(weekSetting);
    }

    /**
     * Must run after initViews and initStrings. The title depends on listType, and the adapter is
     * created around the items list that already holds the first rows.
     */
    private void setupRecycler() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = ActivityLauncher.styledTitle(
                    getString(listType == LIST_TYPE_WATER ? R.string.setting : R.string.more_settings),
                    getString(R.string.roboto_regular));
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // The adapter keeps this same list object, so later refreshItems calls change what it
        // shows without a new adapter; this activity handles its row clicks.
        adapter = new DashboardAdapter(this, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    // items for water
    private void fillWaterItems(List<ChoiceItem> items) {
        items.clear();

        // Stored water unit, 0 for ml and anything else for oz. It chooses the cup sizes and the
        // goal and cup labels, so stored indexes are read against the current unit's arrays.
        int unit = (int)ActivityLauncher.waterUnit(this, null);
        float[] cupSize = unit == 0 ? ActivityLauncher.cupSizesMl : ActivityLauncher.cupSizesOz;
        String[] goalLabel = unit == 0 ? goalLabelsMl : goalLabelsOz;
        String[] cupLabel = unit == 0 ? cupLabelsMl : cupLabelsOz;

        int goal = ActivityLauncher.waterGoal(this, null);
        // Clamps an index past the end of the current unit's array. For example, a goal index of
        // 19 saved under ml (20 labels) becomes 18 when the unit is oz (19 labels).
        if (goal >= goalLabel.length) {
            goal = goalLabel.length - 1;
        }
        ChoiceItem goalSetting = new ChoiceItem();
        goalSetting.setType(10);
        goalSetting.setTitle(getString(R.string.goal));
        goalSetting.setOptions(goalLabel);
        goalSetting.setSelectedIndex(goal);
        goalSetting.setLevel(PlanGoal.WATER_GOAL.ordinal());
        items.add(goalSetting);

        int cup = ActivityLauncher.waterCup(this, null);
        // Same clamp for the cup index, because the ml and oz cup arrays may differ in length.
        if (cup >= cupSize.length) {
            cup = cupSize.length - 1;
        }
        ChoiceItem cupSizeSetting = new ChoiceItem();
        cupSizeSetting.setType(10);
        cupSizeSetting.setTitle(getString(R.string.cup_size));
        cupSizeSetting.setOptions(cupLabel);
        cupSizeSetting.setSelectedIndex(cup);
        cupSizeSetting.setLevel(PlanGoal.WATER_CUP.ordinal());
        items.add(cupSizeSetting);

        ChoiceItem waterReminder = new ChoiceItem();
        waterReminder.setType(6);
        waterReminder.setTitle(getString(R.string.reminder));
        waterReminder.setLevel(PlanGoal.WATER_REMINDER.ordinal());
        // The interval is stored in minutes, with 60 as default. 60 gives 1.0 hours and the
        // singular string; 90 gives 1.5, formatted into the plural string.
        long prefValue = ActivityLauncher.getLongPref(this, "key_reminder_water_interval", 60);
        float hours = prefValue / 60.0f;
        waterReminder.setSummary(hours == 1.0f ? getString(R.string.every_x_hour)
                : getString(R.string.every_x_hours, ActivityLauncher.formatFloat(hours)));
        boolean show = ActivityLauncher.getBoolPref(this, "key_reminder_water_switch", false);
        // The reminder shows as on only when the switch preference is set and DeviceUtils.isReady
        // also passes; otherwise "off" is shown.
        if (show) {
            show = DeviceUtils.isReady(this);
        }
        if (!show) {
            waterReminder.setSubtitle(getString(R.string.off));
        } else {
            // The stored time is split through the reused timeParts buffer, and its two parts are
            // formatted as the subtitle; the row is also highlighted to show the reminder is on.
            prefValue = ActivityLauncher.getLongPref(this, "key_reminder_water_time", 58984500);
            int[] parts = ActivityLauncher.splitTime(prefValue, timeParts);
            waterReminder.setSubtitle(ActivityLauncher.formatTime(this, parts[0], parts[1]));
            waterReminder.setHighlighted(true);
        }
        items.add(waterReminder);

        ChoiceItem waterUnit = new ChoiceItem();
        waterUnit.setType(10);
        waterUnit.setTitle(getString(R.string.water_unit));
        waterUnit.setOptions(volumeUnits);
        // Selected index equals the stored unit, matching volumeUnits order (0 ml, 1 fl oz).
        waterUnit.setSelectedIndex(unit);
        waterUnit.setLevel(PlanGoal.WATER_CUP_UNIT.ordinal());
        items.add(waterUnit);

        ChoiceItem switchSetting = new ChoiceItem();
        switchSetting.setType(2);
        switchSetting.setTitle(getString(R.string.water));
        // Type-2 row whose checked state is the current water tracker flag; onItemClick gets the
        // shown state back as its extra.
        switchSetting.setCheckable(ActivityLauncher.waterTracker(this, null));
        switchSetting.setLevel(PlanGoal.WATER_TRACKER.ordinal());
        items.add(switchSetting);
    }

    // Scrolls to and highlights the given item when opened from the notification
    private void handleAction(PlanGoal goal, String action) {
        // Only this action schedules a scroll. Any other action, including null, leaves
        // pendingScroll unchanged.
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            pendingScroll = goal;
            scheduleRefresh();
        }
    }

    /**
     * Sends a local update-water-item broadcast, but only in water mode, so the general list
     * changes nothing for water listeners.
     */
    private void notifyWaterUpdate() {
        if (listType == LIST_TYPE_WATER) {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
            mgr.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_WATER_ITEM"));
        }
    }

    /**
     * Entry point for other screens; listType 3 opens the water list and any other value the
     * general list, through the "key_type" extra read in onCreate.
     */
    public static void start(Context context, int listType) {
        Intent intent = new Intent(context, SettingListActivity.class);
        intent.putExtra("key_type", listType);
        ActivityLauncher.launch(context, intent);
    }

    @Override
    public String getPageName() {
        return listType == LIST_TYPE_WATER ? "喝水设置页" : "更多设置页";
    }

    /**
     * Posts applyPendingScroll to recyclerView's message queue so it runs after the current layout
     * pass. refreshPending stops a second post while one is waiting, and nothing is posted while
     * recyclerView is null.
     */
    void scheduleRefresh() {
        if (!refreshPending && recyclerView != null) {
            refreshPending = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    applyPendingScroll();
                    refreshPending = false;
                }
            });
        }
    }

    /**
     * Returns the position of the first row whose level equals id, or -1 when items is null or no
     * row matches. Rows are rebuilt often, so the position is looked up each time.
     */
    int findItemIndex(int id) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLevel() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts only when pendingScroll lies strictly between DEFAULT and MAX; MAX is the "nothing
     * pending" value. It scrolls to the matching row, then posts the flash for a later turn of the
     * queue, because the row's view holder may exist only after the scroll's layout.
     */
    void applyPendingScroll() {
        refreshPending = false;
        if (pendingScroll.ordinal() <= PlanGoal.DEFAULT.ordinal()
                || pendingScroll.ordinal() >= PlanGoal.MAX.ordinal()) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        final int position = findItemIndex(pendingScroll.ordinal());
        recyclerView.scrollToPosition(position);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                flashItem(position);
            }
        });
        // Reset so that the same request does not scroll again on a later refresh.
        pendingScroll = PlanGoal.MAX;
    }

    /**
     * Adds a ripple to the row at position if its view holder is laid out; when the row is off
     * screen or not yet bound, the holder is null and nothing happens.
     */
    void flashItem(int position) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            RippleView.addRipple(holder.itemView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listType is read before initStrings, since refreshItems, setupRecycler's title and the
        // page name all depend on it.
        Intent intent = getIntent();
        if (intent != null) {
            listType = intent.getIntExtra("key_type", 0);
        }
        setContentView(R.layout.activity_setting_list);
        initViews();
        initStrings();
        setupRecycler();
        // Checked after setupRecycler, because scheduleRefresh posts nothing while recyclerView is
        // null.
        if (intent != null) {
            handleAction(PlanGoal.NOTIFICATION, intent.getAction());
        }

        // One receiver serves both channels: the local manager delivers the setting-list update
        // action, and the context registration delivers the three package actions. ConfigReceiver
        // rebuilds the list for any of the four.
        receiver = new ConfigReceiver();
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        mgr.registerReceiver(receiver, intentFilter);
        IntentFilter filter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        registerReceiver(receiver, filter);
        AnalyticsTracker.logHealthEvent(this, "健康统计", "More 页面展示", null, null);
        if (listType == LIST_TYPE_WATER) {
            EventTracker.Logger.instance.log(this, "water_set_show", "");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both channels it joined in onCreate and clears the field, so the
        // receiver is released only once.
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction(PlanGoal.NOTIFICATION, intent.getAction());
    }

    @Override
    public void onItemClick(final RecyclerView.Adapter adapterRef, int position, Object extra) {
        // Guards against a negative adapter position, which does not index a row.
        if (position < 0) {
            return;
        }
        final ChoiceItem item = items.get(position);
        final PlanGoal goal = PlanGoal.fromId(item.getLevel());
        // Every row except VERSION logs a click event, with one more health event in water mode.
        if (goal != PlanGoal.VERSION) {
            AnalyticsTracker.logEvent(this, "点击", "设置列表", goal.name(), null);
            if (listType == LIST_TYPE_WATER) {
                AnalyticsTracker.logHealthEvent(this, "健康统计", "More 页面设置", goal.name(), null);
            }
        }
        // 防抖
        int key = goal.ordinal();
        boolean repeated = clickTimes.indexOfKey(key) >= 0;
        if (repeated) {
            long last = clickTimes.get(key);
            if (SystemClock.elapsedRealtime() - last < 900) {
                // too quick
                return;
            }
        }
        clickTimes.put(key, SystemClock.elapsedRealtime());

        MaterialDialog dialog = null;
        switch (goal) {
            // Saves the picked index as steps: index 9 becomes (9 + 1) * 500 = 5000. Picking the
            // current index saves nothing.
            case GOAL: {
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                if (index != item.getSelectedIndex()) {
                                    int steps = (index + 1) * 500;
                                    ActivityLauncher.saveGoal(SettingListActivity.this, steps);
                                    AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计",
                                            "设置目标", String.valueOf(steps), null);
                                    item.setSelectedIndex(index);
                                    adapterRef.notifyItemChanged(position);
                                }
                            }
                        });
                break;
            }
            case GENDER: {
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                // On a change it saves the gender, updates just this row, and
                                // sends a local plan-list update so other screens that use gender
                                // can refresh.
                                if (index != item.getSelectedIndex()) {
                                    ActivityLauncher.saveGender(SettingListActivity.this, index, true);
                                    AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计",
                                            "设置性别", index == 0 ? "男" : "女", null);
                                    item.setSelectedIndex(index);
                                    adapterRef.notifyItemChanged(position);
                                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(SettingListActivity.this);
                                    Intent intent = new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
                                    mgr.sendBroadcast(intent);
                                }
                            }
                        });
                break;
            }
            case STEP_LENGTH: {
                // Step length is edited on its own screen instead of in a dialog here.
                ActivityLauncher.launch(this, new Intent(this, StepLengthActivity.class));
                break;
            }
            case WEIGHT: {
                MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                        .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        WeightDialog dlg = (WeightDialog) dialog;
                        float weight = dlg.getWeight();
                        int index = dlg.getUnit();
                        // The kg value is used only for the analytics label. saveWeight gets the
                        // weight as entered together with its unit index, and kg is converted from
                        // pounds whenever the unit index is non-zero.
                        float kg = weight;
                        if (index != 0) {
                            kg = MathUtils.poundsToKg(kg);
                        }
                        kg = MathUtils.roundWeight(kg);
                        ActivityLauncher.saveWeight(SettingListActivity.this, weight, index, true);
                        sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST")
                                .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                        AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计", "设置体重",
                                kg + "", null);
                        // The subtitle is reread from ActivityLauncher after saving, so it shows
                        // the stored value in its current formatting.
                        item.setSubtitle(ActivityLauncher.weightText(SettingListActivity.this));
                        adapterRef.notifyItemChanged(position);
                    }
                });
                dialog = new WeightDialog(this, builder, true);
                break;
            }
            case SENSITIVITY: {
                MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                        .positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel);
                builder.title(R.string.sensitivity).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Saves the value from the seek bar dialog and shows its label as the row
                        // subtitle; the options, marks and current index are supplied by
                        // setOptions below.
                        SeekBarDialog dlg = (SeekBarDialog)dialog;
                        int sensitivity = dlg.getSelectedValue();
                        String sensitivityText = dlg.getSelectedLabel();
                        ActivityLauncher.saveSensitivity(SettingListActivity.this, sensitivity);
                        AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计", "设置敏感度",
                                String.valueOf(sensitivity), null);
                        item.setSubtitle(sensitivityText);
                        adapterRef.notifyItemChanged(position);
                    }
                });
                SeekBarDialog dlg = SeekBarDialog.create(builder);
                dialog = dlg;
                dlg.setTitle(getString(R.string.sensitivity));
                dlg.setOptions(new String[] { getString(R.string.low), getString(R.string.medium),
                        getString(R.string.high) }, new int[] { 2, 4 },
                        ActivityLauncher.getSensitivityIndex(this), 5, 1);
                break;
            }
            case NOTIFICATION: {
                // extra is the switch's state before the tap, so the saved and shown value is its
                // inverse. A non-Boolean extra changes nothing.
                if (extra instanceof Boolean) {
                    Boolean checked = (Boolean) extra;
                    ActivityLauncher.saveNotification(this, !checked);
                    item.setCheckable(!checked);
                    AnalyticsTracker.logEvent(this, "用户统计", "设置通知栏",
                            checked ? "关" : "开", null);
                    adapterRef.notifyItemChanged(position);
                }
                break;
            }
            case UNIT_TYPE: {
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                // Unit changes alter other rows' text such as step length, so the
                                // whole list is rebuilt and redrawn with notifyDataSetChanged
                                // rather than one row. notifyWaterUpdate also runs, but sends only
                                // in water mode.
                                if (index != item.getSelectedIndex()) {
                                    ActivityLauncher.saveUnitType(SettingListActivity.this, index, true);
                                    AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计",
                                            "设置单位", index == 0 ? "公制" : "英制", null);
                                    refreshItems();
                                    item.setSelectedIndex(index);
                                    adapterRef.notifyDataSetChanged();
                                    notifyWaterUpdate();
                                }
                            }
                        });
                break;
            }
            case WEEK_FIRST_DAY: {
                MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                        .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.first_day_of_week).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // After saving the first day it refreshes week data, sets
                        // ActivityLauncher.weekStartChanged and sends two package-scoped
                        // broadcasts, one asking for data and one asking lists to refresh. The row
                        // subtitle then shows the full name of the picked day.
                        int day = ((WeekDialog)dialog).getSelectedDay();
                        ActivityLauncher.saveFirstDay(SettingListActivity.this, day);
                        ActivityLauncher.refreshWeek(SettingListActivity.this);
                        ActivityLauncher.weekStartChanged = true;
                        sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA")
                                .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                        sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST")
                                .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                        AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计", "设置周第一天",
                                String.valueOf(day), null);
                        item.setSubtitle(weekNamesFull[day]);
                        adapterRef.notifyItemChanged(position);
                    }
                });
                dialog = new WeekDialog(this, weekNamesFull, builder);
                break;
            }
            case SPEED: {
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                if (index != item.getSelectedIndex()) {
                                    // Saves only the picked index and updates this row; no
                                    // broadcast is sent.
                                    ActivityLauncher.saveSpeed(SettingListActivity.this, index);
                                    item.setSelectedIndex(index);
                                    adapterRef.notifyItemChanged(position);
                                }
                            }
                        });
                break;
            }
            //////////////////// for water ////////////////////
            case WATER_GOAL: {
                // The water pickers store the chosen index, not a volume, through the one-argument
                // setter form of ActivityLauncher.waterGoal, waterCup and waterUnit. This row is
                // not updated directly: the local setting-list broadcast reaches this activity's
                // ConfigReceiver, which rebuilds every row from the new stored values.
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                if (index != item.getSelectedIndex()) {
                                    long unit = ActivityLauncher.waterUnit(SettingListActivity.this, null);
                                    ActivityLauncher.waterGoal(SettingListActivity.this, (long) index);
                                    AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计",
                                            "选择喝水目标", (unit == 0 ? "公制" : "英制") + index, null);
                                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(SettingListActivity.this);
                                    mgr.sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                                    notifyWaterUpdate();
                                }
                            }
                        });
                // Logged when the menu is opened, whether or not a new value is then picked.
                if (listType == LIST_TYPE_WATER) {
                    EventTracker.Logger.instance.log(this, "water_set_goal", "");
                }
                break;
            }
            case WATER_CUP: {
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                if (index != item.getSelectedIndex()) {
                                    // Rebuilding the list is how the cup-size labels follow a unit
                                    // change, because fillWaterItems reads the labels and the
                                    // clamped index for the current unit.
                                    long unit = ActivityLauncher.waterUnit(SettingListActivity.this, null);
                                    ActivityLauncher.waterCup(SettingListActivity.this, (long) index);
                                    AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计",
                                            "选择水杯", (unit == 0 ? "公制" : "英制") + index, null);
                                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(SettingListActivity.this);
                                    mgr.sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                                    notifyWaterUpdate();
                                }
                            }
                        });
                if (listType == LIST_TYPE_WATER) {
                    EventTracker.Logger.instance.log(this, "water_set_defalut", "");
                }
                break;
            }
            case WATER_CUP_UNIT: {
                DialogUtils.showListMenu(this, (View) extra, item.getOptions(), item.getSelectedIndex(),
                        new DialogUtils.SelectionListener() {
                            @Override
                            public void onSelected(int index) {
                                if (index != item.getSelectedIndex()) {
                                    // The unit is saved as an index, and after the rebuild both
                                    // the goal and cup rows switch to the label arrays of the new
                                    // unit.
                                    ActivityLauncher.waterUnit(SettingListActivity.this, (long) index);
                                    AnalyticsTracker.logEvent(SettingListActivity.this, "用户统计", "设置容量单位", index + "", null);
                                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(SettingListActivity.this);
                                    mgr.sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                                    notifyWaterUpdate();
                                }
                            }
                        });
                if (listType == LIST_TYPE_WATER) {
                    EventTracker.Logger.instance.log(this, "water_set_unit", "");
                }
                break;
            }
            case WATER_REMINDER: {
                // Reminder settings open on ReminderActivity with type 1; this activity keeps no
                // result from it.
                ReminderActivity.startForType(this, 1);
                if (listType == LIST_TYPE_WATER) {
                    EventTracker.Logger.instance.log(this, "water_set_remind", "");
                }
                break;
            }
            case WATER_TRACKER: {
                if (extra instanceof Boolean) {
                    // As with the notification switch, extra holds the state before the tap, so
                    // the new state is its inverse; the list refresh again comes through the local
                    // setting-list broadcast.
                    boolean on = !(Boolean) extra;
                    ActivityLauncher.waterTracker(this, on);
                    AnalyticsTracker.logEvent(this, "用户统计", "设置喝水提醒",
                            on ? "开" : "关", null);
                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
                    mgr.sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                    if (listType == LIST_TYPE_WATER) {
                         EventTracker.Logger.instance.log(this, "water_set_switch", on ? "on" : "off");
                    }
                    if (listType == LIST_TYPE_WATER) {
                        // In water mode a second event records region, app version and the new
                        // state joined by underscores, for example "XX_1.0_on" given those region
                        // and version values.
                        EventTracker tracker = EventTracker.instance;
                        String region = tracker.getRegionCode(this);
                        String version = tracker.getVersion(this);
                        StringBuilder eventStatus = new StringBuilder();
                        eventStatus.append(region);
                        eventStatus.append("_");
                        eventStatus.append(version);
                        eventStatus.append("_");
                        if (on) {
                            eventStatus.append("on");
                        } else {
                            eventStatus.append("off");
                        }
                        EventTracker.Logger.instance.log(this, "water_switch", eventStatus.toString());
                    }
                    notifyWaterUpdate();
                }
                break;
            }
            default:
                break;
        }
        // Only the weight, sensitivity and first-day cases set dialog; every other case has
        // already acted or opened its own menu.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Receiver for setting change.
     */
    class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG".equals(action) ||
                    "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action) ||
                    "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action) ||
                    "ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)) {
                // Rows are rebuilt only once both the list and the adapter exist, since
                // refreshItems fills items and the adapter has to be told.
                if (items != null && adapter != null) {
                    refreshItems();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Last accepted tap time per PlanGoal ordinal, read and written by the debounce in
     * onItemClick; 14 is only the starting capacity.
     */
    private final SparseLongArray clickTimes = new SparseLongArray(14);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
