/*
 * Gives named switches over FeatureFlags. Each boolean reads a number config under a fixed key,
 * with its default given as 1 or 0, and counts any non-zero value as on. Some names are aliases
 * that return exactly what another method returns. canShowDailyReport also needs the local
 * notification setting, and the two numeric getters return config values as long.
 */
package gi;

import android.content.Context;

import app.config2.FeatureFlags;
import app.util.AppSettings;

/**
 * The remote switches of the main, splash, report, plan and notification screens, each read with
 * FeatureFlags under its key with its default while nothing has been fetched.
 */
public class SettingsChecker {
    private static boolean adsInitialized;

    /**
     * A true default becomes 1 and false becomes 0. Any non-zero config reads as true, so 2 or -1
     * count as on.
     */
    private static boolean on(Context context, String key, boolean defaultValue) {
        return FeatureFlags.getNumberConfig(context, key, defaultValue ? 1 : 0) != 0;
    }

    /** Reads the remote values the splash screen needs once, so later reads are cheap. */
    public static void init(Context context) {
        // The return value is ignored; only the call is needed here.
        FeatureFlags.isPlanEnabledCached(context);
    }

    public static boolean isPlanOn(Context context) {
        // Unlike the other flags, this goes straight to FeatureFlags' plan check instead of
        // through on.
        return FeatureFlags.isPlanEnabled(context);
    }

    public static boolean isAdDirect(Context context) {
        return on(context, "ad_direct", false);
    }

    public static boolean isInnerAdOn(Context context) {
        return on(context, "inner_ad", true);
    }

    public static void setAdsInitialized(Context context, boolean initialized) {
        adsInitialized = initialized;
    }

    public static boolean isEditStepsGuideOff(Context context) {
        return on(context, "edit_steps_guide_off", false);
    }

    public static boolean isEditEnabled(Context context) {
        return on(context, "edit_steps", true);
    }

    public static boolean isWaterOnToday(Context context) {
        return on(context, "water_on_today", true);
    }

    public static boolean isBackupReguideOn(Context context) {
        return on(context, "backup_reguide", false);
    }

    public static boolean isAutoBackupOn(Context context) {
        return on(context, "auto_backup", true);
    }

    public static boolean isRestoreEnabled(Context context) {
        return on(context, "restore", true);
    }

    public static boolean isYearOnly(Context context) {
        return on(context, "plan_year_only", false);
    }

    public static boolean isYearlyOnly(Context context) {
        // An alias with the same key and default as isYearOnly.
        return isYearOnly(context);
    }

    /** The free storage, in bytes, below which the main screen warns. */
    public static long getMinFreeSpace(Context context) {
        // The config is in megabytes and the result in bytes: the default 50 gives 50 × 1024 ×
        // 1024 = 52,428,800. The multiplication is done in long, so a large config can't overflow
        // int.
        return FeatureFlags.getNumberConfig(context, "min_free_space_mb", 50).longValue() * 1024L * 1024L;
    }

    public static boolean isFeedbackQueryOn(Context context) {
        return on(context, "feedback_query", true);
    }

    public static boolean isStorageCheckOn(Context context) {
        return on(context, "storage_check", true);
    }

    public static boolean isNewRate(Context context) {
        return on(context, "new_rate", false);
    }

    public static boolean useSecondRemoveAds(Context context) {
        return on(context, "second_remove_ads", false);
    }

    public static boolean skipReportOnZero(Context context) {
        return on(context, "skip_report_on_zero", true);
    }

    public static boolean skipEmptyDailyReport(Context context) {
        // An alias with the same key and default as skipReportOnZero.
        return skipReportOnZero(context);
    }

    public static boolean isNewAchievementList(Context context) {
        return on(context, "new_achievement_list", false);
    }

    public static boolean isDailyAb(Context context) {
        return on(context, "daily_ab", false);
    }

    public static boolean isAchievementEnabled(Context context) {
        return on(context, "achievement", true);
    }

    public static boolean isNearGoalRepeatMode(Context context) {
        return on(context, "near_goal_repeat", false);
    }

    /** The daily report shows when the notification is on and the daily report switch is on. */
    public static boolean canShowDailyReport(Context context) {
        // The notification setting is checked first, so the remote flag is read only when
        // notifications are on.
        return AppSettings.isNotificationOn(context) && on(context, "daily_report", true);
    }

    public static long getDailyReportDelay(Context context) {
        // The config value is returned unchanged as a long, with 1000 as the default.
        return FeatureFlags.getNumberConfig(context, "daily_report_delay", 1000).longValue();
    }

    public static long getSplashAnimTime(Context context) {
        // Returned unchanged as a long, with 2000 as the default.
        return FeatureFlags.getNumberConfig(context, "splash_anim_time", 2000).longValue();
    }
}
