package util;

import android.content.Context;

import app.timeline2.BackupData;
import app.util.AppSettings;

/**
 * The notification and sync services' helpers: a view of {@link AppSettings} under the names
 * those services use. Names AppSettings already has are inherited; the others stand here, each
 * over the AppSettings member that does the work.
 */
public class ActivityLauncher extends AppSettings {
    /** The walking speed of the last status the notification service received. */
    public static double currentSpeed;

    public static int checkGoalReached(Context context, int steps, String source) {
        return checkGoal(context, steps, source);
    }

    public static boolean checkNewRecord(Context context, int steps, String source) {
        return checkStepNewRecord(context, steps, source);
    }

    public static Integer getStepsToGoal(Context context, int steps, int mode) {
        return checkNearlyGoal(context, steps, mode);
    }

    public static String getSavedEmail(Context context) {
        return getGoogleDriveAccountName(context);
    }

    public static void clearSavedEmail(Context context, String email) {
        setGoogleDriveAccountName(context, email);
    }

    public static void saveSyncTime(Context context, long time) {
        setLastSyncTime(context, time);
    }

    public static void registerSync(Context context) {
        isSyncing = true;
    }

    /** The sync is over: its merged backup, when there is one, is applied. */
    public static void unregisterSync(Context context, Object mergedData) {
        isSyncing = false;
        if (mergedData instanceof BackupData) {
            handleDataSync(context, (BackupData) mergedData);
        }
    }

    /** Returns whether the settings changed since the last call, and clears the mark. */
    public static boolean consumeSettingsChanged(Context context) {
        boolean changed = isLanguageChanged(context);
        if (changed) {
            setLanguageChanged(context, false);
        }
        return changed;
    }

    public static String formatSteps(Context context, int steps) {
        return formatNumber(context, steps);
    }

    public static int getCoachGender(Context context) {
        return getGender(context);
    }

    public static int getWaterGoal(Context context, Long value) {
        return getWaterGoalIndex(context, value);
    }

    public static long getWaterDay(Context context, Long value) {
        return getWaterCupUnit(context, value);
    }

    public static String getWaterRecords(Context context, String value) {
        return getWaterNowData(context, value);
    }

    public static float getWaterTarget(Context context, int goalIndex, long unit) {
        return getWaterGoal(context, goalIndex, unit);
    }

    public static float getWaterIntake(Context context, String records, long unit, long[] outDay) {
        return parseStepData(context, records, unit, null, outDay);
    }

    public static boolean isCounterChannelSkipped(Context context) {
        return !isNotificationOn(context);
    }

    public static boolean isCounterEnabled(Context context) {
        return shouldStayAlive(context);
    }

    public static boolean isCounterNotificationEnabled(Context context) {
        return isNotificationOn(context);
    }

    public static boolean isDayEnabled(Context context, int dayOfWeek, long bitmask) {
        return isWeekdayChecked(context, dayOfWeek, bitmask);
    }

    public static boolean isNearGoalDebug() {
        return isTrackingEnabled();
    }

    public static boolean isNearGoalEnabled(Context context) {
        return getBooleanSafe(context, "key_near_goal_notice", true);
    }

    public static boolean isWaterEnabled(Context context, Boolean value) {
        return boolPref(context, "key_water_tracker", value, true);
    }

    public static int legacyRequestCode(int requestCode) {
        return requestCode;
    }

    public static void onDateChanged(Context context) {
        initTodaySteps(context);
    }

    public static int prefInt(Context context, String key, Integer value, int defaultValue) {
        return syncInt(context, key, value, defaultValue);
    }

    public static int readOrWriteInt(Context context, String key, Integer value, int defaultValue) {
        return getOrSetInt(context, key, value, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLongPref(context, key, value);
    }

    public static void saveStepStatus(Context context, int steps, double calories) {
        setLastShowSteps(context, steps);
    }

    public static void syncCounterState(Context context) {
        requestServiceUpdate(context);
    }
}
