/*
 * Shows the screen that closes a finished workout started from the daily flow or from a plan,
 * chosen by the "type_from" extra; any other or empty value finishes the activity at once.
 * bindContent reads and rewrites a stored completion count per type, shows duration, calories and
 * a count message, and shows the reminder section only for the daily type. onCreate then posts two
 * delayed messages through a WeakHandler: at 300 ms the first-completion check that may open the
 * reminder dialogs, and at 450 ms the cheer sound and confetti. Confirming ReminderSetDialog
 * reloads the stored reminder state and opens a repeat-day dialog whose checkboxes map to bits of
 * a seven-day mask.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import vh.DayListAdapter;
import adapter.OnItemClickListener;

import analytics.AnalyticsUtils;

import app.device.DeviceUtils;

import app.widget.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import listener.ClickListener;

import xi.DayItem;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import calc.NumberFormatter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.dailyworkout.widget.ReminderSetDialog;

import app.countdown.TimeFormatter;

import util.ActivityLauncher;
import util.ConfettiUtils;
import app.util.DialogUtils;
import util.DisplayUtils;
import bj.LogHelper;
import app.util.ServiceStateHelper;
import util.TitleHelper;

import workout.GroupUtils;
import workout.Workout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DailyExerciseDoneActivity extends BaseActivity implements OnItemClickListener, WeakHandler.Callback {

    private static final String TAG = "DailyExerciseDone-";
    private TextView actionText;
    private WeakHandler<DailyExerciseDoneActivity> handler;
    private TextView descText;
    private TextView timeText;
    private int completedCount;
    private String fromType;
    private TextView calorieText;
    private ArrayList<DayItem> dayList;
    private DayListAdapter adapter;
    private String[] weekNames;
    private MaterialDialog materialDialog;
    private ViewGroup rootView;
    private KonfettiView konfettiView;
    /**
     * Message id handled in handleMessage to play the cheer sound and show confetti.
     */
    private final int ribbonMessage = 1;
    /**
     * Message id handled in handleMessage to record the daily completion and possibly open the
     * reminder dialog.
     */
    private final int completeMessage = 2;
    private SoundPool soundPool;
    private ConstraintLayout reminderLayout;
    private RelativeLayout reminderArea;
    private TextView reminderTimeText;
    private TextView reminderDescText;
    /**
     * 8 * 100 + 30 evaluates to 830; loadReminderState uses it when the stored daily time is
     * negative, that is, absent.
     */
    private int defaultTime = 8 * 100 + 30;
    /**
     * 0x7f sets the low seven bits, so fillDayList marks all seven days checked when no interval
     * is stored.
     */
    private int defaultDayMark = 0x7f;
    /**
     * Read from the "workout_id" extra with default 0 in onCreate before bindContent, which needs
     * it for the calorie check and the analytics event.
     */
    private long workoutId;
    // 旧的设置值
    long oldTime;
    /**
     * Seven-day bitmask where bit i matches dayList index i; written by loadReminderState and by
     * the repeat dialog's positive button.
     */
    long dayMark;

    @Override
    public String getPageName() {
        return "daily锻炼完成页";
    }

    private boolean isDailyType() {
        // The constant is the receiver, so a null fromType returns false instead of throwing.
        return "type_from_daily".equals(fromType);
    }

    private boolean isPlanType() {
        return "type_from_plan".equals(fromType);
    }

    private void bindViews() {
        rootView = findViewById(R.id.root);
        actionText = findViewById(R.id.tv_action);
        descText = findViewById(R.id.tv_desc);
        timeText = findViewById(R.id.tv_time_data2);
        calorieText = findViewById(R.id.tv_calorie_data);
        reminderArea = findViewById(R.id.rl_reminder_time_area);
        reminderTimeText = findViewById(R.id.tv_reminder_time);
        reminderDescText = findViewById(R.id.tv_reminder_desc);
        reminderLayout = findViewById(R.id.ctl_reminder);
    }

    /**
     * Builds the mask from the current checkbox states, for example days 0 and 2 checked give 1 |
     * 4 = 5. It reads exactly seven items, so dayList must have been filled by fillDayList first.
     */
    private int collectDayMark() {
        int dayMark = 0;

        for (int i = 0; i < 7; i++) {
            boolean isSelect = dayList.get(i).checked;
            if (isSelect) {
                dayMark |= 1 << i;
            }
        }

        return dayMark;
    }

    /**
     * Finishes the activity and returns false when there is no intent or "type_from" is empty;
     * onCreate then returns before the handler exists, which is why onDestroy checks it for null.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return false;
        }
        fromType = intent.getStringExtra("type_from");
        if (TextUtils.isEmpty(fromType)) {
            finish();
            return false;
        }
        return true;
    }

    private boolean canScheduleReminder() {
        if (!DeviceUtils.hasReminderPermission(this)) {
            return false;
        }

        return true;
    }

    /**
     * Clears the list, then adds one item per weekday name, checked when its bit is set: 0x7f
     * checks all, 0 checks none. weekNames must hold at least seven entries before this runs.
     */
    private void fillDayList(ArrayList<DayItem> dayList, long dayMark) {
        dayList.clear();
        for (int i = 0; i < 7; i++) {
            DayItem dayItem = new DayItem(weekNames[i], 0 != (dayMark & (1 << i)));
            dayItem.setIcons(R.drawable.vector_ic_checkbox_rect_checked, R.drawable.vector_ic_checkbox_rect_uncheck);
            dayList.add(dayItem);
        }
    }

    /**
     * Only the daily type reads stored values; for any other type both locals stay 0, which is not
     * negative, so time and mask become 0 rather than the defaults. The list and adapter are
     * rebuilt on every call, so the repeat dialog opened afterwards shows the stored mask.
     */
    private void loadReminderState() {
        long oldTime = 0;
        long oldDayMark = 0;

        if (isDailyType()) {
            oldTime = ActivityLauncher.getLong(this, "key_reminder_daily_time", -1L);
            oldDayMark = ActivityLauncher.getLong(this, "key_reminder_daily_interval", -1L);
        }
        Log.i(TAG, "mOldTime: " + oldTime + "  mOldDayMark- " + oldDayMark);

        this.oldTime = oldTime < 0 ? defaultTime : oldTime;
        this.dayMark = oldDayMark < 0 ? defaultDayMark : oldDayMark;
        weekNames = getResources().getStringArray(R.array.week_name_full);
        dayList = new ArrayList<>();
        // dayMark here is the field just assigned above, not the local oldDayMark.
        fillDayList(dayList, dayMark);

        adapter = new DayListAdapter(this, dayList);
        adapter.setItemClickListener(this);
    }

    private void bindContent() {
        // 如果是从日常训练进来的
        if (isDailyType()) {
            rootView.setBackgroundResource(R.drawable.bg_daily);
            TitleHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
            TitleHelper.setNavigationBarColor(this, R.color.blue_1a5cab);
            // the stored value is shown; the next value is stored for the following workout
            completedCount = ActivityLauncher.readOrWriteInt(this, "key_daily_complete_exercise_count", null, 1);
            ActivityLauncher.readOrWriteInt(this, "key_daily_complete_exercise_count", completedCount + 1, 1);
            // Depends on workoutId, which onCreate sets before calling bindContent.
            logWorkoutDone();
        } else if (isPlanType()) {
            rootView.setBackgroundResource(R.drawable.plan_bg);
            TitleHelper.setStatusBarColor(this, R.color.dark_t_1);
            TitleHelper.setNavigationBarColor(this, R.color.dark_16131c);
            completedCount = ActivityLauncher.readOrWriteInt(this, "key_stretch_count", null, 1);
            ActivityLauncher.readOrWriteInt(this, "key_stretch_count", completedCount + 1, 1);
        }
        Log.i(TAG, "total complete exercises: " + completedCount);

        // The extra is multiplied by 1000 before formatting, so 90 becomes 90000.
        int totalTime = getIntent().getIntExtra("total_time", 0);
        double totalCal = getIntent().getDoubleExtra("total_calories", 0);

        String timeStr = TimeFormatter.format(totalTime * 1000);

        // When calories are hidden, the guideline moves to 100 percent and the calorie group is
        // removed, leaving the time column the full width.
        if (GroupUtils.isCaloriesHidden(this, (int) workoutId)) {
            Group calGroup = findViewById(R.id.group_cal);
            Guideline l = findViewById(R.id.gl_12);
            l.setGuidelinePercent(1f);
            calGroup.setVisibility(View.GONE);
        } else {
            calorieText.setText("" + NumberFormatter.formatCalories(totalCal));
        }
        timeText.setText("" + timeStr);

        actionText.setText(getResources().getString(R.string.done));
        actionText.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
        // Picks the singular string only when the count is exactly 1; the count is passed as a
        // string argument.
        descText.setText(getResources().getString(1 == completedCount ? R.string.completed_workout : R.string.completed_workouts, "" + completedCount));
        reminderDescText.setText(getResources().getString(R.string.schedule_next_workout));

        if (isDailyType()) {
            reminderLayout.setVisibility(View.VISIBLE);
        } else {
            reminderLayout.setVisibility(View.GONE);
        }

        refreshReminderTime();

        // The click does nothing for the plan type; for daily it records an event and opens
        // ReminderActivity with type 3.
        reminderArea.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (isDailyType()) {
                    AnalyticsUtils.trackEvent(DailyExerciseDoneActivity.this, "Reminder设置点击数", "完成锻炼页主动点击");
                    ReminderActivity.startForType(DailyExerciseDoneActivity.this, 3);
                }
            }
        });
    }

    /**
     * Releases any earlier pool before building a new one, using the builder API from Lollipop and
     * the legacy constructor before it. The sound plays from the load-complete listener, so it
     * starts once the sample is loaded; the context is held weakly by that listener.
     */
    private void initSound(Context context) {
        if (null != soundPool) {
            soundPool.release();
        }

        final WeakReference<Context> contextRef = new WeakReference<>(context);
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new SoundPool.Builder().setMaxStreams(7).setAudioAttributes(
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build()
                : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume = DisplayUtils.getVolume(contextRef.get());
                int ret = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                Log.d("Main", "sound play return " + ret);
            }
        });

        soundPool.load(context, R.raw.cheer, 1);
    }

    private void logWorkoutDone() {
        // A stored gender of 0 selects the first label and any other value the second.
        int g = ActivityLauncher.getGender(this);
        Workout workout;
        String gender;
        if (g == 0) {
            gender = "男";
        } else {
            gender = "女";
        }

        workout = GroupUtils.getWorkout(workoutId);
        // The event is logged only when the id resolves to a workout, so an unknown or default id
        // of 0 logs nothing.
        if (workout != null) {
                AnalyticsUtils.logEvent(this, "workout_done", GroupUtils.getGroupName(this, workout.getGroupId()) + "_" + workoutId + "_" + gender);
        }
    }

    /**
     * Shows the formatted time only when the daily switch is on and a time is stored, otherwise
     * the "off" text; non-daily types always show "off". onResume calls it, so the text updates
     * after returning from ReminderActivity.
     */
    private void refreshReminderTime() {
        // Guards calls that could come before bindViews has found the view.
        if (null == reminderTimeText) {
            return;
        }
        long time = 0;
        boolean isOpen = false;
        if (isDailyType()) {
            isOpen = ActivityLauncher.getBoolean(this, "key_reminder_daily_switch", false);
            time = ActivityLauncher.getLong(this, "key_reminder_daily_time", -1L);
        }
        Log.i(TAG, "设置提醒时间: " + time);
        if (isOpen && time != -1) {
            reminderTimeText.setText(ActivityLauncher.formatTime(this, (int) time));
        } else {
            reminderTimeText.setText(getResources().getString(R.string.off));
        }
    }

    private void showRepeatDialog() {
        // The positive button stores the mask only for the daily type and then asks the service
        // helper to refresh; the dialog cannot be dismissed by tapping outside.
        MaterialDialog.Builder dialogBuilder = DialogUtils.createBuilder(DailyExerciseDoneActivity.this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel).title(R.string.repeat).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dayMark = collectDayMark();
                Log.i(TAG, "showIntervalDialog: " + dayMark);
                if (isDailyType()) {
                    ActivityLauncher.putLong(DailyExerciseDoneActivity.this, "key_reminder_daily_interval", dayMark);
                }
                AnalyticsUtils.trackEvent(DailyExerciseDoneActivity.this, "repeat弹窗点击ok", "");
                ServiceStateHelper.update(DailyExerciseDoneActivity.this);
            }
        }).cancelable(false).adapter(adapter, null);

        // Dismisses a dialog still showing before replacing the field, because onItemClick reads
        // the ok button from whichever dialog the field holds.
        if (null != materialDialog) {
            if (materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        }
        materialDialog = dialogBuilder.show();

        AnalyticsUtils.trackEvent(DailyExerciseDoneActivity.this, "repeat弹窗展示", "");
    }

    /**
     * Returns without showing anything when the reminder permission check fails.
     */
    private void showReminderPermissionDialog() {
        if (!canScheduleReminder()) {
            LogHelper.getInstance().log(TAG, "没有通知或精确闹钟权限，不弹出提醒设置弹窗");
            return;
        }

        ReminderSetDialog dialog = new ReminderSetDialog(this);
        dialog.setFromType(fromType);
        dialog.show();
        dialog.setCallback(new ReminderSetDialog.Callback() {
            @Override
            public void onConfirm() {
                refreshReminderTime();
                ServiceStateHelper.update(DailyExerciseDoneActivity.this);
                loadReminderState();
                showRepeatDialog();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Toggles the tapped day and disables the ok button whenever the resulting mask is 0, so an
     * empty selection cannot be confirmed. materialDialog must be set, as the adapter is shown
     * only inside the repeat dialog.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object data) {
        if (adapter instanceof DayListAdapter) {
            DayItem dayItem = dayList.get(position);
            dayItem.checked = !dayItem.checked;
            adapter.notifyItemChanged(position);
            // 如果没有选择任何一天，就不允许点击ok按钮
            long dayMark = collectDayMark();
            TextView ok = (TextView) materialDialog.getActionButton(DialogAction.POSITIVE);
            if (dayMark == 0) {
                ok.setEnabled(false);
            } else {
                ok.setEnabled(true);
            }
        }
    }

    /**
     * Detaches the previous confetti view and any view still carrying the same id before adding a
     * new one sized to match its parent. Particles start 50 px above the top edge across the full
     * width plus 50 px on each side, at 200 per second on screens wider than 720 px and 100
     * otherwise, for 2000 ms.
     */
    public void showKonfetti(Context context, ViewGroup rootView) {
        if (null != konfettiView) {
            ViewGroup parent = (ViewGroup) konfettiView.getParent();
            if (parent != null) {
                parent.removeView(konfettiView);
            }
        }
        konfettiView = new KonfettiView(context);
        konfettiView.setId(R.id.main_ribbon_id);

        View old;
        while (null != (old = rootView.findViewById(R.id.main_ribbon_id))) {
            rootView.removeView(old);
        }
        rootView.addView(konfettiView);
        ViewGroup.LayoutParams param = konfettiView.getLayoutParams();
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        konfettiView.build()
                .addColors(getResources().getColor(R.color.lt_yellow), getResources().getColor(R.color.lt_orange), getResources().getColor(R.color.lt_purple), getResources().getColor(R.color.lt_pink))
                .setDirection(0.0d, 359.0d)
                .setSpeed(4.0f, 9.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                .addSizes(new Size(12, 6f))
                .setPosition(-50.0f, (float) getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f)
                .streamFor(((getResources().getDisplayMetrics().widthPixels) > 720 ? 200 : 100), 2000L);
        ConfettiUtils.observe(konfettiView);
    }

    /**
     * For the complete message on the daily type, stores the completion time, opens the reminder
     * dialog only while the first-complete flag is unset, then sets the flag so later workouts
     * skip it.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ribbonMessage) {
            initSound(this);
            if (null != rootView) {
                showKonfetti(this, rootView);
            }
        } else if (msg.what == completeMessage) {
            if (isDailyType()) {
                ActivityLauncher.putLong(DailyExerciseDoneActivity.this, "key_daily_complete_time", System.currentTimeMillis());
                if (!ActivityLauncher.getBoolean(this, "key_is_daily_first_complete", false)) {
                    showReminderPermissionDialog();
                }
                ActivityLauncher.putBoolean(this, "key_is_daily_first_complete", true);
            }
        }
    }

    /**
     * For a type that is neither plan nor daily, back does nothing and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        Intent i;
        if (isPlanType()) {
            i = new Intent(this, MainActivity.class);
        } else if (isDailyType()) {
            i = new Intent(getBaseContext(), DailyHistoryActivity.class);
        } else {
            return;
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_exercise_done);
        if (!readIntent()) {
            return;
        }
        workoutId = getIntent().getLongExtra("workout_id", 0);
        Log.i(TAG, "onCreate: from " + fromType);
        bindViews();
        bindContent();
        handler = new WeakHandler<>(this);
        // The completion check is posted 150 ms before the sound and confetti, so any reminder
        // dialog is requested first.
        handler.sendEmptyMessageDelayed(completeMessage, 300);
        handler.sendEmptyMessageDelayed(ribbonMessage, 450);
    }

    /**
     * Pending messages are removed so handleMessage cannot run on a destroyed activity, and the
     * sound pool is released and cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != materialDialog) {
            if (materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
            materialDialog = null;
        }
        try {
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Removes the confetti view to drop its particles under memory pressure.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory: ");
        // 删除彩带
        try {
            if (null != rootView) {
                rootView.removeView(konfettiView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while finishing; it reads the first-flow flag with default 0 and broadcasts
     * locally when it is still 0 for the daily type.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // 在这个期间，如果没有显示过tip，Daily才显示tip弹窗
            int state = ActivityLauncher.readOrWriteInt(
                    DailyExerciseDoneActivity.this,
                    "key_first_workout_flow_complete",
                    null,
                    0
            );
            if (state == 0 && isDailyType()) {
                Log.i(TAG, "onPause: 发送首次锻炼完成");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_SHOW_TIP_WORKOUT_COMPLETE"));
            }
        }
    }

    /**
     * Refreshes the reminder text so changes made in ReminderActivity show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshReminderTime();
    }

}
