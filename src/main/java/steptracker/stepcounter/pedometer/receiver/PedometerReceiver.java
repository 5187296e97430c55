/*
 * Routes pedometer broadcasts. onReceive only delegates to the static dispatch, which branches on
 * the intent action: boot and time-zone changes, a reminder click and a water-reminder snooze,
 * then, for the alarm-job action, on the integer extra "type". Type branches fill the locals
 * which, delay, schedule, setRepeat and fromKey, and the tail of dispatch consumes them. When
 * ActivityLauncher.isAlive is true the pedometer service is started with fromKey, and if schedule
 * was set the next alarm or job is registered. On a boot action when it is not alive, a boot alarm
 * is set instead.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import bj.ActivityLauncher;
import bj.AnalyticsTracker;
import bj.PlanStore;
import app.util.CrashReporter;

import app.config2.DateUtil;
import app.util.ServiceStateHelper;

import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.service.NotificationService;

/**
 * Receives broadcast events that keep the pedometer service alive or responsive
 */
public class PedometerReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        dispatch(context, intent);
    }

    /**
     * Public and static, so other code can run the same handling. The intent must be non-null
     * because getAction is called on it directly; a null action becomes "" and matches no case.
     */
    public static void dispatch(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            action = "";

        // The background thread below captures the application context rather than the receiver's
        // context.
        final Context appContext = context.getApplicationContext();
        CrashReporter.getInstance().log(context, "PedometerReceiver " + action);

        boolean shouldAlive = ActivityLauncher.isAlive(context);
        // With these defaults nothing is scheduled at the end unless a type case sets schedule,
        // and "fromReceiver" is the start key unless type 11 or 12 replaces it.
        boolean setRepeat = false;
        int which = 0;
        long delay = 0;
        boolean schedule = false;
        String fromKey = "fromReceiver";


        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_LOCKED_BOOT_COMPLETED:
            case Intent.ACTION_TIMEZONE_CHANGED:
                Log.d("updateReminder","from action "+action);
                // Reminder and daily-refresh scheduling runs on a separate thread, so dispatch
                // continues without waiting. The elapsed-realtime logs bracket how long it took.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("updateReminder","thread start "+SystemClock.elapsedRealtime());
                        ServiceStateHelper.scheduleReminders(appContext);
                        ServiceStateHelper.scheduleDailyRefresh(appContext);
                        Log.d("updateReminder","thread end "+SystemClock.elapsedRealtime());
                    }
                }).start();

                // When alive, the service is ensured here and started again with fromKey in the
                // tail.
                if (shouldAlive)
                    ActivityLauncher.ensureServiceRunning(context);
                Log.d("updateReminder","end action");
                break;
            case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CLICK_REMINDER":
                // The click is handed to NotificationService only when the app is not kept alive.
                if (!shouldAlive)
                    NotificationService.onReminderClicked(context);
                break;
            case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SNOOZE_REMINDER_WATER":
                // The snooze cancels notification 8 and sets alarm slot 21 to 5 * 60_000 = 300000
                // ms. The return skips all later steps, including service start and scheduling.
                NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(8);
                }
                ServiceStateHelper.setAlarm(context, 21, 5 * 60_000);
                return;
        }

        // Only the plain boot action qualifies, not the locked one. It also needs the application
        // object to be MyApp, and MyApp must be idle and accept the action.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) && (context.getApplicationContext() instanceof MyApp)) {
            MyApp myApp = ((MyApp) context.getApplicationContext());
            if (!myApp.isRunning() && myApp.canHandle(action)) {
                myApp.startPedometer();
            }
        }

        Log.d("PedometerReceiver", "onReceive " + action + ", should alive " +
                shouldAlive + ",pid: " + android.os.Process.myPid());

        if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_ALARM_JOB".equals(action)) {
            // A missing extra gives 0, which hits the default case. cancelAlarm stays true, so
            // cancelAlarmAndJob(context, 0) still runs.
            final int type = intent.getIntExtra("type", 0);
            Log.d("PedometerReceiver", "type " + type);
            // Type 20 keeps its alarm; all other types cancel theirs.
            boolean cancelAlarm = true;
            boolean reschedule = false;

            switch (type) {
                case 15:
                    ActivityLauncher.startTrackerService(context);
                    break;
                case 16:
                    // The fired alarm is cancelled first, then all reminders are rescheduled after
                    // the switch.
                    reschedule = true;
                    break;
                case 20:
                    ServiceStateHelper.scheduleWaterReminder(context);
                    ActivityLauncher.scheduleAction(context, "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER_WATER");
                    // Type 20 schedules the next water reminder itself, so its alarm is left in
                    // place.
                    cancelAlarm = false;
                    break;
                case 21:
                    ActivityLauncher.scheduleAction(context, "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
                    break;
                case 11:
                    // Types 10, 11 and 12 store their own type in which, so the tail re-arms the
                    // same slot, and only when alive.
                    which = type;
                    delay = ActivityLauncher.aliveAlarmDelay(context);
                    schedule = shouldAlive;
                    fromKey = "bundle_value_alive_alarm";
                    break;
                case 12:
                    which = type;
                    delay = ActivityLauncher.aliveAlarmFreqDelay(context);
                    schedule = shouldAlive;
                    // setRepeat routes type 12 to scheduleJob in the tail instead of setAlarm.
                    setRepeat = true;
                    fromKey = "bundle_value_alive_alarm_freq";
                    break;
                case 10:
                    which = type;
                    // Milliseconds until nextMidnight(). For example, a midnight one hour ahead
                    // gives 3600000, so the slot fires again at the next day change.
                    delay = DateUtil.nextMidnight() - System.currentTimeMillis();
                    context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DATE_CHANGED").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                    // If the app is alive, the tail starts the service anyway, so only the
                    // not-alive case needs this call.
                    if (!shouldAlive) {
                        ActivityLauncher.ensureServiceRunning(context);
                    }
                    schedule = shouldAlive;
                    break;
                case 27:
                    PlanStore.showWorkoutReminder(context);
                    break;
                case 28:
                    ActivityLauncher.refreshSteps(context);
                    break;
                case 29:
                    AnalyticsTracker.logEvent(context, "FixForeService_received", Build.FINGERPRINT);
                    // This start uses the default "fromReceiver" key. When alive, the tail starts
                    // the service again.
                    ActivityLauncher.startPedometerService(context, fromKey);
                    break;
                default:
                    break;
            }

            // Runs before the tail, so a re-armed slot (10, 11, 12) is cancelled and then set
            // again.
            if (cancelAlarm)
                ServiceStateHelper.cancelAlarmAndJob(context, type);
            if (reschedule)
                ServiceStateHelper.scheduleReminders(context);
        }

        // fromKey here carries the type 11 or 12 value when one of those fired.
        if (shouldAlive) {
            ActivityLauncher.startPedometerService(context, fromKey);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            ActivityLauncher.setBootAlarm(context, false);
        }

        // Type 12 schedules a job, types 10 and 11 an alarm; each one schedules the next when it fires.
        if (schedule) {
            if (!setRepeat)
                ServiceStateHelper.setAlarm(context, which, delay);
            else
                ServiceStateHelper.scheduleJob(context, which, delay);
        }
    }
}
