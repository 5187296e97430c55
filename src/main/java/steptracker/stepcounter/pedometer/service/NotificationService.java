/*
 * Keeps the step counter's status notification in step with counts that arrive as start commands
 * and status broadcasts, and posts the one-off goal, record, achievement, near-goal, daily report,
 * exercise, workout and water notifications. Status broadcasts handled in onReceive update shared
 * counters on ActivityLauncher and queue message 201, whose handler calls updateNotification; that
 * method checks goal, record and achievement events, saves daily totals, then posts or cancels
 * notification id 1. The goal, record, achievement, near-goal and daily report notifications all
 * use id 0x20, so each replaces whichever one was showing. A WeakHandler drives the message loop:
 * 200 retries step-list setup, 300 repeats a status broadcast every minute, 301 buffers log text
 * and 302 sends a debounced one-shot status broadcast. onCreate must run first, because it creates
 * the handler, the notification manager and the receivers that the other methods use.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.signal.LevelIconSet;

import app.broadcast.LocalBroadcaster;

import util.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.CrashReporter;
import bj.LogHelper;
import app.util.LocaleUtils;
import app.util.StepMetrics;
import util.MiuiUtil;
import util.NotificationChannels;
import app.util.ServiceStateHelper;

import app.device.DeviceUtils;

import gi.SettingsChecker;
import gi.StepDataLoader;
import gi.StepListManager;

import config.DebugFlags;

import java.util.Calendar;

import model.DailySummary;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;
import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.activity.EmptyActivity;
import steptracker.stepcounter.pedometer.receiver.PedometerReceiver;

import app.compat.ApiLevelCheck;
import app.config2.DateUtil;
import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

/**
 * 监听步数刷新显示通知栏
 */
public class NotificationService extends Service implements WeakHandler.Callback, WeakActionReceiver.ReceiverCallback {
    /**
     * Last step count and calorie value this service processed; message 201, BROADCAST_CONFIG and
     * toggleCounter read them, and onStartCommand and onReceive compare new values against them to
     * decide whether a refresh is needed.
     */
    int steps;
    double calories;
    /**
     * Set true in onCreate and cleared only by closeNotificationIfStopped just before stopSelf;
     * onDestroy treats a still-true value as an unexpected stop, and onStartCommand ignores
     * commands once it is false.
     */
    boolean running;
    /**
     * Obtained in onCreate and set to null at the end of onDestroy; updateNotification and the
     * show methods call it directly, so they need onCreate to have run first.
     */
    NotificationManager notificationManager = null;
    WeakActionReceiver<NotificationService> statusReceiver = null;
    /**
     * Built lazily on the first posting in updateNotification and reused for every later counter
     * notification.
     */
    PendingIntent mainPendingIntent = null;
    PedometerReceiver pedometerReceiver = null;
    PendingIntent guideClosePendingIntent = null;
    /**
     * elapsedRealtime at the start of each updateNotification call; onStartCommand and onReceive
     * use it for a 500 ms window when deciding whether a repeat update can be skipped.
     */
    long lastUpdateTime = 0;
    WeakHandler<NotificationService> handler = null;
    /**
     * Cached lookup of "step_counter_channel"; it stays null below Android O, so
     * updateNotification returns before posting id 1 on those versions.
     */
    NotificationChannel channel = null;
    /**
     * Becomes true after an alerting near-goal notification in repeat mode, so that a later null
     * steps-to-goal result cancels id 0x20 just once and then clears it.
     */
    private boolean reachedGoal = false;
    /**
     * Log text queued by message 301 and drained by flushLog; its initial capacity matches
     * flushLog's 4096-character size threshold.
     */
    StringBuilder logBuilder = new StringBuilder(4096);
    /**
     * elapsedRealtime of the last flush; because it starts at 0, the first flushLog call writes at
     * once whenever more than 5 seconds have passed since boot.
     */
    long lastFlushTime = 0;
    /** A daily report reminder came before today's data was loaded; it is shown once they are. */
    public static boolean showReminderPending = false;

    /**
     * Starts the service with a plain intent that has no action or extras, so onStartCommand only
     * runs closeNotificationIfStopped and schedules message 302.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    /**
     * Flips the counting state: pausing needs nothing more, while starting also opens MainActivity
     * and refreshes with true, which records goal, record and daily values but returns before
     * reposting notification id 1.
     */
    private void toggleCounter(boolean hasStartCommandInvoked) {
        if (ActivityLauncher.isCounting(this)) {
            ActivityLauncher.pauseCounting(this);
        } else {
            ActivityLauncher.startCounting(this);
            launchMainActivity(null);
            updateNotification(this, steps, calories, true);
        }
    }

    /**
     * Handles ACTION_BROADCAST_UNEXPECTED_CLOSE; counting restarts only when the counter is
     * enabled in settings, so a counter the user switched off stays off.
     */
    private void startSensorListener() {
        Log.d("MyNotificationService", "startSensorListenerService");
        if (ActivityLauncher.isCounterEnabled(this)) {
            ActivityLauncher.startCounting(this);
        }
    }

    /**
     * The order of steps matters: the goal, record, near-goal and achievement checks see the new
     * count before saveStepStatus and the field update, saveDailySteps then reads the new
     * this.steps, and only afterwards is notification id 1 posted or cancelled. Message 201 and
     * toggleCounter pass hasStartCommandInvoked true and stop after saving. BROADCAST_CONFIG
     * passes false, and so does onStartCommand when the counter-quit extra is true or absent;
     * those calls reach the posting code.
     */
    private void updateNotification(Context context, int steps, double calories, boolean hasStartCommandInvoked) {
        lastUpdateTime = SystemClock.elapsedRealtime();

        // A positive result from checkGoalReached triggers the goal notification; the same
        // "_source_notification" tag is passed to the record and achievement checks below.
        if (ActivityLauncher.checkGoalReached(this, steps, "_source_notification") > 0) {
            showGoalReachedNotification(context);
        }

        if (ActivityLauncher.checkNewRecord(this, steps, "_source_notification")) // 是否新纪录
        {
            logEvent("reach new record at " + steps);
            showNewRecordNotification(context);
        }

        // Steps left to the goal; a null, zero, positive or negative result each leads to a
        // different branch below.
        Integer goal = ActivityLauncher.getStepsToGoal(this, steps, 0);

        // Repeat mode: a positive count posts an alerting notice and sets reachedGoal; a negative
        // one posts a silent notice with its absolute value, e.g. -300 shows 300 on the notify
        // channel; zero cancels id 0x20; null cancels only after an alerting notice was shown.
        // Cancelling id 0x20 also removes a goal, record or achievement notification showing under
        // it. Outside repeat mode, only a positive count posts, and it always alerts.
        if (SettingsChecker.isNearGoalRepeatMode(this)) {
            if (goal != null) {
                if (goal.intValue() > 0) {
                    reachedGoal = true;
                    showNearGoalNotification(goal, 1); // 距离目标还有多少步 - 播放声音、震动
                } else if (goal.intValue() < 0) {
                    showNearGoalNotification(-goal.intValue(), 0);
                } else {
                    showNearGoalNotification(0, -1);   // 关闭通知
                }
            } else {
                if (reachedGoal) {
                    reachedGoal = false;
                    showNearGoalNotification(0, -1);  // 关闭通知
                }
            }
        } else if (goal != null && goal > 0) {
            showNearGoalNotification(goal, 1);
        }

        // Every icon set whose isAvailableStrict check passes posts its own notification at its
        // levelCount; all of them use id 0x20, so each replaces the one before.
        if (SettingsChecker.isAchievementEnabled(this)) {
            for (LevelIconSet achievement : LevelIconSet.getIconSets(this)) {
                if (achievement.isAvailableStrict("_source_notification")) {
                    logEvent("reach new achievement " + achievement.getKeyPrefix());
                    showAchievementNotification(achievement, achievement.levelCount);
                }
            }
        }

        ActivityLauncher.saveStepStatus(this, steps, calories);

        if (ActivityLauncher.consumeSettingsChanged(this)) {
            LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        }

        this.steps = steps;
        this.calories = calories;

        saveDailySteps();

        // With the counter notification turned off, every update cancels id 1; the saves above
        // have already run, so totals keep being recorded.
        if (!ActivityLauncher.isCounterNotificationEnabled(this)) {
            cancelNotification();
            return;
        }

        // Refresh-only callers stop here and leave the posted counter notification as it is.
        if (hasStartCommandInvoked) {
            return;
        }

        // FLAG_IMMUTABLE only exists from API 23 (M), so on older versions the PendingIntent is
        // built again through legacyRequestCode with no flags and that second one is kept.
        if (mainPendingIntent == null) {
            mainPendingIntent = PendingIntent.getActivity(this, 0, getLauncherIntent(), PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mainPendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(0), getLauncherIntent(), 0);
            }
        }

        // The close action is a broadcast limited to this package; statusReceiver routes it to
        // showNotification, which opens MainActivity with ACTION_SHOW_NOTIFICATION.
        if (guideClosePendingIntent == null) {
            guideClosePendingIntent = PendingIntent.getBroadcast(this, 2, new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION").setPackage("pedometer.steptracker.calorieburner.stepcounter"), PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                guideClosePendingIntent = PendingIntent.getBroadcast(this, ActivityLauncher.legacyRequestCode(2), new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION").setPackage("pedometer.steptracker.calorieburner.stepcounter"), 0);
            }
        }

        // On O and later, an existing channel is looked up first so any settings already on it are
        // kept. A new low-importance channel is created only when none exists and
        // isCounterChannelSkipped is false; otherwise channel stays null and nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = NotificationManagerCompat.from(this).getNotificationChannel("step_counter_channel");
            }
            if (channel == null && !ActivityLauncher.isCounterChannelSkipped(context)) {
                channel = new NotificationChannel("step_counter_channel", getString(R.string.step_counter_channel), NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (channel == null) {
            return;
        }

        Notification notification = null;
        // The layout comes from CounterService.buildCounterNotification with the current goal; a
        // null result posts nothing. Id 1 is the same id that cancelNotification removes.
        notification = CounterService.buildCounterNotification(this, "step_counter_channel", steps, ActivityLauncher.getGoal(this), calories, mainPendingIntent, guideClosePendingIntent);
        if (notification != null) {
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Stops the service when the counter is disabled and returns true. running is cleared first,
     * so onDestroy skips the unexpected-close broadcast and onStartCommand ignores later commands.
     * It is called on plain starts and on ACTION_BROADCAST_CHECK_CLOSE_NOTIFY.
     */
    private boolean closeNotificationIfStopped() {
        if (!ActivityLauncher.isCounterEnabled(this)) {
            running = false;
            stopSelf();
            return true;
        }

        return false;
    }

    // 每 5 分钟最多存储一次今日/昨日步数
    private void saveDailySteps() {
        // Time is counted in whole seconds of elapsedRealtime. That clock restarts at boot, so a
        // current value below the stored stamp also forces a save.
        int now = (int) (SystemClock.elapsedRealtime() / 1000L);
        int OLD_KEY_DAY_STEP_TS = ActivityLauncher.intPref(this, "key_day_step_ts", null, 0);
        // Example: with a stamp of 1000, a call at 1200 is skipped, while a call at 1301 goes
        // ahead because 1301 > 1000 + 300.
        if (now < OLD_KEY_DAY_STEP_TS || now > OLD_KEY_DAY_STEP_TS + 5 * 60) {
            int KEY_TODAY_DATE_ = (int) DateUtil.today();

            int KEY_TODAY_DATE = ActivityLauncher.intPref(this, "key_today_date", null, 0);
            int KEY_TODAY_STEP = ActivityLauncher.intPref(this, "key_today_step", null, 0);
            int KEY_YESTERDAY_DATE = ActivityLauncher.intPref(this, "key_yesterday_date", null, 0);

            boolean updated = false;

            // The day rolls over only when the current day value is above the stored today value
            // and that one is above the stored yesterday value. Example: yesterday D-1, today D
            // with 8000 steps, current day D+1 gives yesterday D with 8000. On a fresh install all
            // stored values are 0, so 0 > 0 fails and nothing is shifted.
            if (KEY_TODAY_DATE_ > KEY_TODAY_DATE && KEY_TODAY_DATE > KEY_YESTERDAY_DATE) {
                ActivityLauncher.intPref(this, "key_yesterday_date", KEY_TODAY_DATE, 0);
                ActivityLauncher.intPref(this, "key_yesterday_step", KEY_TODAY_STEP, 0);
                KEY_TODAY_STEP = 0;
                KEY_TODAY_DATE = 0;
                updated = true;
            }

            // After a shift the local date is 0, so the mismatch forces today's count to be
            // written even when it is zero. Otherwise a write happens only when the count grew, so
            // a lower count on the same day never overwrites a higher one.
            if (steps > KEY_TODAY_STEP || KEY_TODAY_DATE_ != KEY_TODAY_DATE) {
                // 存储当前最新值.
                ActivityLauncher.intPref(this, "key_today_date", KEY_TODAY_DATE_, 0);
                ActivityLauncher.intPref(this, "key_today_step", steps, 0);
                updated = true;
            }

            // The stamp is stored only when something was written, so with nothing new the
            // five-minute check passes again on the next call.
            if (updated) {
                ActivityLauncher.intPref(this, "key_day_step_ts", now, 0);
            }
        }
    }

    /**
     * Writes the buffer through LogHelper when forced, when it exceeds 4096 characters, or when
     * more than 5 seconds have passed since the last flush; an empty buffer writes nothing.
     * Otherwise it ends the buffer with a newline and queues one delayed message 301 that calls
     * back here. Example: last flush at 10000 ms and a call at 12000 with 300 characters keeps
     * them and queues 301 for about 17000; by then 15000 < 17000, so that call flushes. Callers
     * are handleMessage and onDestroy.
     */
    private synchronized void flushLog(boolean immediately, StringBuilder builder) {
        long now = SystemClock.elapsedRealtime();
        int length = builder.length();
        if (immediately || length > 4096 || lastFlushTime + 5000L < now) {
            lastFlushTime = now;
            if (length > 0) {
                LogHelper.getInstance().write(this, builder.toString());
            }
            builder.setLength(0);
        } else if (length > 0) {
            // The newline makes the next appended entry start on its own line.
            char lastChar = builder.charAt(length - 1);
            if (lastChar != '\n') {
                builder.append('\n');
            }

            // 301: flush log
            if (!handler.hasMessages(301)) {
                handler.sendEmptyMessageDelayed(301, 5000L);
            }
        }
    }

    /**
     * A launcher intent plus two reminder extras; below M it is built a second time, so the
     * replacement PendingIntent gets a fresh copy.
     */
    private static Intent buildDailyExerciseIntent(Context context) {
        Intent intent = buildEmptyLauncherIntent(context);
        intent.putExtra("key_from_reminder_daily_exercise", true);
        intent.putExtra("KEY_IS_FROM_NOTIFICATION", true);

        return intent;
    }

    /**
     * Logs an analytics event each time it is called. The two labels passed by the goal and record
     * notifications add bundle_key_click_goal; any other or null label leaves it out. Unlike
     * buildLauncherIntent, the intent has no package set.
     */
    public static Intent buildClickIntent(Context context, String label) {
        AnalyticsTracker.logEvent(context, "点击", "通知服务", label, null);

        Intent intent = new Intent(context, EmptyActivity.class);
        if (label != null) {
            if ("点击达标".equals(label) || "点击新纪录".equals(label)) {
                intent.putExtra("bundle_key_click_goal", true);
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);

        return intent;
    }

    private Intent getIntentForNotification() {
        return getLauncherIntent();
    }

    /**
     * Static, so the static showDailyExerciseNotification can build the same launcher intent as
     * buildLauncherIntent without a service instance.
     */
    private static Intent buildEmptyLauncherIntent(Context context) {
        Intent intent = new Intent(context, EmptyActivity.class).setPackage("pedometer.steptracker.calorieburner.stepcounter");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    private Intent getLauncherIntent() {
        return buildLauncherIntent(this);
    }

    /**
     * A null context falls back to the service. NEW_TASK with CLEAR_TOP, plus MAIN and LAUNCHER,
     * means a tap brings an already-running EmptyActivity forward and finishes the activities
     * above it, instead of stacking a new copy.
     */
    private Intent buildLauncherIntent(Context context) {
        if (context == null) {
            context = this;
        }
        Intent intent = new Intent(context, EmptyActivity.class).setPackage("pedometer.steptracker.calorieburner.stepcounter");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    /**
     * Handles the guide-close broadcast from the counter notification by opening MainActivity with
     * ACTION_SHOW_NOTIFICATION.
     */
    private void showNotification() {
        launchMainActivity("ACTION_SHOW_NOTIFICATION");
    }

    private void refreshLanguage() {
        LocaleUtils.wrap(this);
    }

    /**
     * Removes only counter notification id 1; the null check covers the time before onCreate and
     * after onDestroy, when the manager is null.
     */
    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    private void showAchievementNotification(LevelIconSet achievement, int value) {
        // The reason extra combines the set's key prefix with bit 0x400, e.g. prefix 3 gives 0x403
        // (1027). FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new
        // extras.
        int achievementType = achievement.getKeyPrefix();
        Intent notificationIntent = buildLauncherIntent(this);
        notificationIntent.putExtra("bundle_key_reason", achievementType | 0x400);

        int requestCode = 0x20;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(requestCode), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Both views get the same text and icons; a big view exists only when
        // DeviceUtils.isBigViewSupported or MiuiUtil.isMiui12 returns true, and isMiui12 also
        // selects the small layout.
        final int smallIconId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_v21 : R.drawable.ic_notification;
        final boolean isMIUI = MiuiUtil.isMiui12(this);
        final boolean support_big_view = DeviceUtils.isBigViewSupported() || isMIUI;
        final int layoutId = isMIUI ? R.layout.notification_get_achievement_miui12 : R.layout.notification_get_achievement;
        RemoteViews remoteBigViews = null;
        if (support_big_view) {
            remoteBigViews = new RemoteViews(getPackageName(), R.layout.notification_get_achievement_big);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);
        CharSequence name = achievement.getLabel(this, value);
        remoteViews.setTextViewText(R.id.tv_content, name);
        if (remoteBigViews != null) {
            remoteBigViews.setTextViewText(R.id.tv_content, name);
        }

        CharSequence time = getString(R.string.new_badge);
        remoteViews.setTextViewText(R.id.tv_time, time);
        if (remoteBigViews != null) {
            remoteBigViews.setTextViewText(R.id.tv_time, time);
        }

        // Only the small view's icon result decides: false aborts before anything is posted, even
        // though the views are already filled.
        boolean res = achievement.updateRemoteIcons(this, remoteViews, R.id.iv_bg, R.id.iv_fg, value, false);
        if (remoteBigViews != null) {
            achievement.updateRemoteIcons(this, remoteBigViews, R.id.iv_bg, R.id.iv_fg, value, false);
        }
        if (!res) {
            return;
        }

        // ensureSilentChannel's result is stored back in the shared static field and passed in
        // again on the next call; the other ensure calls in this class use the same pattern.
        NotificationChannels.silentChannel = NotificationChannels.ensureSilentChannel(this, NotificationChannels.silentChannel, "step_alarm_silent_channel", NotificationChannels.alarmVibration);
        // Priority 2 is NotificationCompat.PRIORITY_MAX, which applies below Android O; from O on,
        // the channel's importance decides instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step_alarm_silent_channel")
                .setSmallIcon(smallIconId)
                .setCustomContentView(remoteViews)
                .setContentTitle(getString(R.string.new_achievement))
                .setAutoCancel(true)
                .setPriority(2)
                .setVibrate(NotificationChannels.alarmVibration)
                .setContentIntent(pendingIntent);

        // DecoratedCustomViewStyle wraps the custom views in the system header and actions; it is
        // set only when a big view was built.
        if (remoteBigViews != null) {
            builder = builder.setCustomBigContentView(remoteBigViews);
            builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        notificationManager.notify(0x20, builder.build());

        AnalyticsTracker.logEvent(this, "点击", "通知服务", "显示成就" + achievementType + "," + achievement.levelCount, null);
    }

    /**
     * Runs on the ACTION_BROADCAST_SHOW_EXCEISE_COMPLETE start command. Unlike the other methods,
     * it always uses legacyRequestCode and ActivityLauncher.pendingIntentFlags, on every API
     * level. It posts under its own id 0x06, so it never replaces the id 0x20 alerts.
     */
    private void showWorkoutCompleteNotification() {
        final int smallIconId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_v21 : R.drawable.ic_notification;
        Intent notificationIntent = getIntentForNotification();
        notificationIntent.putExtra("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_BRING_UP_WORKOUT", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(10), notificationIntent, ActivityLauncher.pendingIntentFlags(0));

        NotificationChannels.alarmChannel = NotificationChannels.ensureAlarmChannel(this, NotificationChannels.alarmChannel, "step_alarm_channel", NotificationChannels.alarmVibration);

        boolean isMIUI = MiuiUtil.isMiui12(this);
        final boolean support_big_view = DeviceUtils.isBigViewSupported() || isMIUI;
        final int layoutId = isMIUI ? R.layout.widget_notification_done_miui12 : R.layout.widget_notification_done;
        RemoteViews remoteBigViews = null;
        if (support_big_view) {
            remoteBigViews = new RemoteViews(getPackageName(), R.layout.widget_notification_done_big);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_title, getString(R.string.workout_complete));
        remoteViews.setTextViewText(R.id.tv_description, getString(R.string.view_details));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step_alarm_channel")
                .setSmallIcon(smallIconId)
                .setContentTitle(getResources().getString(R.string.workout_complete))
                .setCustomContentView(remoteViews)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(NotificationChannels.alarmVibration)
                .setAutoCancel(true)
                .setPriority(2)
                .setContentIntent(pendingIntent);

        if (remoteBigViews != null) {
            remoteBigViews.setTextViewText(R.id.tv_title, getString(R.string.workout_complete));
            remoteBigViews.setTextViewText(R.id.tv_description, getString(R.string.view_details));

            builder = builder.setCustomBigContentView(remoteBigViews);
            builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        notificationManager.notify(0x06, builder.build());

        AnalyticsTracker.logEvent(this, "点击", "通知服务", "显示次日拉活", null);
    }

    // playTone > 0: 播放声音、震动; 0: 静默通知; < 0: 取消通知
    private void showNearGoalNotification(int diff, int playTone) {
        // This switch also blocks cancelling: when near-goal notices are off, a playTone < 0 call
        // leaves id 0x20 untouched.
        boolean enableNearGoalNotice = ActivityLauncher.isNearGoalEnabled(this);
        if (!enableNearGoalNotice) {
            return;
        }

        if (playTone < 0) {
            // cancel it
            notificationManager.cancel(0x20);
            return;
        }

        Intent notificationIntent = getLauncherIntent();
        notificationIntent.putExtra("bundle_key_reason", 256);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0x20, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(0x20), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int smallIconId = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }

        CharSequence bigText = null;
        CharSequence smallText = null;
        CharSequence time = null;
        // The time is formatted with DateUtil.getTimeFormat when the notice is posted and shown in
        // tv_time.
        time = DateUtil.getTimeFormat(this).format(Calendar.getInstance().getTime());
        String label = String.valueOf(diff);
        // diff selects the plural form, and label is the same number as plain digits, so the
        // search below can find it in the text.
        smallText = getResources().getQuantityString(R.plurals.p_steps_to_reach_goal, diff, label);
        bigText = smallText;

        {
            // 步数部分使用粗体
            int start = ((String) bigText).indexOf(label);
            // If the formatted text does not contain the plain digits, indexOf returns -1 and the
            // text stays unstyled. Example: for diff 500, start is where "500" appears and the
            // bold span covers 3 characters.
            if (start >= 0) {
                final int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
                SpannableString name = new SpannableString(bigText);
                // A size of -1 and null colours keep the text's size and colour; only the font
                // family and the bold style change.
                TextAppearanceSpan tas = new TextAppearanceSpan(getString(R.string.roboto_regular), Typeface.BOLD, -1,
                        null, null);

                name.setSpan(tas, start, start + label.length(), flag);
                bigText = name;
            }
        }

        boolean isMIUI = MiuiUtil.isMiui12(this);
        boolean support_big_view = DeviceUtils.isBigViewSupported() || isMIUI;

        final int layoutId = isMIUI ? R.layout.notification_nearly_goal_miui12 : R.layout.notification_nearly_goal;
        RemoteViews remoteBigViews = null;
        if (support_big_view) {
            remoteBigViews = new RemoteViews(getPackageName(), R.layout.notification_nearly_goal_big);
        }

        RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_time, time);

        remoteViews.setTextViewText(R.id.tv_content, bigText);
        if (remoteBigViews != null) {
            remoteBigViews.setTextViewText(R.id.tv_time, time);
            remoteBigViews.setTextViewText(R.id.tv_content, bigText);
        }

        String channelId = "step_alarm_channel";
        // Alerting calls use the alarm channel with sound and vibration. Silent calls use
        // the notify channel.
        if (playTone > 0) {
            NotificationChannels.alarmChannel = NotificationChannels.ensureAlarmChannel(this, NotificationChannels.alarmChannel, "step_alarm_channel", NotificationChannels.alarmVibration);
        } else {
            NotificationChannels.notifyChannel = NotificationChannels.ensureNotifyChannel(this, NotificationChannels.notifyChannel, "step_notify_channel");
            channelId = "step_notify_channel";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIconId)
                .setCustomContentView(remoteViews)
                .setContentTitle(bigText)
                .setAutoCancel(true)
                .setPriority(2)
                .setContentIntent(pendingIntent);

        // Sound and vibration are also set on the builder so alerting calls behave the same below
        // Android O, where channel settings do not apply.
        if (playTone > 0) {
            builder = builder.setDefaults(Notification.DEFAULT_SOUND).setVibrate(NotificationChannels.alarmVibration);
        }

        if (remoteBigViews != null) {
            builder = builder.setCustomBigContentView(remoteBigViews);
            builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        Notification notification = builder.build();

        // Id 0x20 replaces any goal, record, achievement or daily report notification that is
        // showing.
        notificationManager.notify(0x20, notification);
        AnalyticsTracker.logEvent(this, "点击", "通知服务", "显示即将达标", null);
    }

    /**
     * 新纪录通知
     */
    private void showNewRecordNotification(Context context) {
        // The local broadcast goes out first so open screens learn of the record, then the
        // notification uses reason 1280 and id 0x20. Cancelling before notify removes the old
        // entry instead of updating it in place.
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NEW_RECORD"));

        Intent intent = buildClickIntent(context, "点击新纪录");
        intent.putExtra("bundle_key_reason", 1280);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0x04, intent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(0x04), intent, 0);
        }

        NotificationChannels.notifyChannel = NotificationChannels.ensureNotifyChannel(this, NotificationChannels.notifyChannel, "step_notify_channel");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step_notify_channel")
                .setSmallIcon(R.drawable.notification_new_record)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_new_record))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notificationManager.cancel(0x20);
        notificationManager.notify(0x20, notification);
        AnalyticsTracker.logEvent(this, "点击", "通知服务", "显示新纪录", null);
    }

    /**
     * 达标通知
     */
    private void showGoalReachedNotification(Context context) {
        // Runs once. It sends the package-limited goal broadcast, builds a click intent marked
        // with bundle_key_click_goal, and posts on the record channel with recordVibration under
        // id 0x20, after cancelling what was there.
        do {
            Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED");
            intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
            LocalBroadcaster.getInstance(this).sendBroadcast(intent);

            intent = buildClickIntent(context, "点击达标");
            intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0x03, intent, PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(0x03), intent, 0);
            }

            NotificationChannels.recordChannel = NotificationChannels.ensureRecordChannel(this, NotificationChannels.recordChannel, "step_record_channel", NotificationChannels.recordVibration);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step_record_channel")
                    .setSmallIcon(R.drawable.notification_star)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_goal_reached))
                    .setAutoCancel(true)
                    .setVibrate(NotificationChannels.recordVibration)
                    .setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notificationManager.cancel(0x20);
            notificationManager.notify(0x20, notification);
            AnalyticsTracker.logEvent(this, "点击", "通知服务", "显示达标", null);

        } while (false);
    }

    /**
     * Shows the exercise reminder only when the daily switch is on, the interval is non-zero,
     * today is an enabled day for that interval, a reminder time is stored and minutesDiff from
     * the stored completion time to now is at least 60.
     */
    private void checkDailyExerciseReminder() {
        Log.i("MyNotificationService", "showReminderDailyExerciseNotification: ");
        boolean reminderDailySwitch = ActivityLauncher.getBooleanPref(this, "key_reminder_daily_switch", false);
        if (!reminderDailySwitch) {
            return;
        }

        // The interval defaults to 127 when unset; 0 ends the check here, as in the daily report
        // path.
        long reminderDailyInterval = ActivityLauncher.getLongPref(this, "key_reminder_daily_interval", 127);

        if (reminderDailyInterval == 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();

        if (!ActivityLauncher.isDayEnabled(this, calendar.get(Calendar.DAY_OF_WEEK), reminderDailyInterval)) {
            return;
        }
        long reminderDailyTime = ActivityLauncher.getLongPref(this, "key_reminder_daily_time", -1);
        long completeTime = ActivityLauncher.getLongPref(this, "key_daily_complete_time", -1);

        long current = Calendar.getInstance().getTimeInMillis();

        Log.i("MyNotificationService", "时间: " + reminderDailyTime + " - " + completeTime + " - " + ServiceStateHelper.minutesDiff(completeTime, current));

        if (reminderDailyTime != -1 && ServiceStateHelper.minutesDiff(completeTime, current) >= 60) {
            showDailyExerciseNotification(this);
            Log.i("MyNotificationService", "showReminderDailyExerciseNotification: 显示daily通知");

            AnalyticsTracker.logEvent(NotificationService.this, "点击", "通知服务", "显示Daily-exercise提醒", null);
        }
    }

    /**
     * Daily Exercise
     */
    public static void showDailyExerciseNotification(Context context) {
        // Static, so it takes its NotificationManager from the application context rather than the
        // service field. It posts under its own id 0x09, so it never replaces the id 0x20 alerts.
        do {
            Intent intent = buildDailyExerciseIntent(context);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0x09, intent, PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, ActivityLauncher.legacyRequestCode(0x09), buildDailyExerciseIntent(context), 0);
            }

            int smallIconId = R.drawable.ic_notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                smallIconId = R.drawable.ic_notification_v21;
            }

            boolean isMIUI = MiuiUtil.isMiui12(context);
            boolean support_big_view = DeviceUtils.isBigViewSupported() || isMIUI;

            final int layoutId = isMIUI ? R.layout.notification_daily_exercise_reminder_miui12 : R.layout.notification_daily_exercise_reminder;

            RemoteViews remoteBigViews = null;
            if (support_big_view) {
                remoteBigViews = new RemoteViews(context.getPackageName(), R.layout.notification_daily_exercise_reminder_big);
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            String title = context.getString(R.string.it_is_exercise_time);
            String desc = context.getString(R.string.start_with_energy, "");
            // A coach gender of 0 selects the female image; any other value selects the male
            // image, in both views.
            int coachGender = ActivityLauncher.getCoachGender(context);

            if (coachGender == 0) {
                remoteViews.setImageViewResource(R.id.iv_coach, R.drawable.img_coach_female);

            } else {
                remoteViews.setImageViewResource(R.id.iv_coach, R.drawable.img_coach_male);
            }

            remoteViews.setTextViewText(R.id.tv_title, title);
            remoteViews.setTextViewText(R.id.tv_desc, desc);

            if (remoteBigViews != null) {
                if (coachGender == 0) {
                    remoteBigViews.setImageViewResource(R.id.iv_coach, R.drawable.img_coach_female);

                } else {
                    remoteBigViews.setImageViewResource(R.id.iv_coach, R.drawable.img_coach_male);
                }
                remoteBigViews.setTextViewText(R.id.tv_title, title);
                remoteBigViews.setTextViewText(R.id.tv_desc, desc);
            }
            NotificationChannels.alarmChannel = NotificationChannels.ensureAlarmChannel(context, NotificationChannels.alarmChannel, "step_alarm_channel", NotificationChannels.alarmVibration);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "step_alarm_channel")
                    .setSmallIcon(smallIconId)
                    .setCustomContentView(remoteViews)
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setPriority(0)
                    .setVibrate(NotificationChannels.alarmVibration)
                    .setContentIntent(pendingIntent);

            if (remoteBigViews != null) {
                builder = builder.setCustomBigContentView(remoteBigViews);
                builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }

            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(0x09, builder.build());
            }
        } while (false);
    }

    private void showDailyReportNotification() {
        boolean switchOn;

        // The master switch defaults to on and is checked even when the debug flag is set.
        switchOn = ActivityLauncher.getBooleanPref(this, "key_reminder_switch", true);
        if (!switchOn) {
            return;
        }

        // When debug mode forces a report, the day, once-per-day and zero-step checks are all
        // skipped.
        if (DebugFlags.enabled && DebugAddStepActivity.forcedReport) {
            // skip some pre-checks
        } else {

            long interval = ActivityLauncher.getLongPref(this, "key_reminder_day", 127);
            if (interval == 0)
                // 设置一周7天都没有选中的情况.
            {
                return;
            }

            Calendar calendar = Calendar.getInstance();
            if (!ActivityLauncher.isDayEnabled(this, calendar.get(Calendar.DAY_OF_WEEK), interval)) {
                return;
            }

            // 今天已经显示过则不再显示
            long last = ActivityLauncher.getLongPref(this, "key_last_show_daily_report_time", 0);
            {
                if (DateUtil.isSameDay(last, System.currentTimeMillis())) {
                    return;
                }
            }

            // The zero-step check uses getYesterdaySteps, while the text below comes from the
            // summary stored by StepDataLoader.
            int steps = ActivityLauncher.getYesterdaySteps(this);
            Log.d("每日报告通知栏", "yesterday Steps: " + steps);

            if (steps == 0 && SettingsChecker.skipEmptyDailyReport(this)) {
                DeviceUtils.log("每日报告通知栏", "昨日步数0，且ab到(AB前一天步数0,次日不出dailyReport弹窗)");
                return;
            }
        }

        // Request code 0x08 with buildReminderIntent, which adds key_from_reminder so the launched
        // screen can tell a reminder tap apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0x08, buildReminderIntent(), PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(0x08), buildReminderIntent(), 0);
        }

        int smallIconId = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }

        SpannableString span = null;
        // Yesterday is found by moving a calendar back one day and building a key with
        // DateUtil.keyFromCalendar; a missing summary is shown as 0 steps.
        Calendar calendarLoop = Calendar.getInstance();
        calendarLoop.add(Calendar.DAY_OF_YEAR, -1);
        DailySummary report = StepDataLoader.loadDailySummary(this, DateUtil.keyFromCalendar(calendarLoop));
        String text = ActivityLauncher.formatSteps(this, report == null ? 0 : report.getSteps());
        do {
            String label = getString(R.string.yesterday_steps).concat(" ").concat(text);
            span = new SpannableString(label);
        } while (false);

        boolean isMIUI = MiuiUtil.isMiui12(this);
        boolean support_big_view = DeviceUtils.isBigViewSupported() || isMIUI;

        final int layoutId = isMIUI ? R.layout.notification_report_layout_miui12 : R.layout.notification_report_layout;

        RemoteViews remoteBigViews = null;
        if (support_big_view) {
            remoteBigViews = new RemoteViews(getPackageName(), R.layout.notification_report_layout_big);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);

        CharSequence title = getString(R.string.check_report);
        remoteViews.setTextViewText(R.id.report_noti_title_tv, title);
        remoteViews.setTextViewText(R.id.report_noti_content_tv, span);
        if (remoteBigViews != null) {
            remoteBigViews.setTextViewText(R.id.report_noti_title_tv, title);
            remoteBigViews.setTextViewText(R.id.report_noti_content_tv, span);
        }

        NotificationChannels.alarmChannel = NotificationChannels.ensureAlarmChannel(this, NotificationChannels.alarmChannel, "step_alarm_channel", NotificationChannels.alarmVibration);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step_alarm_channel")
                .setSmallIcon(smallIconId)
                .setCustomContentView(remoteViews)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(2)
                .setVibrate(NotificationChannels.alarmVibration)
                .setContentIntent(pendingIntent);

        if (remoteBigViews != null) {
            builder = builder.setCustomBigContentView(remoteBigViews);
            builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        // Posted under id 0x20, so it replaces any near-goal, goal, record or achievement
        // notification that is showing.
        notificationManager.notify(0x20, builder.build());

        AnalyticsTracker.logEvent(NotificationService.this, "点击", "通知服务", "显示提醒", null);
    }

    // fromSchedule: 定时提醒; false 表示稍后提醒
    private void showWaterReminder(boolean fromSchedule) {
        // Both the water feature and the water reminder switch must be on.
        if (!ActivityLauncher.isWaterEnabled(this, null) || !ActivityLauncher.getBooleanPref(this, "key_reminder_water_switch", false)) {
            return;
        }

        // A negative value from computeNextWaterDelay means no reminder. Scheduled deliveries also
        // need a value of at most 5, e.g. 3 shows and 20 is skipped, while a snooze shows for any
        // non-negative value.
        int lastWaterTime = ServiceStateHelper.computeNextWaterDelay(this, true);
        Log.e("TEST-Reminder", "last water time " + lastWaterTime);
        if (lastWaterTime < 0) {
            return;
        }
        if (fromSchedule && lastWaterTime > 5) {
            return;
        }

        // 今日已达到喝水目标则不提醒
        long waterDay = ActivityLauncher.getWaterDay(this, null);
        // The day's target comes from the water goal, and intake is summed from the stored records
        // for the same day; intake at or above the target means no reminder.
        float target = ActivityLauncher.getWaterTarget(this, ActivityLauncher.getWaterGoal(this, null), waterDay);
        if (ActivityLauncher.getWaterIntake(this, ActivityLauncher.getWaterRecords(this, null), waterDay, null) >= target) {
            return;
        }

        int smallIconId = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }

        // The tap intent carries reason 513 and the drink copy carries 514; the snooze action is a
        // package-limited broadcast.
        Intent notificationIntent = getLauncherIntent();
        notificationIntent.putExtra("bundle_key_reason", 513);
        Intent drinkIntent = new Intent(notificationIntent);
        drinkIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        drinkIntent.putExtra("bundle_key_reason", 514);
        Intent snoozeIntent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
        snoozeIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter");

        // Distinct request codes 10, 11 and 12 keep three separate PendingIntents. Intents that
        // differ only in extras count as equal, so with a shared code FLAG_UPDATE_CURRENT would
        // make the tap and drink intents share the same extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent drinkPendingIntent = PendingIntent.getActivity(this, 11, drinkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, 12, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(10), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            drinkPendingIntent = PendingIntent.getActivity(this, ActivityLauncher.legacyRequestCode(11), drinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            snoozePendingIntent = PendingIntent.getBroadcast(this, ActivityLauncher.legacyRequestCode(12), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        boolean isMIUI = MiuiUtil.isMiui12(this);
        boolean support_big_view = DeviceUtils.isBigViewSupported() || isMIUI;

        int layoutId = R.layout.notification_water_small_layout;
        int bigLayoutId = R.layout.notification_water_layout_big;
        if (isMIUI) {
            layoutId = R.layout.notification_water_small_layout_miui12;
            bigLayoutId = R.layout.notification_water_layout_miui12_big;
        }
        // Unlike the other reminders, the big view is always built and attached here; the drink
        // and snooze buttons exist only in it, and only the decorated style depends on big-view
        // support.
        RemoteViews remoteViews = new RemoteViews("pedometer.steptracker.calorieburner.stepcounter", layoutId);
        RemoteViews remoteBigViews = new RemoteViews("pedometer.steptracker.calorieburner.stepcounter", bigLayoutId);

        String time = DateUtil.getTimeFormat(this).format(Calendar.getInstance().getTime());
        String title = getString(R.string.app_name);
        String content = getString(R.string.time_to_drink_water);
        String snooze = getString(R.string.snooze);
        String drink = getString(R.string.drink);
        remoteViews.setTextViewText(R.id.tv_time, time);
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_content, content);
        remoteBigViews.setTextViewText(R.id.tv_time, time);
        remoteBigViews.setTextViewText(R.id.tv_title, title);
        remoteBigViews.setTextViewText(R.id.tv_content, content);
        remoteBigViews.setTextViewText(R.id.tv_action_drink, drink);
        remoteBigViews.setTextViewText(R.id.tv_action_snooze, snooze);
        remoteBigViews.setOnClickPendingIntent(R.id.tv_action_drink, drinkPendingIntent);
        remoteBigViews.setOnClickPendingIntent(R.id.tv_action_snooze, snoozePendingIntent);

        NotificationChannels.alarmChannel = NotificationChannels.ensureAlarmChannel(this, NotificationChannels.alarmChannel, "step_alarm_channel", NotificationChannels.alarmVibration);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "step_alarm_channel")
                .setSmallIcon(smallIconId)
                .setCustomContentView(remoteViews)
                .setContentTitle(getResources().getString(R.string.time_to_drink_water))
                .setCustomBigContentView(remoteBigViews)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(2)
                .setVibrate(NotificationChannels.alarmVibration)
                .setContentIntent(pendingIntent);

        if (support_big_view) {
            builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        // Id 8 is separate from 0x20, so a water reminder does not replace goal or near-goal
        // notifications.
        notificationManager.notify(8, builder.build());

        AnalyticsTracker.logEvent(this, "点击", "通知服务", "显示喝水提醒", null);
    }

    /**
     * The launcher intent with key_from_reminder, the same extra onReminderClicked sets.
     */
    public Intent buildReminderIntent() {
        Intent notificationIntent = getLauncherIntent();
        notificationIntent.putExtra("key_from_reminder", true);
        return notificationIntent;
    }

    /**
     * Started-only service: binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pushes the new configuration into the service's resources, so strings read afterwards
        // follow it.
        super.onConfigurationChanged(newConfig);
        Resources resources = getResources();
        resources.updateConfiguration(newConfig, null);
    }

    @Override
    public void onCreate() {

        // Paired with setServiceState(false, false) at the end of onDestroy.
        AnalyticsTracker.setServiceState(false, true);
        CrashReporter.getInstance().log(this, "NotificationService onCreate");
        super.onCreate();

        // The handler must exist before anything posts messages, including the logEvent call at
        // the end of this method.
        handler = new WeakHandler<>(this);

        Log.d("MyNotificationService", "onCreate");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The status receiver is registered as not exported, so only broadcasts from this app
        // reach onReceive; every action listed here is dispatched there.
        statusReceiver = new WeakActionReceiver<NotificationService>(this);
        IntentFilter filter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_START_PAUSE");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UNEXPECTED_CLOSE");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_LANGUAGE_CHANGED");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CLICK_REMINDER");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_EXCEISE_COMPLETE");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS");
        filter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_NEW_RECORD");
        ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // PedometerReceiver is registered at runtime only on Android O and later, and kept in a
        // field so onDestroy can unregister it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pedometerReceiver = new PedometerReceiver();
            IntentFilter pedometerFilter = new IntentFilter();
            pedometerFilter.addAction(Intent.ACTION_USER_PRESENT);

            pedometerFilter.addAction(Intent.ACTION_BATTERY_LOW);
            pedometerFilter.addAction(Intent.ACTION_BATTERY_OKAY);

            pedometerFilter.addAction(Intent.ACTION_SCREEN_ON);
            pedometerFilter.addAction(Intent.ACTION_SCREEN_OFF);

            pedometerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            pedometerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            registerReceiver(pedometerReceiver, pedometerFilter);
        }

        // running is set before message 300 starts the minute-long status broadcast loop, which
        // only onDestroy stops.
        running = true;
        // 300: 周期性发送通知状态广播
        handler.sendEmptyMessage(300);

        logEvent("NotificationService onCreate");
    }

    @Override
    public void onDestroy() {

        // Handler messages are removed first, so no queued refresh, retry, log or status broadcast
        // runs during or after teardown; the log is then flushed immediately.
        CrashReporter.getInstance().log(this, "NotificationService onDestroy");
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);

        CounterService.appendLog(logBuilder, "NotificationService onDestroy");
        flushLog(true, logBuilder);
        Log.d("MyNotificationService", "onDestroy");

        // Each receiver is unregistered and its field set to null, so a repeated call skips it.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }

        if (pedometerReceiver != null) {
            unregisterReceiver(pedometerReceiver);
            pedometerReceiver = null;
        }

        // The counter notification is cancelled before the manager reference is dropped.
        cancelNotification();
        notificationManager = null;
        // A stop that did not go through closeNotificationIfStopped leaves running true, so
        // CounterService is told with an explicit ACTION_BROADCAST_UNEXPECTED_CLOSE intent
        // addressed to its class.
        if (running) {
            sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UNEXPECTED_CLOSE").setClass(this, CounterService.class));
        }

        AnalyticsTracker.setServiceState(false, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CrashReporter.getInstance().log(this, "NotificationService onStartCommand");
        // The result of super is returned unchanged, so the platform's default restart mode
        // applies; a restarted service can receive a null intent, which skips to the tail below.
        int ret = super.onStartCommand(intent, flags, startId);
        if (!running) {
            return ret;
        }
        // startup stays true for count and counter commands, so closeNotificationIfStopped may
        // stop the service; reminder actions clear it, so delivering a reminder never stops the
        // service.
        boolean startup = true;
        Log.d("MyNotificationService", "onStartCommand");

        if (intent != null) {
            String action = intent.getAction();
            if (intent.hasExtra("bundle_key_steps") && intent.hasExtra("bundle_key_calorie")) {
                int steps = intent.getIntExtra("bundle_key_steps", 0);
                double calories = intent.getDoubleExtra("bundle_key_calorie", 0.0);
                // Without the counter-quit extra this stays false, which posts the counter
                // notification; the extra set to true gives false as well, while false gives a
                // refresh-only update.
                Boolean haveStartCommandInvoked = false;
                if (intent.hasExtra("bundle_key_counter_is_quit")) {
                    haveStartCommandInvoked = !intent.getBooleanExtra("bundle_key_counter_is_quit", true);
                }
                // A repeat is skipped only when steps and calories match, the last update was
                // within 500 ms and the update is refresh-only. Example: identical values 300 ms
                // after the previous refresh are ignored, while a counter-quit command always goes
                // through.
                if (steps == this.steps && calories == this.calories && SystemClock.elapsedRealtime() <= lastUpdateTime + 500L && haveStartCommandInvoked) {
                    // ignore
                } else {
                    updateNotification(this, steps, calories, haveStartCommandInvoked);
                }
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_START_PAUSE".equals(action)) {
                // Before toggling, the shared counter state is synced and today's totals are
                // copied in, so the refresh inside toggleCounter shows current values.
                ActivityLauncher.syncCounterState(this);
                this.steps = ActivityLauncher.todaySteps;
                this.calories = ActivityLauncher.calories;
                toggleCounter(true);
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER".equals(action)) {
                startup = false;
                showDailyReportNotification();
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER_DAILY".equals(action)) {
                startup = false;
                checkDailyExerciseReminder();
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER_WATER".equals(action)) {
                startup = false;
                showWaterReminder(true);
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SNOOZE_REMINDER_WATER".equals(action)) {
                startup = false;
                showWaterReminder(false);
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_ACHIEVEMENT".equals(action)) {
                int type = intent.getIntExtra("type", -1);
                int value = intent.getIntExtra("value", -1);
                // Missing extras default to -1 and are rejected; an unknown type gives no icon set
                // and is skipped as well.
                if (type >= 0 && value >= 0) {
                    LevelIconSet achievement = LevelIconSet.getIconSet(this, type);
                    if (achievement != null) {
                        showAchievementNotification(achievement, value);
                    }
                }
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_NEAR_GOAL".equals(action)) {
                // Debug path: only when isNearGoalDebug returns true does it post a silent
                // near-goal notice for 256 steps.
                if (ActivityLauncher.isNearGoalDebug()) {
                    showNearGoalNotification(256, 0);
                }
            } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_EXCEISE_COMPLETE".equals(action)) {
                showWorkoutCompleteNotification();
            }
        }

        if (startup) {
            closeNotificationIfStopped();
        }

        // Schedules one status broadcast 1 second out, replacing any pending one; it is skipped
        // when closeNotificationIfStopped has just stopped the service.
        if (running) {
            // 302: 发送一次通知状态广播
            handler.removeMessages(302);
            handler.sendEmptyMessageDelayed(302, 1000L);
        }

        return ret;
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Called from statusReceiver for every action registered in onCreate; only
        // BROADCAST_STATUS reads the extras.
        Bundle extra = intent.getExtras();
        Log.d("MyNotificationService", "onReceive " + action);
        if ("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS".equals(action)) {
            if (extra != null) {
                int steps = extra.getInt("bundle_key_steps", 0);
                int seconds = extra.getInt("bundle_key_seconds", 0);
                double calories = extra.getDouble("bundle_key_calorie", 0);
                double nowSpeed = extra.getDouble("bundle_key_now_speed", .0D);

                // The status values are copied into ActivityLauncher's shared static fields before
                // any other step, so the code below and other screens read the same numbers.
                ActivityLauncher.todaySteps = steps;
                ActivityLauncher.floorCount = seconds;
                ActivityLauncher.calories = calories;
                ActivityLauncher.currentSpeed = nowSpeed;

                ActivityLauncher.distance = StepMetrics.getInstance(context).stepsToDistance(steps);
                // The goal flag is 1 once steps reach the goal, e.g. goal 6000 with 6000 steps
                // gives 1 and with 5999 gives 0.
                ActivityLauncher.goal = steps >= ActivityLauncher.getGoal(context) ? 1 : 0;

                boolean currentDateChanged = false;
                long today = DateUtil.today();
                long currentDateValue = ActivityLauncher.lastCheckTime;
                // A day different from the stored check day is saved and forces a full step-list
                // setup below; an empty step list forces it too.
                if (currentDateValue != today) {
                    currentDateChanged = true;
                    currentDateValue = today;
                    // 刷新日期.
                    ActivityLauncher.lastCheckTime = currentDateValue;
                } else if (StepListManager.getStepList().size() == 0) {
                    currentDateChanged = true;
                }

                // A refresh is queued when the values changed or more than 500 ms have passed.
                // Removing pending 201 messages first collapses a burst into one refresh, which
                // reads this.steps and this.calories when it runs.
                if (steps != this.steps || calories != this.calories || SystemClock.elapsedRealtime() > lastUpdateTime + 500L) {
                    this.steps = steps;
                    this.calories = calories;
                    // 201: 刷新通知
                    handler.removeMessages(201);
                    handler.obtainMessage(201).sendToTarget();
                }

                if (SettingsChecker.isAchievementEnabled(context)) {
                    LevelIconSet.announceIfChanged(context);
                }

                boolean DBChanged = extra.getBoolean("bundle_key_db_changed", false);

                // The incremental update is tried first; any of the three change flags then
                // triggers a full setup, whose result replaces the update's result.
                boolean updated = StepListManager.getInstance(this).update(this, this.steps, seconds, nowSpeed, this.calories, DBChanged, handler);

                LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));

                boolean DateChanged = extra.getBoolean("bundle_key_date_changed", false);
                if (DateChanged) {
                    ActivityLauncher.onDateChanged(context);
                }

                DeviceUtils.log("InitStepList", "dateChanged " + DBChanged + ", needInit " + currentDateChanged + ", dateChanged " + DateChanged);
                if (DateChanged || currentDateChanged || DBChanged) {
                    DeviceUtils.log("InitStepList", "from notification action");
                    updated = StepListManager.getInstance(context).init(context, handler);
                }

                // When neither succeeded, message 200 retries the setup in 2 seconds, and
                // handleMessage keeps rescheduling it until it succeeds.
                if (!updated) {
                    // 200: 重新初始化步数列表
                    handler.removeMessages(200);
                    handler.sendEmptyMessageDelayed(200, 2 * 1000L);
                }

                // Each status broadcast pushes message 302 back by one second, so it goes out only
                // after a one-second gap with no status broadcast.
                handler.removeMessages(302);
                handler.sendEmptyMessageDelayed(302, 1 * 1000L);
            }
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_START_PAUSE".equals(action)) {
            toggleCounter(false);
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION".equals(action)) {
            showNotification();
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
            startSensorListener();
        } else if ("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG".equals(action)) {
            // After a settings change, the goal flag is recomputed from the stored count and a
            // full update with false reposts the counter notification.
            ActivityLauncher.goal = steps < ActivityLauncher.getGoal(context) ? 0 : 1;
            if (SettingsChecker.isAchievementEnabled(context)) {
                LevelIconSet.announceIfChanged(context);
            }
            updateNotification(context, steps, calories, false);
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_LANGUAGE_CHANGED".equals(action)) {
            refreshLanguage();
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY".equals(action)) {
            closeNotificationIfStopped();
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CLICK_REMINDER".equals(action)) {
            onReminderClicked(NotificationService.this);
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS".equals(action)) {
            // The debug notifications are only shown when the build is not a release build.
            if (!ApiLevelCheck.isReleaseBuild()) {
                showGoalReachedNotification(this);
            }
        } else if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_NEW_RECORD".equals(action)) {
            if (!ApiLevelCheck.isReleaseBuild()) {
                showNewRecordNotification(context);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through LocaleUtils before anything runs, so getString
        // returns text in the locale LocaleUtils.wrap applies from creation onward.
        super.attachBaseContext(LocaleUtils.wrap(newBase));
    }

    /**
     * Null or empty text is dropped. Other text gets LogHelper's prefix and "->" and is posted as
     * message 301, so it is appended to logBuilder in handleMessage and flushLog then decides when
     * to write it.
     */
    public void logEvent(String log) {
        if (log == null || log.length() == 0) {
            return;
        }
        log = LogHelper.getInstance().getPrefix() + "->" + log;
        Message.obtain(handler, 301, log).sendToTarget();
    }

    /**
     * Static, so it can run without a service instance: it logs the click and opens EmptyActivity
     * with key_from_reminder through startActivitySafely.
     */
    public static void onReminderClicked(Context context) {
        AnalyticsTracker.logEvent(context, "点击", "通知服务", "点击提醒", null);

        Intent intent2 = new Intent(context, EmptyActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        intent2.setAction(Intent.ACTION_MAIN);
        intent2.putExtra("key_from_reminder", true);
        ActivityLauncher.startActivitySafely(context, intent2);
    }

    private void launchMainActivity(String action) {
        Intent intent = new Intent(this, MainActivity.class);
        if (action != null) {
            intent.setAction(action);
        }

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context; setFlags
        // replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(this, intent);
    }


    @Override
    public void handleMessage(Message msg) {
        // Message codes: 200 retries step-list setup, 201 refreshes without reposting id 1, 300 is
        // the minute-long status broadcast loop, 301 appends and flushes log text, 302 sends one
        // status broadcast, and 1000 sends a local status update.
        switch (msg.what) {
            case 200: {
                // 重新初始化步数列表，失败则 2 秒后重试
                DeviceUtils.log("InitStepList", "from notification message");
                // The retry repeats every 2 seconds until setup succeeds; removing pending 200
                // messages keeps at most one retry queued.
                if (!StepListManager.getInstance(this).init(this, handler)) {
                    handler.removeMessages(200);
                    handler.sendEmptyMessageDelayed(200, 2000L);
                }
            }
            break;
            case 201: {
                // Uses the stored fields with true, so goal checks and saves run but the posted
                // counter notification is left as it is.
                updateNotification(this, steps, calories, true);
            }
            break;
            case 300: {
                // 每分钟发送一次通知状态广播
                Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_NOTIFY_STATUS");
                intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
                try {
                    sendBroadcast(intent);
                } catch (Throwable err) {
                    CrashReporter.getInstance().report(this, err);
                }
                // The next run is queued after the try block, so a failed send is reported and the
                // minute-long loop keeps going until onDestroy removes it.
                handler.sendEmptyMessageDelayed(300, 60 * 1000L);
            }
            break;
            case 301: {
                Object o = msg.obj;
                // Messages from logEvent carry text; the delayed 301 queued by flushLog has none
                // and only triggers the flush check.
                if (o instanceof String) {
                    CounterService.appendLog(logBuilder, String.valueOf(o));
                }

                flushLog(false, logBuilder);
            }
            break;
            case 302: {
                // A single status broadcast with no reschedule; onStartCommand and onReceive queue
                // it with a one-second delay.
                Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_NOTIFY_STATUS");
                intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
                try {
                    sendBroadcast(intent);
                } catch (Throwable err) {
                    CrashReporter.getInstance().report(this, err);
                }
            }
            break;
            case 1000: {
                // The same local broadcast that onReceive sends after each status update.
                Intent intent = new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
                LocalBroadcaster.getInstance(this).sendBroadcast(intent);
            }
            break;
            default:
                break;
        }
    }
}
