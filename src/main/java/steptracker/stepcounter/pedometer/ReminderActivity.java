/*
 * Screen for viewing and editing one reminder: the daily step report, water, workout or daily
 * exercise, picked by the "key_type" intent extra. In onCreate, getIntentData chooses the
 * preference keys, defaults and theme for that type. initData then loads the stored values into
 * the selected* fields and copies them into the saved* fields as a baseline. The switch, the time
 * dialogs and the day or interval dialogs change only the selected* fields and statusEnable.
 * save() writes them back, sends local broadcasts and finishes, and back navigation compares
 * against the baseline and offers to save. MainActivity.waterFlag is static state shared with the
 * water flow.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import bj.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.DialogUtils;
import bj.LogHelper;
import app.util.ServiceStateHelper;
import util.TitleHelper;

import app.device.DeviceUtils;

import dj.EventTracker;

import ej.ExactAlarmDialog;
import ej.NotificationPermissionDialog;
import ej.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import pedometer.steptracker.calorieburner.stepcounter.R;

import vh.DayListAdapter;
import adapter.OnItemClickListener;
import vh.TimeListAdapter;

import xi.DayItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 设置提醒界面
 */
public class ReminderActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private RelativeLayout timeArea;  //设置时间区域
    private RelativeLayout dayListArea;
    private TextView timeTitleText, timeContentText, dayListText;   //设置时间, 重复天数
    private TextView repeatTitleText; // 重复/间隔 标题
    private TextView saveButton; //保存
    private SwitchCompat reminderSwitch; // 提醒开关按钮

    private DayListAdapter dayAdapter; //重复天数Adapter
    private TimeListAdapter timeAdapter; //时间Adapter
    private ArrayList<DayItem> dayItems; // 重复天数数据
    private String titleText;
    private String[] weekNameShort; // 周短名称
    private String[] weekNameFull; // 周完整名称



    /**
     * Current switch state shown on screen; it is compared with savedEnable to detect unsaved
     * changes.
     */
    private boolean statusEnable = false;
    /**
     * Baseline switch state after load and permission checks; back navigation and judgeIfSave
     * compare against it.
     */
    private boolean savedEnable;
    private long selectedTime, selectedDay;//当前选中时间， 重复天数
    /**
     * Baseline values; initData sets them to the selected values, so defaults that were never
     * stored count as unchanged.
     */
    private long savedTime, savedDay;
    /**
     * The one dialog tracked at a time: time, day, or save prompt. Each new one dismisses or
     * reuses it, and onItemClick reads its positive button.
     */
    private MaterialDialog dialog = null;
    /**
     * The three preference keys hold the step report values until getIntentData swaps them for
     * types 1 to 3. The comparison with the water switch key is how later code detects the water
     * type.
     */
    private String keySwitch = "key_reminder_switch";
    private String keyDay = "key_reminder_day";
    private String keyTime = "key_reminder_time";
    /**
     * For non-water types the time is hour*100+minute, as getIntentData computes it from a date;
     * for example, 830 is read the same way.
     */
    private int defaultTime = 830;
    /**
     * Bit i set means day i in weekNameFull is on; 0b1111111 turns on all seven.
     */
    private int defaultDay = 0b1111111;
    private boolean defaultStatus = true;
    /**
     * Scratch array passed to ActivityLauncher.splitTime; it is only allocated for type 1.
     */
    private int[] timeValues;
    /**
     * Which half of the packed water time the open picker edits: 0 for the start (high 16 bits),
     * otherwise the end.
     */
    private int timeIndex;
    /**
     * Working copy of the packed water time while the time dialog is open; it is copied into
     * selectedTime only on confirm.
     */
    private long tempTime;
    private String pageName = "设置提醒页";

    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Value 2 turns on a never-saved non-water reminder and forces the save prompt on back.
     */
    private int fromPage;
    /**
     * 1 is water, 2 is workout, 3 is daily exercise; any other value uses the step report
     * settings.
     */
    private int type;
    /**
     * When true, showBack prompts to save even with no edits, because initData turned on a
     * reminder that was never stored.
     */
    private boolean isDialog = false;


    /**
     * Ten labels for intervals of 30 to 300 minutes, built only for type 1.
     */
    private String[] hourList;

    private void showIntervalPicker() {
        // For water, selectedDay holds the interval in minutes, so the index is minutes/30-1. For
        // example, 60 gives index 1, and initData's cap of 300 keeps the index at 9 or below.
        int index = (int) (selectedDay / 30 - 1);

        DialogUtils.showListMenu(ReminderActivity.this, dropDownIcon, hourList, index, new DialogUtils.SelectionListener() {
            @Override
            public void onSelected(int which) {
                if (which != index) {
                    // Choosing item 3 gives (3+1)*30 = 120 minutes, so itemVal is 2.0 and the
                    // plural "every x hours" text is shown. Exactly 60 minutes uses the singular
                    // string.
                    selectedDay = (which + 1) * 30;
                    float itemVal = (float) selectedDay / 60;
                    if (itemVal != 1) {
                        dayListText.setText(getString(R.string.every_x_hours, ActivityLauncher.formatHours(itemVal)));
                    } else {
                        dayListText.setText(getString(R.string.every_x_hour));
                    }
                    judgeIfSave();
                }
            }
        });
    }


    public static void startForType(Context context, int type) {
        startWithFrom(context, type, 0);
    }

    public static void startWithFrom(Context context, int type, int fromPage) {
        startWithDate(context, type, 0, fromPage);
    }


    /**
     * A date of 0 means no preset time. A positive date makes getIntentData round its time down to
     * the half hour as the default.
     */
    public static void startWithDate(Context context, int type, long date, int fromPage) {
        Intent intent = new Intent(context, ReminderActivity.class);
        // A non-Activity context has no task to start in, so Android needs FLAG_ACTIVITY_NEW_TASK
        // to launch from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_type", type);
        intent.putExtra("key_date", date);
        intent.putExtra("key_from", fromPage);
        ActivityLauncher.startIntent(context, intent);
    }


    private void showTimePicker(long curTime, int index) {
        timeIndex = index;
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, type, (int) curTime);
        timePickerDialog.show();
        timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(int millis) {
                // Water times are edited inside tempTime and shown through timeAdapter. Other
                // types write selectedTime directly and update the label at once.
                if (type == 1) {
                    // 高16位为开始时间，低16位为结束时间
                    if (timeIndex == 0) {
                        // Replaces only the start half: the low 16 bits (the end) are kept and the
                        // picked value is shifted into the high half.
                        tempTime = (tempTime & 0xFFFF) | (millis << 16);
                    } else {
                        // Replaces only the end half: the upper bits (the start) are kept and the
                        // low 16 bits are set to the picked value.
                        tempTime = (tempTime & 0xFFFF0000) | millis;
                    }
                    timeAdapter.setSelectedValue(tempTime);
                    timeAdapter.notifyDataSetChanged();
                } else {
                    selectedTime = millis;
                    timeContentText.setText(ActivityLauncher.formatMinutes(ReminderActivity.this, (int) selectedTime));
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void showTimeDialog() {
        // Edits start from the committed value, so cancelling this dialog discards any picker
        // changes held in tempTime.
        tempTime = selectedTime;
        timeAdapter.setSelectedValue(tempTime);
        timeAdapter.notifyDataSetChanged();
        MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.notification_start_end)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only confirming commits tempTime. The label is rebuilt from its two
                        // halves, and judgeIfSave updates the save button.
                        selectedTime = tempTime;
                        int[] value = ActivityLauncher.splitTime(selectedTime, timeValues);
                        timeContentText.setText(ActivityLauncher.formatTime(dialog.getContext(), value[0], value[1]));
                        judgeIfSave();
                    }
                })
                .cancelable(false);
        builder.adapter(timeAdapter, null);

        // Only one dialog is tracked, so any visible one is closed before this replaces the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }

    /**
     * Runs from save(). When the water page was opened with waterFlag 2, it records the chosen
     * switch state under a separate key and clears the flag.
     */
    private void keyCheck() {
        if (keySwitch.equals("key_reminder_water_switch") && (MainActivity.waterFlag == 2)) {
            ActivityLauncher.putBoolean(this, "key_drink_water_first_switch_status", statusEnable);
            MainActivity.waterFlag = 0;
        }
    }

    /**
     * 检查通知权限和精确闹钟权限 状态 打开
     *
     * @return 是否满足所有权限
     */
    private boolean checkPermissions() {
        // The checks run in order and stop at the first failure, so the user sees at most one
        // guide dialog per call.
        if (!DeviceUtils.canNotify(this)) {
            // 权限未打开提示
            ExactAlarmDialog dialog = new ExactAlarmDialog(this);
            dialog.show();
            return false;
        }

        if (!DeviceUtils.canScheduleExact(this)) {
            LogHelper.get().info("ReminderActivity-", "展示精确闹钟权限引导弹窗");
            NotificationPermissionDialog exactAlarmDialog = new NotificationPermissionDialog(this);
            exactAlarmDialog.show();
            return false;
        }
        return true;
    }

    /**
     * The water flow treats waterFlag 2 as opened to turn the reminder on: the save button stays
     * visible and a never-saved reminder starts enabled.
     */
    private boolean isOpen() {
        return MainActivity.waterFlag == 2;
    }

    /**
     * Only for water when not in the waterFlag 2 flow: the save button is shown only while some
     * value differs from the baseline. Other types never change its visibility here.
     */
    private void judgeIfSave() {
        if (keySwitch.equals("key_reminder_water_switch") && !isOpen()) {
            if (selectedTime == savedTime && selectedDay == savedDay && savedEnable == statusEnable) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        timeTitleText = findViewById(R.id.iv_reminder_time_title);
        repeatTitleText = findViewById(R.id.tv_repeat);
        reminderSwitch = findViewById(R.id.sc_button);
        timeArea = findViewById(R.id.rl_reminder_time_area);
        dayListArea = findViewById(R.id.rl_day_list);
        dropDownIcon = findViewById(R.id.iv_drop_down_2);

        timeContentText = findViewById(R.id.iv_reminder_time_content);
        saveButton = findViewById(R.id.tv_save_button);

        dayListText = findViewById(R.id.tv_day_list);
    }


    /**
     * 选中的星期转为位掩码
     */
    private int getReminderSwitch(ArrayList<DayItem> dayItems) {
        // Needs at least seven items. For example, items 0 and 2 checked give 0b101 = 5, and no
        // item checked gives 0.
        int cfg = 0;
        for (int i = 0; i < 7; i++) {
            if (dayItems.get(i).checked) {
                cfg |= 1 << i;
            }
        }
        return cfg;
    }

    private ImageView dropDownIcon;

    /**
     * 获取传递参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        int color = getBackgroundColorResId();

        // This runs before setContentView, so setTheme for workout and the keys and defaults below
        // are in place before views and preferences are read.
        type = intent.getIntExtra("key_type", 0);
        fromPage = intent.getIntExtra("key_from", 0);
        long date = intent.getLongExtra("key_date", 0);
        if (type == 1) {
            keySwitch = "key_reminder_water_switch";
            keyDay = "key_reminder_water_interval";
            keyTime = "key_reminder_water_time";
            defaultStatus = false;
            titleText = getString(R.string.notification_start_end);
            defaultTime = 58984500;// 开始 9:00 (高16位), 结束 21:00 (低16位)

            // For water this is the reminder interval in minutes (60 = every hour), not a day
            // mask.
            defaultDay = 60;
            pageName = "设置喝水提醒页";
            hourList = new String[10];
            for (int i = 0; i < hourList.length; i++) {
                // i=0 gives 0.5 hours and i=9 gives 5.0 hours, matching the picker's (which+1)*30
                // minutes.
                float itemValue = (float) (i + 1) * 30 / 60;
                String value = ActivityLauncher.formatHours(itemValue);
                hourList[i] = value;
            }
            trackPage = "drinkWater";
            EventTracker.Hub.instance.log(this, "water_remind_show", "");
        } else if (type == 2) {
            keySwitch = "key_reminder_workout_switch";
            keyDay = "key_reminder_workout_day";
            keyTime = "key_reminder_workout_time";
            defaultStatus = false;
            titleText = getString(R.string.walking_reminder_time);
            defaultTime = 1830;

            defaultDay = 0b1111111;
            pageName = "设置Workout提醒页";
            color = R.color.dark_16131c;
            setTheme(R.style.PlanStyle);
            trackPage = "workout";
        } else if (type == 3) {
            keySwitch = "key_reminder_daily_switch";
            keyDay = "key_reminder_daily_interval";
            keyTime = "key_reminder_daily_time";
            defaultStatus = false;
            titleText = getString(R.string.exercise_reminder);
            defaultTime = 1830;

            defaultDay = 0b1111111;
            pageName = "设置daily锻炼提醒页";
            trackPage = "Daily锻炼";
        } else {
            titleText = getString(R.string.daily_report_reminder);
            trackPage = "Step";
        }
        TitleHelper.applyTheme(this, color);
        // A time of 14:47 gives minute (47/30)*30 = 30 and defaultTime 1430. This only matters
        // when no value has been stored yet.
        if (date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            int minute = (c.get(Calendar.MINUTE) / 30) * 30;
            defaultTime = c.get(Calendar.HOUR_OF_DAY) * 100 + minute;
        }
        AnalyticsTracker.track(this, "profile-提醒页" + trackPage, "profile_reminder_show", "");

    }


    /**
     * Rebuilds the list in place from the mask so the adapter holding the same list sees the new
     * state. Item i is checked when bit i is set.
     */
    private void setTimeList(ArrayList<DayItem> list, long dayCfg) {
        list.clear();
        for (int i = 0; i < 7; i++) {
            boolean checked = (dayCfg & (1 << i)) != 0;
            DayItem item = new DayItem(weekNameFull[i], checked);
            item.setIcons(R.drawable.vector_ic_checkbox_rect_checked, R.drawable.vector_ic_checkbox_rect_uncheck);
            list.add(item);
        }
    }

    private void initData() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ActivityLauncher.styledTitle(getString(R.string.reminder), getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        timeTitleText.setText(titleText);
        timeArea.setOnClickListener(this);
        dayListArea.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        weekNameShort = getResources().getStringArray(R.array.week_name);
        weekNameFull = getResources().getStringArray(R.array.week_name_full);
        savedEnable = ActivityLauncher.getBoolean(this, keySwitch, defaultStatus);
        // -1 marks a value that has never been stored, and those fall back to the type defaults.
        savedTime = ActivityLauncher.getLong(this, keyTime, -1);
        savedDay = ActivityLauncher.getLong(this, keyDay, -1);
        selectedTime = savedTime < 0 ? defaultTime : savedTime;
        selectedDay = savedDay < 0 ? defaultDay : savedDay;
        // A reminder that was never saved and is off is turned on in two cases: water in the
        // waterFlag 2 flow, or other types opened with fromPage 2. isDialog then makes leaving ask
        // to save.
        if (savedDay < 0 && !savedEnable) {
            if (keySwitch.equals("key_reminder_water_switch")) {

                if (isOpen()) {
                    savedEnable = true;
                    isDialog = true;
                } else {
                    savedEnable = false;
                    isDialog = false;
                }
            } else {
                if (fromPage == 2) {
                    savedEnable = true;
                    isDialog = true;
                }
            }
        }
        if (keySwitch.equals("key_reminder_water_switch") && !isOpen()) {
            saveButton.setVisibility(View.GONE);
        }

        // Missing permissions force the baseline switch off, so the screen never shows a reminder
        // on that cannot fire.
        if (!DeviceUtils.canNotify(this)) {
            LogHelper.get().warn("ReminderActivity-", "没有通知权限");
            savedEnable = false;
        }
        // The exact-alarm permission is only checked on devices where DeviceUtils says it is
        // required.
        if (DeviceUtils.requiresExactAlarm() && !DeviceUtils.canScheduleExact(this)) {
            LogHelper.get().warn("ReminderActivity-", "没有精确闹钟权限");
            savedEnable = false;
        }
        // The baseline is taken after defaults and permission overrides, so none of these count as
        // unsaved edits.
        statusEnable = savedEnable;
        savedTime = selectedTime;
        savedDay = selectedDay;
        reminderSwitch.setChecked(statusEnable);
        // The listener is added after the first setChecked, so setting the starting state logs no
        // analytics event.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.track(buttonView.getContext(), "profile-提醒页" + trackPage, "reminder_turn_" + (isChecked ? "on" : "off"), "");
                // Turning on from off runs the permission checks. If one fails, the switch is set
                // back, the listener runs again with false, and statusEnable stays false.
                if (isChecked && !statusEnable && !checkPermissions()) {
                    reminderSwitch.setChecked(false);
                    return;
                }
                statusEnable = isChecked;
                judgeIfSave();
                if (type == 1) {
                    EventTracker.Hub.instance.log(ReminderActivity.this, "water_remind_switch", isChecked ? "on" : "off");
                }
            }
        });
        // Non-water types show a single time and a seven-day repeat list. Water shows a start to
        // end range and an hourly interval.
        if (type != 1) {
            timeContentText.setText(ActivityLauncher.formatMinutes(this, (int) selectedTime));
            repeatTitleText.setText(R.string.repeat);
            dayItems = new ArrayList<>();
            setTimeList(dayItems, selectedDay);
            dayListText.setText(ActivityLauncher.describeDays(selectedDay, weekNameShort));
            dayAdapter = new DayListAdapter(this, dayItems);
            dayAdapter.setItemClickListener(this);
        } else {
            timeValues = new int[2];
            int[] value = ActivityLauncher.splitTime(selectedTime, timeValues);
            String timeText = ActivityLauncher.formatTime(this, value[0], value[1]);
            timeContentText.setText(timeText);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The range text is styled to fit 60% of the screen width.
            TitleHelper.applyTextStyle(timeContentText, timeText, 2, (int) (displayMetrics.widthPixels * 0.6d), 0);
            repeatTitleText.setText(R.string.interval);
            // Values over 300 minutes are shown as 300 so the picker index stays within the ten
            // hourList entries.
            if (selectedDay > 300) {
                selectedDay = 300;
            }
            float itemValue = (float) selectedDay / 60;
            if (itemValue != 1) {
                dayListText.setText(getString(R.string.every_x_hours, ActivityLauncher.formatHours(itemValue)));
            } else {
                dayListText.setText(getString(R.string.every_x_hour));
            }
            timeAdapter = new TimeListAdapter(this, selectedTime);
            timeAdapter.setItemClickListener(this);
        }
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object data) {
        // Negative positions are ignored before any list lookup.
        if (position < 0) {
            return;
        }
        if (adapter instanceof DayListAdapter) {
            DayItem item = dayItems.get(position);
            item.checked = !item.checked;
            adapter.notifyItemChanged(position);
            long days = getReminderSwitch(dayItems);
            // The day adapter is only shown inside the day dialog, so this is its OK button.
            // Confirming is blocked while the mask is 0, meaning no day is selected.
            View button = dialog.getActionButton(DialogAction.POSITIVE);
            if (days == 0) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        } else if (adapter instanceof TimeListAdapter) {
            // The tapped row chooses which half of tempTime to edit: row 0 is the start, any other
            // row is the end.
            int[] value = ActivityLauncher.splitTime(tempTime, timeValues);
            if (position == 0) {
                showTimePicker(value[0], 0);
            } else {
                showTimePicker(value[1], 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // showBack returns true when it has shown the save prompt, and that prompt then decides
        // whether to finish.
        if (!showBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Time and repeat taps open different dialogs for water and for other types. Save writes
        // immediately.
        switch (v.getId()) {
            case R.id.rl_reminder_time_area:
                if (type == 1) {
                    showTimeDialog();
                    EventTracker.Hub.instance.log(this, "water_remind_time", "");
                } else {
                    showTimePicker(selectedTime, 0);
                }
                break;
            case R.id.rl_day_list:
                if (type == 1) {
                    showIntervalPicker();
                    EventTracker.Hub.instance.log(this, "water_remind_interval", "");
                } else {
                    showDayDialog();
                }
                break;
            case R.id.tv_save_button:
                save();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it sets the theme and keys before inflation. initViews must run before
        // initData, which uses the views.
        getIntentData();
        setContentView(R.layout.activity_reminder);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener and closing the tracked dialog keep callbacks and windows from
        // outliving the activity.
        super.onDestroy();
        if (reminderSwitch != null) {
            reminderSwitch.setOnCheckedChangeListener(null);
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow follows the same unsaved-change check as the back key.
        if (item.getItemId() == android.R.id.home) {
            if (!showBack()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 展示未保存dialog
     *
     * @return true 不再向上返回
     */
    private boolean showBack() {
        // Any difference between the working values and the baseline shows the save prompt, and
        // true tells the caller not to leave yet.
        if (!(selectedTime == savedTime)
                || !(selectedDay == savedDay) || !(savedEnable == statusEnable)) {
            onShowDialog();
            return true;
        } else {
            // With no edits, a reminder turned on automatically by initData still asks to be
            // saved.
            if (isDialog) {
                onShowDialog();
                return true;
            }
            AnalyticsTracker.track(this, pageName, "未修改返回", null);
        }
        // Leaving without a prompt clears the shared water flag so a later visit does not reuse
        // it.
        MainActivity.waterFlag = 0;
        return false;
    }

    private String trackPage;

    /**
     * Stores all three values, tells listeners through two local broadcasts, refreshes the
     * reminder service state, then closes.
     */
    private void save() {
        ActivityLauncher.putBoolean(this, keySwitch, statusEnable);
        ActivityLauncher.putLong(this, keyDay, selectedDay);
        ActivityLauncher.putLong(this, keyTime, selectedTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REMINDER_SAVED"));
        ServiceStateHelper.update(this);
        keyCheck();
        finish();

        // The value is padded to 7 binary digits for analytics: a day mask of 5 gives "0000101",
        // and a water interval of 60 gives "0111100".
        String binaryString = String.format("%7s", Long.toBinaryString(selectedDay)).replace(" ", "0");
        AnalyticsTracker.track(this, pageName, "设置提醒" + binaryString + "," + statusEnable, String.valueOf(selectedTime));
    }

    private boolean onShowDialog() {
        // If a dialog is already showing, no new one is built. The method always returns true so
        // callers stay on the screen.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogUtils.createBuilder(this)
                    .content(R.string.save_changes)
                    .positiveText(R.string.btn_confirm_save)
                    .negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            save();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Discarding closes without writing and clears the shared water flag.
                            AnalyticsTracker.track(ReminderActivity.this, pageName, "放弃修改", null);
                            MainActivity.waterFlag = 0;
                            finish();
                        }
                    })
                    .build();
            dialog.show();
        }
        return true;
    }

    /**
     * 设置周几
     */
    private void showDayDialog() {
        // The list is rebuilt from the committed mask so unconfirmed toggles from an earlier
        // opening are dropped.
        setTimeList(dayItems, selectedDay);
        MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.repeat)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only confirming commits the toggled days as a new mask.
                        selectedDay = getReminderSwitch(dayItems);
                        dayListText.setText(ActivityLauncher.describeDays(selectedDay, weekNameShort));
                    }
                })
                .cancelable(false);
        builder.adapter(dayAdapter, null);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flags set before leaving for a settings page trigger one recheck on return. The
        // recheck may show a guide dialog again and sets the switch from the result.
        if (ExactAlarmDialog.returnedFromExactSettings) {
            ExactAlarmDialog.returnedFromExactSettings = false;
            statusEnable = checkPermissions();
        } else if (DeviceUtils.requiresExactAlarm() && NotificationPermissionDialog.returnedFromNotifySettings) {
            NotificationPermissionDialog.returnedFromNotifySettings = false;
            statusEnable = checkPermissions();
        }
        // setChecked calls the listener only if the value changes, which logs analytics and runs
        // judgeIfSave for the new state.
        if (reminderSwitch != null) {
            reminderSwitch.setChecked(statusEnable);
        }
    }
}
