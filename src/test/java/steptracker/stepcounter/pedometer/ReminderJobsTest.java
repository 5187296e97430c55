/*
 * Checks the reminder flow in Robolectric: the reminder screen saves its time, days and switch, an
 * enabled reminder is armed in AlarmManager, and PedometerReceiver's snooze and alarm-job
 * broadcasts re-arm a reminder, start the reminder service or post a notification. Each case
 * grants the notification permission and empties both preference stores first. Armed alarms are
 * found afterwards by the request code of their PendingIntent: 15 for the daily report, 21 for
 * water and 27 for the plan workout.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.util.AppSettings;
import bj.ActivityLauncher;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.receiver.PedometerReceiver;

/** Reminders (jobs H1-H4): saved on the reminder screen, armed as exact alarms, shown when they fire. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ReminderJobsTest {
    /**
     * Set in setUp, so every case gets the current Robolectric application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting POST_NOTIFICATIONS keeps the runtime permission from blocking the notification
        // the workout case expects.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // each case starts as a fresh install (the app keeps its preference stores in statics)
        AppSettings.getConfigPreferences(app).edit().clear().commit();
        AppSettings.getDefaultPrefs(app).edit().clear().commit();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOfType(int type) {
        // Only alarms set with a PendingIntent are checked; alarms set with a listener have a null
        // operation and are skipped.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The first alarm whose request code equals type is returned, and null means no such
            // alarm is armed.
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == type) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Opens the reminder screen up to its first resume: there the app stops at a hidden-key
     * collision (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored
     * under the same empty hidden key), so the jobs run on the screen as onCreate/onStart leave it.
     */
    private ReminderActivity open(int type) {
        // As with the plan setup, the queued intent is reused so the screen gets the type extra
        // that startForType put on it.
        ReminderActivity.startForType(app, type);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ReminderActivity.class, started).create().start().postCreate(null).visible().get();
    }

    @Test
    public void savingTheDailyReportReminderSchedulesItAt0830() {
        // Type 0 is the daily-report reminder, saved here with its preset values untouched.
        ReminderActivity activity = open(0);
        activity.findViewById(R.id.tv_save_button).performClick();

        assertTrue(activity.isFinishing());
        // Time is stored as hour × 100 + minute, so 830 is 08:30 and 1830 below is 18:30.
        assertEquals(830, ActivityLauncher.getLong(app, "key_reminder_time", -1));
        // Days are a seven-bit mask with one bit per weekday, so 0b1111111 (127) means every day.
        assertEquals(0b1111111, ActivityLauncher.getLong(app, "key_reminder_day", -1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOfType(15);
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        // The trigger time is turned back into local calendar fields to check the hour and the
        // minute.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The next 08:30 is never more than a day away, so this bound shows the alarm is set for
        // its coming occurrence.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 24 * 3600_000L);
    }

    @Test
    public void aReminderSwitchedOffIsNotArmed() {
        ReminderActivity activity = open(0);
        ((androidx.appcompat.widget.SwitchCompat) activity.findViewById(R.id.sc_button)).setChecked(false);
        // Saving with the switch off must store false and arm nothing.
        activity.findViewById(R.id.tv_save_button).performClick();

        // The fallback true would come back if nothing were stored, so false shows the switch
        // state was saved.
        assertFalse(ActivityLauncher.getBoolean(app, "key_reminder_switch", true));
        assertNull(alarmOfType(15));
    }

    @Test
    public void theWorkoutReminderKeepsItsOwnTimeAndDays() {
        // Type 2 is the workout reminder, which keeps its own switch, time and day keys.
        ReminderActivity activity = open(2);
        ((androidx.appcompat.widget.SwitchCompat) activity.findViewById(R.id.sc_button)).setChecked(true);
        activity.findViewById(R.id.tv_save_button).performClick();

        assertTrue(ActivityLauncher.getBoolean(app, "key_reminder_workout_switch", false));
        assertEquals(1830, ActivityLauncher.getLong(app, "key_reminder_workout_time", -1));
        // The daily-report time key stays unset and reads as its -1 fallback, so the two reminders
        // do not share storage.
        assertEquals(-1, ActivityLauncher.getLong(app, "key_reminder_time", -1));
    }

    @Test
    public void snoozingTheWaterReminderRearmsItInFiveMinutes() {
        // before is read ahead of the broadcast, so trigger minus before is at least the
        // five-minute snooze; the upper bound allows 5 s for the test's own run.
        long before = System.currentTimeMillis();
        // onReceive is called directly on a new receiver, so no broadcast dispatch is involved.
        new PedometerReceiver().onReceive(app,
                new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SNOOZE_REMINDER_WATER"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarmOfType(21);
        assertNotNull(alarm);
        long delay = alarm.triggerAtTime - before;
        assertTrue(delay >= 5 * 60_000L && delay < 5 * 60_000L + 5_000L);
    }

    @Test
    public void theDailyReportAlarmAsksTheNotificationServiceForTheReminder() {
        ActivityLauncher.setProfileSet(app, false);
        Intent alarm = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_ALARM_JOB").putExtra("type", 15);
        new PedometerReceiver().onReceive(app, alarm);

        Intent service;
        boolean shown = false;
        // Every started service is drained, and the check passes if any of them carries the
        // show-reminder action.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            shown |= "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER".equals(service.getAction());
        }
        assertTrue(shown);
        // Once fired, the daily-report alarm is no longer in the scheduled list.
        assertNull(alarmOfType(15));
    }

    @Test
    public void theWorkoutAlarmShowsTheTodaysPlanReminderOnceTheGuideIsDone() {
        Intent alarm = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_ALARM_JOB").putExtra("type", 27);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        new PedometerReceiver().onReceive(app, alarm);   // a new install: the profile guide is still due
        assertNull(shadowOf(manager).getNotification(27));

        // markGuideFinished has to clear the profile-setup need, since the first broadcast above
        // showed that need holds the notification back.
        ActivityLauncher.markGuideFinished(app);
        assertFalse(ActivityLauncher.needsProfileSetup(app));
        new PedometerReceiver().onReceive(app, alarm);
        // 27 is both the alarm type and the notification id.
        Notification shown = shadowOf(manager).getNotification(27);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.plan_reminder_title), shadowOf(shown).getContentTitle().toString());
        // getSavedIntent returns the intent inside the notification's tap PendingIntent, whose
        // bundle_key_reason extra is expected to be 768.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(768, tap.getIntExtra("bundle_key_reason", 0));
    }
}
