package bj;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import app.timeline2.Session;
import app.util.AppSettings;
import app.util.LocalDataCleaner;
import model.DailyRecord;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.EmptyActivity;
import util.NotificationChannels;

/**
 * The walking plan: the value the plan-setup pages build, the level it is saved as, and the plan's
 * days.
 * <p>The setup value packs one byte each (the layout of {@link PlanUtils#makePlanId}): the goal
 * (bits 0-7: 1 weight, 2 fitness, 3 relax, 4 sleep), the next page to show (bits 8-15), the daily
 * time (bits 16-23) and the step count (bits 24-31); a choice of 0 is not made yet. The pages are
 * 0 the daily time (entered from the settings), 1 the goal, 2 the daily time and 3 the step count,
 * whose confirm button ends the setup.</p>
 * <p>The saved level ("key_plan_goal") is goal * 10 + step count, so 10-19 lose weight, 20-29
 * fitness, 30-39 relax and 40-49 sleep; 0 means no plan. A plan runs {@link #WEEKS} weeks of
 * seven days, and a day is done once a walk of that level, week and day is stored.</p>
 */
public class PlanStore {
    public static final int WEEKS = 4;
    public static final int DAYS_PER_WEEK = 7;
    private static final int LAST_PAGE = 3;
    private static final int PAGE_SHIFT = 8;
    private static final int[] SLOT_SHIFTS = {0, 16, 24};

    /** Makes a choice (slot 0 goal, 1 daily time, 2 step count) on a page; the next page follows it. */
    public static int setOption(int value, int slot, int page, int option) {
        int shift = SLOT_SHIFTS[slot];
        value = (value & ~(0xFF << shift)) | ((option & 0xFF) << shift);
        return withPage(value, Math.min(page + 1, LAST_PAGE));
    }

    public static int getOption(int value, int slot) {
        return (value >>> SLOT_SHIFTS[slot]) & 0xFF;
    }

    /** The page to show for this value, at most limit. */
    public static int findStep(int value, int limit, boolean capAtLastPage) {
        int page = (value >>> PAGE_SHIFT) & 0xFF;
        if (capAtLastPage) {
            page = Math.min(page, LAST_PAGE);
        }
        return Math.min(page, limit);
    }

    /** The value as it stands when that page is shown (going forward or back to it). */
    public static int valueForStep(int value, int page) {
        return withPage(value, page);
    }

    /** The level a finished setup is saved as. */
    public static int toPlanGoal(int value) {
        return getOption(value, 0) * 10 + getOption(value, 2);
    }

    private static int withPage(int value, int page) {
        return (value & ~(0xFF << PAGE_SHIFT)) | ((page & 0xFF) << PAGE_SHIFT);
    }

    /** The level of the plan the user set up, 0 without one. */
    public static int getPlanLevel(Context context) {
        return ActivityLauncher.intPreference(context, "key_plan_goal", null, 0);
    }

    /** Days a column of the plan calendar holds: one week. */
    public static int getColumnCount(Context context, int minColumns, boolean landscape) {
        return DAYS_PER_WEEK;
    }

    /**
     * The days of the plan of this level, first to last, each done when a walk of its week and day
     * is stored. Sets DailyRecord.completedCount, currentIndex (the first day not done, from 1) and
     * shortcutIndex (the day the home shortcut opens: the same day).
     */
    public static List<DailyRecord> loadPlans(Context context, int level) {
        boolean[] done = new boolean[WEEKS * DAYS_PER_WEEK];
        long[] times = new long[done.length];
        for (Session session : LocalDataCleaner.loadSessions(context, level, null, null)) {
            int index = DailyRecord.toIndex(session.getWeek(), session.getDay()) - 1;
            if (index >= 0 && index < done.length) {
                done[index] = true;
                times[index] = session.getTime();
            }
        }
        List<DailyRecord> days = new ArrayList<>(done.length);
        DailyRecord.completedCount = 0;
        DailyRecord.currentIndex = 0;
        for (int i = 0; i < done.length; i++) {
            DailyRecord day = new DailyRecord(0, level, i % DAYS_PER_WEEK + 1, i + 1);
            if (done[i]) {
                day.setTime(times[i]);
                DailyRecord.completedCount++;
            } else if (DailyRecord.currentIndex == 0) {
                DailyRecord.currentIndex = i + 1;
            }
            days.add(day);
        }
        if (DailyRecord.currentIndex == 0) {
            DailyRecord.currentIndex = done.length;
        }
        DailyRecord.shortcutIndex = DailyRecord.currentIndex;
        return days;
    }

    /**
     * The workout reminder (alarm 27, set by ReminderActivity's workout page on the chosen days and
     * time): a notification whose tap opens the Today tab on today's plan (reason 768). Like the
     * other reminders it stays away while the profile guide is still due.
     */
    public static void showWorkoutReminder(Context context) {
        if (AppSettings.isProfileSet(context)) {
            return;
        }
        Intent intent = new Intent(context, EmptyActivity.class).setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("bundle_key_reason", 768);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0x1b, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationChannels.alarmChannel = NotificationChannels.ensureAlarmChannel(context, NotificationChannels.alarmChannel, "step_alarm_channel", NotificationChannels.alarmVibration);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "step_alarm_channel")
                .setSmallIcon(R.drawable.ic_notification_v21)
                .setContentTitle(context.getString(R.string.plan_reminder_title))
                .setContentText(context.getString(R.string.plan_reminder_text))
                .setAutoCancel(true)
                .setVibrate(NotificationChannels.alarmVibration)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(0x1b, builder.build());
    }
}
