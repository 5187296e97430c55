package steptracker.stepcounter.pedometer.utils;

import android.content.Context;

import java.util.ArrayList;

import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.timeline2.DailyUsage;
import model.DailySummary;

/**
 * The settings and step totals the records screens (timeline and achievements) read: the shared
 * settings of {@link bj.ActivityLauncher} plus the totals of the stored days.
 */
public class RecordPrefs extends bj.ActivityLauncher {

    /** Today's steps and calories from today's stored record. */
    public static void loadTodayData(Context context) {
        long today = DateUtil.todayKey();
        for (DailyUsage record : StepHistoryManager.ensureRecords()) {
            if (record.day == today) {
                DailySummary summary = DailySummary.of(record);
                todaySteps = summary.getSteps();
                calories = summary.getCalories();
                return;
            }
        }
        todaySteps = 0;
        calories = 0;
    }

    /** The steps (type 0) or calories (type 1) of all stored days before today. */
    public static Double getHistoryTotal(Context context, int type) {
        long today = DateUtil.todayKey();
        double total = 0;
        for (DailyUsage record : StepHistoryManager.ensureRecords()) {
            if (record.day == today) {
                continue;
            }
            DailySummary summary = DailySummary.of(record);
            total += type == 0 ? summary.getSteps() : summary.getCalories();
        }
        return total;
    }

    /** The index of the highest step badge the user has seen, -1 before the first. */
    public static int getLastBadgeLevel(Context context) {
        return getConfigPreferences(context).getInt("key_last_badge_level", -1);
    }

    public static void setLastBadgeLevel(Context context, int level) {
        getConfigPreferences(context).edit().putInt("key_last_badge_level", level).apply();
    }

    /** Whether a badge was reached that the achievements page has not shown yet. */
    public static boolean hasNewBadge(Context context) {
        return getConfigPreferences(context).getBoolean("key_has_new_badge", false);
    }

    /** Remembers the days deleted from the timeline, with the time they were deleted. */
    public static void saveDeleted(Context context, ArrayList<Long> dayKeys, long timeMillis) {
        StringBuilder days = new StringBuilder(getConfigPreferences(context).getString("key_deleted_days", ""));
        for (Long day : dayKeys) {
            if (days.length() > 0) {
                days.append(',');
            }
            days.append(day);
        }
        getConfigPreferences(context).edit()
                .putString("key_deleted_days", days.toString())
                .putLong("key_deleted_time", timeMillis)
                .apply();
    }
}
