/*
 * Opens the workout-done screen with fixed results and a type_from of daily or plan, lets its
 * delayed work run, then answers the dialogs it shows. After the first daily workout the screen
 * prompts for a reminder. Accepting it leads to a repeat-days dialog whose choice is saved under
 * the key_reminder_daily keys and scheduled as an alarm with request code 28. The plan path and
 * the path with notifications off show no prompt, and a missing type_from closes the screen. setUp
 * clears the stored preferences and grants notification and exact-alarm permission, so every test
 * starts able to schedule.
 */
package steptracker.stepcounter.pedometer.dailyworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyExerciseDoneActivity;
import util.ActivityLauncher;

/** The workout-done screen (job E6): results, and the daily-exercise reminder offered after the first daily workout. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DailyExerciseDoneTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh install: the app keeps its preferences in statics, which outlive one test.
        ActivityLauncher.getConfigPreferences(app).edit().clear().commit();
        // Granting POST_NOTIFICATIONS and allowing exact alarms keeps the reminder path reachable.
        // The notifications test turns notifications off on its own.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * A total_time of 90 is shown as "01:30", that is 1 minute and 30 seconds, as the first test
     * checks.
     */
    private DailyExerciseDoneActivity open(String from) {
        Intent intent = new Intent(app, DailyExerciseDoneActivity.class)
                .putExtra("type_from", from)
                .putExtra("total_time", 90)
                .putExtra("total_calories", 12.0)
                .putExtra("workout_id", 1L);
        // Not resumed: the first resume after a start stops at WeekStreakHelper.checkWeeklyStreak
        // (its hidden keys are all "", so it reads a String where it wrote an Int).
        DailyExerciseDoneActivity activity = Robolectric.buildActivity(DailyExerciseDoneActivity.class, intent).create().start().postCreate(null).get();
        // Moves the clock on 300 ms so the prompt, which the screen posts with a delay, exists
        // before ShadowDialog is read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        return activity;
    }

    private boolean dailyAlarmSet() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms set with a listener carry no PendingIntent, hence the null check. The
            // reminder is told apart from other alarms only by its request code.
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == 28) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFirstDailyWorkoutSetsTheDailyExerciseReminder() {
        DailyExerciseDoneActivity activity = open("type_from_daily");
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.tv_time_data2)).getText().toString());

        // The first dialog is an AppCompat AlertDialog, and its positive button opens the
        // repeat-days MaterialDialog that the next lines confirm.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog repeat = (MaterialDialog) ShadowDialog.getLatestDialog();
        repeat.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(ActivityLauncher.getBoolean(app, "key_reminder_daily_switch", false));
        // 830 and the seven-bit mask are the values saved when the repeat dialog is confirmed
        // without any change.
        assertEquals(830, ActivityLauncher.getLong(app, "key_reminder_daily_time", -1));
        assertEquals(0b1111111, ActivityLauncher.getLong(app, "key_reminder_daily_interval", -1));
        assertTrue(dailyAlarmSet());
    }

    @Test
    public void theRepeatDialogRefusesAReminderOnNoDay() {
        open("type_from_daily");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog repeat = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView days = repeat.getRecyclerView();
        // Each pass measures and lays out the list again so that a view holder exists for the row.
        // Clicking all seven rows clears every day from the full mask.
        for (int i = 0; i < 7; i++) {
            days.measure(0, 0);
            days.layout(0, 0, 1000, 2000);
            days.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // With no day chosen the confirm button is disabled, so a reminder with an empty mask
        // can't be saved.
        assertFalse(repeat.getActionButton(DialogAction.POSITIVE).isEnabled());
        // Reselecting position 2 on its own stores 0b100, which is 4, with only bit 2 set for the
        // third row.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        repeat.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0b100, ActivityLauncher.getLong(app, "key_reminder_daily_interval", -1));
    }

    @Test
    public void withoutNotificationsThePromptIsSkippedAndNotOfferedAgain() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        open("type_from_daily");
        assertNull(ShadowDialog.getLatestDialog());
        // The first-complete flag is set even though the prompt was skipped. Because of that, the
        // second open, with notifications back on, still shows no dialog.
        assertTrue(ActivityLauncher.getBoolean(app, "key_is_daily_first_complete", false));

        shadowOf(notifications).setNotificationsEnabled(true);
        open("type_from_daily");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePlanDoneScreenOffersNoReminderAndCountsStretches() {
        DailyExerciseDoneActivity activity = open("type_from_plan");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);
        // The plan path is expected to leave 2 under key_stretch_count, as this call reads it
        // back.
        assertEquals(2, ActivityLauncher.readOrWriteInt(app, "key_stretch_count", null, 1));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.ctl_reminder).getVisibility());
        // The plan path schedules no alarm with the reminder's request code.
        assertFalse(dailyAlarmSet());
    }

    /**
     * With no type_from extra, onCreate finishes the screen, so only create is called.
     */
    @Test
    public void withoutTypeFromTheScreenCloses() {
        Intent intent = new Intent(app, DailyExerciseDoneActivity.class);
        DailyExerciseDoneActivity activity = Robolectric.buildActivity(DailyExerciseDoneActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
