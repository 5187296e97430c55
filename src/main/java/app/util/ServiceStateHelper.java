/*
 * Arms and cancels the app's reminders and periodic checks, each identified by an int type.
 * setAlarm turns a type and a delay in milliseconds into two deliveries: a wall-clock AlarmManager
 * broadcast to PedometerReceiver, and a JobScheduler job for CheckJobService with id
 * requestCodeBase + type. cancelAlarmAndJob removes both. Several schedule methods read times
 * stored as HHMM integers (1830 for 18:30), find the next occurrence from the current clock and
 * pass the delay to setAlarm. setupAllReminders, reached through scheduleReminders and update,
 * re-arms the user-facing reminders in one pass, and computeNextWaterDelay does the water-window
 * arithmetic in minutes.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.device.DeviceUtils;
import app.feedback.WaterGuideHelper;
import permission.PermissionUtil;
import app.compat.ApiLevelCheck;

import steptracker.stepcounter.pedometer.receiver.PedometerReceiver;
import steptracker.stepcounter.pedometer.service.CheckJobService;

public class ServiceStateHelper {

    /**
     * Static two-slot buffer shared by every call to computeNextWaterDelay, overwritten there by
     * decodeTimeRange. Slot 0 holds the water window start and slot 1 its end, both as HHMM.
     */
    private static int[] waterTimes = new int[2];
    /**
     * Offset from alarm type to JobScheduler job id: type 20 becomes job 130. Alarms use the bare
     * type as their request code.
     */
    public static int requestCodeBase = 110;

    /**
     * Returns whole minutes between two millisecond timestamps, truncated, or -1 when to is at
     * most one second after from. Example: from 0, to 150000 gives 150 s, which is 2 minutes.
     */
    public static long minutesDiff(long from, long to) {
        Log.i("ReminderUtils-", "calcMinDiff: " + to + " - " + from);
        long delta = to - from;
        if (delta <= 1000) {
            return -1;
        }
        return delta / 1000 / 60;
    }

    public static void cancelAlarm(Context context, int type) {
        try {
            AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Cancels through a PendingIntent built exactly as setAlarm builds it, so it matches
            // the armed alarm for this type.
            manager.cancel(buildPendingIntent(context, type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAlarmAndJob(Context context, int type) {
        cancelAlarm(context, type);
        cancelJob(context, type);
    }

    /**
     * Cancels a fixed list of types. A new reminder type is not cleared here unless it is added to
     * this list.
     */
    public static void clearAllAlarms(Context context) {
        DebugLogger.getInstance().d("RemoveData", "clearAlarmAndJob");
        cancelAlarmAndJob(context, 11);
        cancelAlarmAndJob(context, 10);
        cancelAlarmAndJob(context, 12);
        cancelAlarmAndJob(context, 15);
        cancelAlarmAndJob(context, 16);
        cancelAlarmAndJob(context, 20);
        cancelAlarmAndJob(context, 21);
        cancelAlarmAndJob(context, 27);
        cancelAlarmAndJob(context, 28);
        cancelAlarmAndJob(context, 30);
        cancelAlarmAndJob(context, 31);
        cancelAlarmAndJob(context, 32);
        cancelAlarmAndJob(context, 29);
        cancelAlarmAndJob(context, 35);
    }

    public static void cancelJob(Context context, int type) {
        try {
            ((JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(requestCodeBase + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The explicit package and component address the broadcast to PedometerReceiver. The "type"
     * extra tells the receiver which reminder fired.
     */
    public static Intent buildAlarmIntent(int type) {
        Intent intent = new Intent();
        intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_ALARM_JOB");
        intent.setComponent(new ComponentName("pedometer.steptracker.calorieburner.stepcounter", PedometerReceiver.class.getName()));
        intent.putExtra("type", type);
        return intent;
    }

    // Converts an HHMM value to minutes since midnight
    public static int timeToMinutes(int time) {
        // Example: 1830 gives 18 * 60 + 30 = 1110 minutes.
        return ((time / 100) * 60) + (time % 100);
    }

    private static PendingIntent buildPendingIntent(Context context, int type) {
        // The type doubles as the request code. Android ignores extras when matching
        // PendingIntents, so this code is what keeps each type's alarm separate.
        return PendingIntent.getBroadcast(context, type, buildAlarmIntent(type), PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isValidTime(long time) {
        // Checks only the overall range: 1275 passes even though its minute part is 75.
        return 0 <= time && time <= 2359;
    }

    /**
     * Result is in minutes. With calcMinTag false it is the delay until the next water reminder.
     * With calcMinTag true it is the minutes elapsed since the last interval tick inside the
     * window, or -1 outside it.
     */
    public static int computeNextWaterDelay(Context context, boolean calcMinTag) {
        int targetMinutes;
        long waterTime = AppSettings.getLongSafe(context, "key_reminder_water_time", 58984500);
        long cupUnit = AppSettings.getWaterCupUnit(context, null);
        float maxCal = AppSettings.calcMaxCalories(context, AppSettings.getWaterGoalIndex(context, null), cupUnit);
        boolean todayGoalReached = false;
        // Sets the goal flag by comparing the getWeekSteps value for the current water data
        // against the calcMaxCalories target.
        if (AppSettings.getWeekSteps(context, AppSettings.getWaterNowData(context, null), cupUnit, null) >= maxCal) {
            todayGoalReached = true;
        }
        // With the guide enabled the goal flag is cleared, so reminders continue after the target
        // is met.
        if (todayGoalReached && WaterGuideHelper.INSTANCE.isGuideEnabled(context)) {
            DebugLogger.getInstance().d("TEST-Reminder", "todayGoalReached:" + false);
            todayGoalReached = false;
        }
        waterTimes = AppSettings.decodeTimeRange(waterTime, waterTimes);
        int localMinuteInDay;
        int leftMinutes;
        Calendar instance = Calendar.getInstance();
        // Current local time as HHMM, so 14:05 becomes 1405.
        int localHhmm = (instance.get(Calendar.HOUR_OF_DAY) * 100) + instance.get(Calendar.MINUTE);
        if (AppSettings.isNotRestricted()) {
            DebugLogger.getInstance().d("TEST-Reminder", "nowTime:" + localHhmm + ",waterTimes[0]:" + waterTimes[0] + ",waterTimes[1]:" + waterTimes[1]);
        }
        // There are two window shapes. A wrapping window (start >= end, e.g. 2200 to 0700)
        // contains now when now >= start or now <= end. A normal window contains now when it lies
        // between them. With start == end the first test holds all day. A reached goal always
        // takes the outside branch.
        if ((!todayGoalReached && waterTimes[0] >= waterTimes[1] && (localHhmm >= waterTimes[0] || localHhmm <= waterTimes[1])) || (!todayGoalReached && waterTimes[1] >= waterTimes[0] && localHhmm >= waterTimes[0] && localHhmm <= waterTimes[1])) {
            // Minutes since the window opened; adding 1440 handles the wrap. Start 2200, now 0130:
            // 90 - 1320 = -1230, plus 1440 gives 210.
            localMinuteInDay = timeToMinutes(localHhmm) - timeToMinutes(waterTimes[0]);
            if (localMinuteInDay < 0) {
                localMinuteInDay += 1440;
            }
            // Minutes until the window closes, wrapped into 0..1439 the same way.
            leftMinutes = timeToMinutes(waterTimes[1]) - timeToMinutes(localHhmm);
            if (leftMinutes < 0) {
                leftMinutes += 1440;
            }
        } else {
            // Outside the window this is the minutes until it next opens, and localMinuteInDay =
            // -1 marks the outside case.
            leftMinutes = timeToMinutes(waterTimes[0]) - timeToMinutes(localHhmm);
            if (leftMinutes < 0) {
                leftMinutes += 1440;
            }
            localMinuteInDay = -1;
        }
        if (localMinuteInDay >= 0) {
            int intervalMinutes = (int) AppSettings.getLongSafe(context, "key_reminder_water_interval", 60);
            // Minutes since the last interval tick. Interval 60 with 210 minutes elapsed leaves
            // 30, so the next reminder is 30 minutes away.
            int alreadyMoveMinutes = localMinuteInDay % intervalMinutes;
            if (!calcMinTag) {
                int nextMinutes = intervalMinutes - alreadyMoveMinutes;
                // If the next tick would land after the window closes, 1440 - localMinuteInDay
                // points at tomorrow's start. Start 0800, now 2130: 810 elapsed, 630 minutes later
                // is 08:00.
                if (nextMinutes <= leftMinutes) {
                    return nextMinutes;
                }
                return 1440 - localMinuteInDay;
            }
            targetMinutes = alreadyMoveMinutes;
            return targetMinutes;
        } else if (calcMinTag) {
            targetMinutes = -1;
            return targetMinutes;
        } else {
            // Outside the window this returns leftMinutes. The exception is leftMinutes of 0,
            // which gives 1440 when the goal is reached and 1 when it is not.
            targetMinutes = (leftMinutes != 0 || !todayGoalReached) ? leftMinutes == 0 ? 1 : leftMinutes : 1440;
            return targetMinutes;
        }
    }

    public static void setAlarm(Context context, int type, long delayMs) {
        if (AppSettings.isNotRestricted()) {
            Log.i("ReminderUtils", "setAlarm type=" + type + " delay=" + (delayMs / 1000) + "s");
        }
        PendingIntent pi = buildPendingIntent(context, type);
        long now = System.currentTimeMillis();
        // Negative delays become 5 s, so a target already in the past fires shortly.
        if (delayMs < 0) {
            delayMs = 5000;
        }
        long triggerAt = now + delayMs;
        AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        try {
            // Any pending alarm and job for this type are removed first, so re-arming replaces
            // rather than adds.
            manager.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelJob(context, type);
        try {
            // The type value 0 is AlarmManager.RTC_WAKEUP, a wall-clock trigger. An exact
            // idle-allowed alarm is used when the device permits it; otherwise the inexact set is
            // used.
            if (DeviceUtils.canScheduleAlarms(context)) {
                manager.setExactAndAllowWhileIdle(0, triggerAt, pi);
            } else {
                manager.set(0, triggerAt, pi);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        ComponentName component = new ComponentName(context, CheckJobService.class);
        // The job has the same delay as its minimum latency and a deadline 30 s later. Network
        // type 0 means no network requirement. Scheduling failures go to ErrorReporter.
        try {
            ((JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(requestCodeBase + type, component).setRequiredNetworkType(0).setMinimumLatency(delayMs).setOverrideDeadline(delayMs + 30000).build());
        } catch (Exception e3) {
            ErrorReporter.reportException(context, "ReminderUtils-1", e3, false);
            e3.printStackTrace();
        }
    }

    public static void scheduleDefaultStepAlarm(Context context) {
        scheduleStepAlarm(context, false, false);
    }

    /**
     * The delay is in seconds from FeatureFlags and uses alarm type 29; nothing is changed when it
     * is not positive. The old job 29 is cancelled but no new job is scheduled. When exact alarms
     * are not allowed and isTeaBoy is false, no alarm is armed, yet the event is still logged.
     */
    public static void scheduleStepAlarm(Context context, boolean isTeaBoy, boolean isTeaGirl) {
        int delay;
        if (isTeaBoy) {
            delay = FeatureFlags.getStepGoal(context);
        } else {
            delay = FeatureFlags.getSyncIntervalSetting(context);
        }
        if (delay > 0) {
            PendingIntent pi = PendingIntent.getBroadcast(context, 29, buildAlarmIntent(29), AppSettings.getImmutableFlag(0));
            // The 1000L literal makes the multiplication long, so large second counts do not
            // overflow int.
            long triggerAt = System.currentTimeMillis() + delay * 1000L;
            AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            try {
                manager.cancel(pi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelJob(context, 29);
            try {
                if (DeviceUtils.canScheduleAlarms(context)) {
                    manager.setExactAndAllowWhileIdle(0, triggerAt, pi);
                } else if (isTeaBoy) {
                    manager.set(0, triggerAt, pi);
                }
                if (isTeaBoy) {
                    ErrorReporter.logEvent(context, "FixForeService_ProcessIsBad", Build.FINGERPRINT);
                } else {
                    ErrorReporter.logEvent(context, "FixForeService_setAlarm", Build.FINGERPRINT);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Schedules a job only, with no alarm, in a window around delayMs. 60000 gives a latency of
     * 55000 and a deadline of 65000. Delays of 5000 or less keep the full delay as latency.
     */
    public static void scheduleJob(Context context, int type, long delayMs) {
        cancelJob(context, type);
        if (delayMs < 0) {
            delayMs = 5000;
        }
        long minLatency = delayMs > 5000 ? delayMs - 5000 : delayMs;
        ComponentName component = new ComponentName(context, CheckJobService.class);
        JobScheduler scheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(requestCodeBase + type, component).setRequiredNetworkType(0).setMinimumLatency(minLatency).setOverrideDeadline(delayMs + 5000).build();
        try {
            scheduler.schedule(jobInfo);
        } catch (Exception e) {
            ErrorReporter.reportException(context, "ReminderUtils-2", e, false);
            e.printStackTrace();
        }
    }

    public static void scheduleReminders(Context context) {
        setupAllReminders(context, FeatureFlags.isPlanEnabled(context));
    }

    /** After a reminder setting changed (reminder screen, daily-exercise done screen). */
    public static void update(Context context) {
        scheduleReminders(context);
    }

    /** Fires the reminder alarm of this type after the delay (debug screen). */
    public static void showReminder(Context context, int type, long delayMs) {
        setAlarm(context, type, delayMs);
    }

    /** Counting was paused by the user: the restore-counting notification comes after a while. */
    public static void onCountingPaused(Context context) {
        scheduleRestoreStepReminder(context);
    }

    /**
     * Types 15, 27, 28 and 16 are cancelled first because scheduleReminderIfEnabled returns
     * without cancelling when its switch is off. Without this, a reminder turned off would keep
     * its old alarm. Type 27 stays cancelled unless canShowWeeklyPlan is true. The other helpers
     * cancel their own types, and type 16 is re-armed 86400000 ms (24 h) ahead.
     */
    public static void setupAllReminders(Context context, boolean canShowWeeklyPlan) {
        cancelAlarmAndJob(context, 15);
        cancelAlarmAndJob(context, 27);
        cancelAlarmAndJob(context, 28);
        cancelAlarmAndJob(context, 16);
        scheduleReminderIfEnabled(context, "key_reminder_switch", true, "key_reminder_day", 127, "key_reminder_time", 830, 15);
        if (canShowWeeklyPlan) {
            scheduleReminderIfEnabled(context, "key_reminder_workout_switch", false, "key_reminder_workout_day", 127, "key_reminder_workout_time", 1830, 27);
        }
        scheduleReminderIfEnabled(context, "key_reminder_daily_switch", false, "key_reminder_daily_interval", 127, "key_reminder_daily_time", 1830, 28);
        scheduleWaterReminder(context);
        scheduleAliveReminder(context);
        scheduleWeightReminder(context);
        scheduleTodayStepProgress(context);
        setAlarm(context, 16, 86400000);
    }

    public static void scheduleAliveReminder(Context context) {
        if (context != null) {
            cancelAlarmAndJob(context, 30);
            // Nothing is scheduled until a last-leave time above zero has been stored.
            long lastAlive = AppSettings.getLastLeaveAppTime(context);
            if (lastAlive > 0) {
                long aliveTime = FeatureFlags.getAliveNotificationTime(context);
                if (isValidTime(aliveTime)) {
                    // Whole days from the day of the last leave to today. A negative value
                    // schedules nothing.
                    int diffDays = DateUtil.daysBetweenKeys(DateUtil.keyFromMillis(lastAlive), DateUtil.keyFromCalendar(Calendar.getInstance()));
                    if (diffDays >= 0) {
                        Calendar now = Calendar.getInstance();
                        // Within two days, the target is aliveTime on the leave day plus two days;
                        // otherwise it is aliveTime today. Left Monday 10:00 with aliveTime 2000
                        // gives Wednesday 20:00.
                        if (diffDays < 2) {
                            now.setTimeInMillis(lastAlive);
                            now.set(Calendar.HOUR_OF_DAY, (int) (aliveTime / 100));
                            now.set(Calendar.MINUTE, (int) (aliveTime % 100));
                            now.set(Calendar.SECOND, 0);
                            now.set(Calendar.MILLISECOND, 0);
                            now.add(Calendar.DAY_OF_MONTH, 2);
                        } else {
                            now.set(Calendar.HOUR_OF_DAY, (int) (aliveTime / 100));
                            now.set(Calendar.MINUTE, (int) (aliveTime % 100));
                            now.set(Calendar.SECOND, 0);
                            now.set(Calendar.MILLISECOND, 0);
                        }
                        long targetShowTime = now.getTimeInMillis();
                        long nowTime = System.currentTimeMillis();
                        // A target at or before now moves one day later, so the delay passed to
                        // setAlarm is positive.
                        if (targetShowTime <= nowTime) {
                            now.add(Calendar.DAY_OF_MONTH, 1);
                            targetShowTime = now.getTimeInMillis();
                        }
                        if (!ApiLevelCheck.isLowApi()) {
                            DebugLogger.getInstance().d("ReminderUtils-Alive", "\u4e0b\u6b21\u901a\u77e5\u5c55\u793a\u65f6\u95f4=" + DateUtil.formatKeyEnglish(targetShowTime));
                        }
                        setAlarm(context, 30, targetShowTime - nowTime);
                        return;
                    }
                    return;
                } else if (!ApiLevelCheck.isLowApi()) {
                    DebugLogger.getInstance().d("ReminderUtils-Alive", "\u8bbe\u7f6e\u7684\u62c9\u6d3b\u65f6\u95f4\u8d85\u8fc7\u8303\u56f4\uff0c\u62c9\u6d3b\u95f9\u949f\u5173");
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        return;
    }

    public static void scheduleWeightReminder(Context context) {
        if (context != null) {
            cancelAlarmAndJob(context, 31);
            long lastAlive = AppSettings.getLastLeaveAppTime(context);
            if (lastAlive > 0) {
                // The weight reminder is armed only while the weight is unset and
                // key_alive_weight_notification_show is still false.
                if (!AppSettings.isWeightUnset(context)) {
                    if (!ApiLevelCheck.isLowApi()) {
                        DebugLogger.getInstance().d("ReminderUtils-Alive", "\u4f53\u91cd\u62c9\u6d3b\u901a\u77e5 \u4e0d\u9700\u8981\u8bbe\u7f6e\uff0c\u7528\u6237\u5df2\u7ecf\u8bbe\u7f6e\u8fc7\u4f53\u91cd\u4e86");
                        return;
                    }
                    return;
                } else if (AppSettings.getBooleanSafe(context, "key_alive_weight_notification_show", false)) {
                    if (!ApiLevelCheck.isLowApi()) {
                        DebugLogger.getInstance().d("ReminderUtils-Alive", "\u4f53\u91cd\u62c9\u6d3b\u901a\u77e5\u5df2\u7ecf\u5c55\u793a\u8fc7\u4e86\uff0c\u4e0d\u518d\u5c55\u793a,\u4e0d\u5728\u8bbe\u7f6e\u95f9\u949f");
                    }
                } else {
                    if (!ApiLevelCheck.isLowApi()) {
                        DebugLogger.getInstance().d("ReminderUtils-Alive", "\u4f53\u91cd\u62c9\u6d3b\u901a\u77e5\u8bbe\u7f6e\u95f9\u949f");
                    }
                    long huoTime = FeatureFlags.getWeightAliveNotificationTime(context);
                    if (isValidTime(huoTime)) {
                        Calendar setTime = Calendar.getInstance();
                        setTime.set(Calendar.HOUR_OF_DAY, (int) (huoTime / 100));
                        setTime.set(Calendar.MINUTE, (int) (huoTime % 100));
                        setTime.set(Calendar.SECOND, 0);
                        // Milliseconds are not cleared here, so the target keeps the current
                        // millisecond fraction.
                        long targetShowTime = setTime.getTimeInMillis();
                        long now = System.currentTimeMillis();
                        if (targetShowTime > now) {
                            setAlarm(context, 31, targetShowTime - now);
                            return;
                        }
                        setTime.add(Calendar.DAY_OF_MONTH, 1);
                        setAlarm(context, 31, setTime.getTimeInMillis() - now);
                        return;
                    } else if (!ApiLevelCheck.isLowApi()) {
                        DebugLogger.getInstance().d("ReminderUtils-Alive", "\u8bbe\u7f6e\u7684\u62c9\u6d3b\u65f6\u95f4\u8d85\u8fc7\u8303\u56f4\uff0c\u4f53\u91cd\u62c9\u6d3b\u95f9\u949f\u5173");
                        return;
                    } else {
                        return;
                    }
                }
            }
            return;
        }
        return;
    }

    public static void scheduleDailyRefresh(Context context) {
        cancelAlarmAndJob(context, 10);
        // The delay is tomorrowKey() minus now, so the returned key is used as an
        // epoch-millisecond time.
        long nextTime = DateUtil.tomorrowKey();
        long nowTime = System.currentTimeMillis();
        setAlarm(context, 10, nextTime - nowTime);
    }

    /**
     * Arms alarmType at timeKey's HHMM time. It fires today if that time is still ahead and
     * today's weekday is checked in the weekDayKey mask. If the time has passed it fires tomorrow,
     * when tomorrow is checked.
     */
    public static void scheduleReminderIfEnabled(Context context, String settingKey, boolean defaultOn, String weekDayKey, long defaultWeekDay, String timeKey, int defaultTime, int alarmType) {
        if (AppSettings.getBooleanSafe(context, settingKey, defaultOn)) {
            long dayWeekMark = AppSettings.getLongSafe(context, weekDayKey, defaultWeekDay);
            // A mask of 0 means no days selected, so nothing is armed.
            if (dayWeekMark == 0) {
                Log.i("ReminderUtils-", "updateOne:dayWeekMark == 0 ");
                return;
            }
            long remindTime = AppSettings.getLongSafe(context, timeKey, defaultTime);
            Calendar triggerCal = Calendar.getInstance();
            // Raw Calendar field numbers: 7 is DAY_OF_WEEK, 11 HOUR_OF_DAY, 12 MINUTE and 13
            // SECOND.
            int weekDay = triggerCal.get(7);
            triggerCal.set(11, (int) (remindTime / 100));
            triggerCal.set(12, (int) (remindTime % 100));
            triggerCal.set(13, 0);
            long triggerTime = triggerCal.getTimeInMillis();
            long nowLong = System.currentTimeMillis();
            if (triggerTime < nowLong) {
                Log.i("ReminderUtils-", "updateOne: <");
                if (AppSettings.isWeekdayChecked(context, weekDay + 1, dayWeekMark)) {
                    // Today's time has passed, so weekDay + 1 is tested and the delay targets the
                    // same clock time one day later.
                    setAlarm(context, alarmType, DateUtil.addDaysCopy(triggerCal, 1) - nowLong);
                    return;
                }
                return;
            }
            if (AppSettings.isWeekdayChecked(context, weekDay, dayWeekMark)) {
                Log.i("ReminderUtils-", "updateOne: >");
                setAlarm(context, alarmType, triggerTime - nowLong);
            }
        }
    }

    public static void scheduleRestoreStepReminder(Context context) {
        if (context != null) {
            cancelAlarmAndJob(context, 32);
            Calendar calendar = Calendar.getInstance();
            long peroid = FeatureFlags.getRestoreStepInterval(context);
            // The interval is in minutes and must be between 1 and 1440; outside that range no
            // alarm is armed.
            if (peroid < 1 || peroid > 1440) {
                if (!ApiLevelCheck.isLowApi()) {
                    DebugLogger.getInstance().d("ReminderUtils-Alive", "\u8bbe\u7f6e\u7684\u6062\u590d\u8ba1\u6b65\u901a\u77e5\u65f6\u95f4\u8d85\u8fc7\u8303\u56f4\uff0c\u6062\u590d\u8ba1\u6b65\u901a\u77e5\u95f9\u949f\u5173");
                }
                return;
            }
            calendar.add(Calendar.MINUTE, (int) peroid);
            int timeOfDay = DateUtil.hhmmFromMillis(calendar.getTimeInMillis());
            if (!ApiLevelCheck.isLowApi()) {
                DebugLogger.getInstance().d("ReminderUtils-Alive", "\u6062\u590d\u8ba1\u6b65\u901a\u77e5\u65f6\u95f4=" + DateUtil.formatKeyEnglish(calendar.getTimeInMillis()));
            }
            int zzzTime = timeOfDay;
            int zzzMinutes = 0;
            // Shift times before 06:00 or after 22:00 into the allowed window
            if (((long) zzzTime) < 600) {
                // The shift is added to the calendar below. Exactly 0600 and 2200 stay as they
                // are.
                zzzMinutes = DateUtil.minutesBetweenKeys((long) zzzTime, 600);
            } else if (((long) zzzTime) > 2200) {
                // The extra 360 minutes carry the shift past midnight on to 06:00.
                zzzMinutes = DateUtil.minutesBetweenKeys((long) zzzTime, 2400) + 360;
            }
            if (zzzMinutes != 0) {
                calendar.add(Calendar.MINUTE, zzzMinutes);
                // Seconds and milliseconds are zeroed only when the time was shifted, so an
                // unshifted target keeps the current seconds.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (!ApiLevelCheck.isLowApi()) {
                    DebugLogger.getInstance().d("ReminderUtils-Alive", "\u4e0d\u5728\u8303\u56f4\u5185\u77eb\u6b63\u6062\u590d\u8ba1\u6b65\u901a\u77e5\u65f6\u95f4=" + DateUtil.formatKeyEnglish(calendar.getTimeInMillis()));
                }
            }
            long triggerTime = calendar.getTimeInMillis();
            long nowLong = System.currentTimeMillis();
            long delay = triggerTime - nowLong;
            if (!ApiLevelCheck.isLowApi()) {
                DebugLogger.getInstance().d("ReminderUtils-Alive", "delay=" + delay + "ms");
            }
            setAlarm(context, 32, delay);
        }
    }

    public static void scheduleTodayStepProgress(Context context) {
        if (context != null) {
            cancelAlarmAndJob(context, 35);
            if (FeatureFlags.isTodayStepProgressNotifyEnabled(context)) {
                // The HHMM time comes from FeatureFlags. Invalid values leave type 35 cancelled.
                int remoteTime = FeatureFlags.getTodayStepProgressTime(context);
                if (isValidTime(remoteTime)) {
                    int hh = remoteTime / 100;
                    int mm = remoteTime % 100;
                    Calendar setTime = Calendar.getInstance();
                    setTime.set(Calendar.HOUR_OF_DAY, hh);
                    setTime.set(Calendar.MINUTE, mm);
                    setTime.set(Calendar.SECOND, 0);
                    setTime.set(Calendar.MILLISECOND, 0);
                    long targetShowTime = setTime.getTimeInMillis();
                    long now = System.currentTimeMillis();
                    // At or past today's time, the alarm moves to the same time tomorrow.
                    if (targetShowTime <= now) {
                        setTime.add(Calendar.DAY_OF_MONTH, 1);
                        targetShowTime = setTime.getTimeInMillis();
                    }
                    if (AppSettings.isNotRestricted()) {
                        Log.i("TodayStepProgressNotifyLog", "updateTodayStepProgress: " + ("设置闹钟时间=" + DateUtil.formatKeyEnglish(targetShowTime) + ", delay=" + (targetShowTime - now) + "ms, remoteTime=" + remoteTime));
                    }
                    setAlarm(context, 35, targetShowTime - now);
                    return;
                }
                if (AppSettings.isNotRestricted()) {
                    Log.i("TodayStepProgressNotifyLog", "配置的时间超过范围，return" + remoteTime);
                    return;
                }
                return;
            } else if (AppSettings.isNotRestricted()) {
                Log.i("TodayStepProgressNotifyLog", "updateTodayStepProgress: 在线开关关闭，不设置闹钟");
                return;
            } else {
                return;
            }
        }
    }

    public static void scheduleWaterReminder(Context context) {
        cancelAlarmAndJob(context, 20);
        // The water switch counts only when the reminder permission is granted. Otherwise only the
        // cancel above takes effect.
        boolean localSwitch = PermissionUtil.hasPermission(context, PermissionUtil.PermissionType.REMINDER) ? AppSettings.getBooleanSafe(context, "key_reminder_water_switch", false) : false;
        if (localSwitch) {
            int nextDelay = computeNextWaterDelay(context, false);
            if (AppSettings.isNotRestricted()) {
                DebugLogger.getInstance().d("TEST-Reminder", "next water time " + nextDelay);
            }
            Calendar nextTime = Calendar.getInstance();
            // Adds the computed minutes and zeroes the seconds, so the alarm fires at the start of
            // that minute. Now 14:05:40 plus 30 gives 14:35:00, a delay of 29 min 20 s.
            nextTime.add(Calendar.MINUTE, nextDelay);
            nextTime.set(Calendar.SECOND, 0);
            setAlarm(context, 20, nextTime.getTimeInMillis() - System.currentTimeMillis());
        }
    }
}
