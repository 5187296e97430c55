package utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;

import app.util.AppSettings;

/**
 * The step-length, workout and debug screens' helpers: a view of {@link AppSettings} under the
 * names those screens use. Names AppSettings already has are inherited; the others stand here,
 * each over the AppSettings member that does the work.
 */
public class ActivityLauncher extends AppSettings {

    public static Spanned applyFont(CharSequence text, String family) {
        return createTypefaceSpan(text, family);
    }

    /** The stride that follows from a height: 40% of it, in the height's unit. */
    public static float calcStepLength(Context context, float height) {
        return roundScaled(context, height);
    }

    public static float convertLength(float value, int fromUnit, boolean convert, int min, int max) {
        return clampUnitValue(value, fromUnit, convert, min, max);
    }

    public static String formatLength(Context context, float length, int unit) {
        return formatHeightForUnit(context, length, unit);
    }

    public static String formatProgress(Context context, float progress, int decimals) {
        return formatPercent(context, progress, decimals);
    }

    public static String formatWeight(Context context, float weight, int decimals) {
        return toLocalDecimal(context, formatNumber(weight, decimals));
    }

    public static int getWeightUnit(Context context) {
        return getUnitType(context);
    }

    public static void saveHeight(Context context, float height, int unit, boolean fromConfig) {
        setHeightAndUnit(context, height, unit, fromConfig);
    }

    public static void saveStepLength(Context context, float length, int unit) {
        saveStepStride(context, length, unit);
    }

    /** The workout set (0 or 1) the daily workouts and their orders are kept for. */
    public static int getPrinciple(Context context) {
        return getWeekStartDay(context);
    }

    public static String getOrPutString(Context context, String key, String value, String defaultValue) {
        return getOrSetString2(context, key, value, defaultValue);
    }

    public static String getFeedbackTag(Context context, String value) {
        return getOrSetString2(context, "key_feedback_tag", value, "");
    }

    public static void markShown(Context context, int times) {
        syncInt(context, "key_feedback_shown", times, 0);
    }

    /** How many days of the week are done, from the week's bit mask of days done (bit 0 the first day). */
    public static int getDayOffset(int finishedDays) {
        return app.util.CoordFormat.countSetBits(finishedDays);
    }

    public static boolean isDailyHiddenLanguage(Context context) {
        return isLocaleRestricted(context);
    }

    public static boolean isPremium(Context context) {
        return hasRemovedAds(context);
    }

    public static void markExerciseComplete(Context context) {
        saveBoolean(context, "key_is_daily_first_complete", true);
    }

    public static void setPayState(Context context, boolean paid) {
        syncInt(context, "key_daily_save_pay_status", paid ? 1 : 0, -1);
    }

    public static void setDebugDate(Context context, long date) {
        putLongPref(context, "key_debug_date", date);
    }

    public static void generateTestData(Context context) {
        clearOldVersionData(context);
    }

    public static void showNearGoal(Context context) {
        showNearGoalNotification(context);
    }

    public static void sendBroadcastAction(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public static void startActivity(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static void launchIntent(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static void start(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static boolean isKeepAliveEnabled(Context context) {
        return shouldStayAlive(context);
    }

    public static void enableKeepAlive(Context context) {
        setShouldAlive(context, true);
    }
}
