/*
 * Reads the app's remote switches and numbers from PrefsReader, plus a few local settings and the
 * activity-recognition permission. Most on/off switches go through flag(), which stores a boolean
 * default as 1 or 0 and treats any nonzero stored number as on. Text-valued switches go through
 * resolveAbConfig, which also accepts "true" or "false". PermissionKeys switches are resolved once
 * into the shared BoolSettingsView.values array, and a few other values are kept in static fields.
 * Those cached values don't follow later remote changes unless their slot or field is cleared.
 */
package app.config2;

import android.content.Context;
import android.text.TextUtils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.constants.Constants;
import app.constants.PermissionKeys;
import app.constants.Prefs;
import app.util.AppSettings;
import app.util.UpgradeUserFlag;
import app.util.BoolSettingsView;
import prefs.PrefsReader;

/**
 * Remote switches and numbers. Each value is read from the remote configuration store
 * ({@link PrefsReader}) under its key and falls back to the default given here while nothing has
 * been fetched.
 */
public class FeatureFlags {
    /** The notification group name of the daily reminder test. */
    public static String reminderNotifyGroup = "A";
    /**
     * Set only by the first isPlanEnabledCached call and never cleared here, so that method keeps
     * its first answer for the rest of the process.
     */
    private static Boolean planEnabledCache;
    /**
     * Null until getXiaomiLockGroup first reads it; clearXiaomiGroup sets it back to null so the
     * next call reads the store again.
     */
    private static Integer xiaomiLockGroup;
    /**
     * Set only by onPrivacyOpened; it is static, so it lasts as long as the process.
     */
    private static boolean privacyOpened;

    /**
     * Returns a boxed Integer; the long getters below widen it with longValue, so their stored
     * values stay within int range.
     */
    public static Integer getNumberConfig(Context context, String key, int defaultValue) {
        return PrefsReader.getInt(context, key, defaultValue);
    }

    /**
     * A key that was never fetched reads as an empty string, not null.
     */
    public static String getStringConfig(Context context, String key) {
        return PrefsReader.getString(context, key, "");
    }

    /**
     * Passing the boolean default as 1 or 0 makes an absent key give back that default; a stored 2
     * or -1 counts as on.
     */
    private static boolean flag(Context context, String key, boolean defaultValue) {
        // With no context the store is not touched, so callers without a context get the built-in
        // default.
        if (context == null) {
            return defaultValue;
        }
        return getNumberConfig(context, key, defaultValue ? 1 : 0) != 0;
    }

    /** override wins when given; otherwise the stored value of key, "true"/"false" or a number. */
    public static Boolean resolveAbConfig(Context context, Boolean override, Boolean defaultValue, String key) {
        // An override wins even when the context is null or the key is empty.
        if (override != null) {
            return override;
        }
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // Trimming and the case-insensitive compare make " TRUE " count as true.
        String value = PrefsReader.getString(context, key, "").trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        // A missing key reads as "", which parseInt rejects, so the default comes back. "0" gives
        // false, "3" gives true, and "yes" gives the default.
        try {
            return Integer.parseInt(value) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same order as resolveAbConfig (override, then the default when there is no context or key),
     * but reads the numeric store directly.
     */
    public static Integer resolveIntConfig(Context context, Integer override, Integer defaultValue, String key) {
        if (override != null) {
            return override;
        }
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return getNumberConfig(context, key, defaultValue);
    }

    /** A switch is resolved once and kept in BoolSettingsView.values, which the debug page edits. */
    public static boolean isSwitchEnabled(Context context, PermissionKeys key) {
        // One slot per PermissionKeys constant, indexed by ordinal, so the array must be at least
        // as long as PermissionKeys.values(). A null slot means not yet resolved; whatever is
        // resolved stays cached, including a default chosen because the context was null.
        Boolean[] values = BoolSettingsView.values;
        int index = key.ordinal();
        if (values[index] == null) {
            // The default passed in already prefers a debug override that AppSettings.syncInt
            // stored for a synced key. A key with an empty key string, such as END, always
            // resolves to that default.
            values[index] = resolveAbConfig(context, null, key.getDefault(context), key.getKey());
        }
        return values[index];
    }

    /**
     * Shares the same cached slot, so it always agrees with isSwitchEnabled.
     */
    public static boolean isFeatureEnabled(Context context, PermissionKeys key) {
        return isSwitchEnabled(context, key);
    }

    /**
     * Rereads the store on each call; on by default.
     */
    public static boolean isPlanEnabled(Context context) {
        return flag(context, "plan_switch", true);
    }

    /**
     * Cached variant: the first answer is kept even if plan_switch changes later.
     */
    public static boolean isPlanEnabledCached(Context context) {
        if (planEnabledCache == null) {
            planEnabledCache = isPlanEnabled(context);
        }
        return planEnabledCache;
    }

    public static boolean isPlanUnderReview(Context context) {
        return flag(context, "plan_under_review", false);
    }

    /**
     * Read as text, not through flag; a missing value gives group "A".
     */
    public static String getPlanGuideGroup(Context context) {
        return PrefsReader.getString(context, "plan_guide_group", "A");
    }

    public static String getPlanFirstBillingGroup(Context context) {
        return PrefsReader.getString(context, "plan_first_billing_group", "A");
    }

    public static boolean isPlanGuideAlwaysOn(Context context) {
        return flag(context, "plan_guide_always_on", false);
    }

    /**
     * Only an exact "B" counts; "b", "C" or a missing value all mean group A.
     */
    public static boolean isPlanPriceTestB(Context context) {
        return "B".equals(PrefsReader.getString(context, "plan_price_group", "A"));
    }

    public static boolean isAnnualPlan(Context context) {
        return flag(context, "plan_annual", false);
    }

    public static boolean useAlternateCta(Context context) {
        return flag(context, "plan_alternate_cta", false);
    }

    public static boolean useAltPriceCopy(Context context) {
        return flag(context, "remove_ads_alt_price_copy", false);
    }

    public static boolean isPromoIconEnabled(Context context) {
        return flag(context, "promo_icon", false);
    }

    public static boolean isNewFeaturesEnabled(Context context) {
        return flag(context, "new_features", true);
    }

    public static boolean isVariantEnabled(Context context) {
        return flag(context, "variant_enabled", false);
    }

    /** The phone-lock guide group of Xiaomi devices, drawn once and kept. */
    public static Integer getXiaomiLockGroup(Context context) {
        // Stays fixed after the first read, with 0 when absent, until clearXiaomiGroup runs.
        if (xiaomiLockGroup == null) {
            xiaomiLockGroup = getNumberConfig(context, "xiaomi_lock_group", 0);
        }
        return xiaomiLockGroup;
    }

    public static void clearXiaomiGroup() {
        xiaomiLockGroup = null;
    }

    /**
     * A stored "b" gives "_b"; a missing value gives "_a".
     */
    public static String getAbGroupSuffix(Context context) {
        return "_" + PrefsReader.getString(context, "ab_group", "a");
    }

    /**
     * Returns the same suffix as getAbGroupSuffix.
     */
    public static String getLabelSuffix(Context context) {
        return getAbGroupSuffix(context);
    }

    public static boolean isKeepAliveAllowed(Context context) {
        return flag(context, "keep_alive_allowed", true);
    }

    public static boolean isKilledRetainDialogEnabled(Context context) {
        return flag(context, "killed_retain_dialog", false);
    }

    public static boolean isPermissionGuideTestGroup(Context context) {
        return flag(context, "permission_guide_test", false);
    }

    public static boolean isMainPermissionGuideEnabled(Context context) {
        return flag(context, "main_permission_guide", true);
    }

    public static boolean isEditWebLoadEnabled(Context context) {
        return flag(context, "edit_web_load", false);
    }

    /** Remembers for this process that the privacy page was opened. */
    public static void onPrivacyOpened() {
        privacyOpened = true;
    }

    public static boolean isHomeSystemBarHidden(Context context) {
        return flag(context, "home_system_bar_hidden", false);
    }

    public static boolean isFlexibleUpgrade(Context context) {
        return flag(context, "flexible_upgrade", true);
    }

    public static boolean isReminderCheckShown(Context context) {
        return flag(context, "reminder_check_shown", false);
    }

    /**
     * Reads the static reminderNotifyGroup field, not the remote store, and ignores the context.
     * The compare is case-sensitive.
     */
    public static boolean isReminderNotifyGroupA(Context context) {
        return "A".equals(reminderNotifyGroup);
    }

    public static boolean isAlwaysOnSecondary(Context context) {
        return flag(context, "always_on_secondary", false);
    }

    public static boolean isDailyReminderEnabled(Context context) {
        return flag(context, "daily_reminder", true);
    }

    public static boolean isDailyStepReminderEnabled(Context context) {
        return flag(context, "daily_step_reminder", false);
    }

    public static boolean isReminderEnabled(Context context) {
        return flag(context, "reminder_enabled", true);
    }

    /**
     * Reads the "daily_workout" key, on by default.
     */
    public static boolean isAlwaysAllowed(Context context) {
        return flag(context, "daily_workout", true);
    }

    public static boolean isNewUserBannerNewFirst(Context context) {
        return flag(context, "new_user_banner_new_first", false);
    }

    public static boolean isAdvancedFeatureEnabled(Context context) {
        return flag(context, "advanced_feature", false);
    }

    public static boolean isNotificationAnimationEnabled(Context context) {
        return flag(context, "notification_animation", false);
    }

    public static int getUseCounter(Context context) {
        return getNumberConfig(context, "use_counter", 0);
    }

    public static boolean isCrashLogEnabled(Context context) {
        return flag(context, "crash_log", true);
    }

    public static boolean isNonCrashLogEnabled(Context context) {
        return flag(context, "non_crash_log", false);
    }

    /**
     * Like every long getter here, it reads an int and widens it.
     */
    public static long getFirstSplashAdInterval(Context context) {
        return getNumberConfig(context, "first_splash_ad_interval", 0).longValue();
    }

    public static int getStepGoal(Context context) {
        return getNumberConfig(context, "step_goal_alarm_delay", 60000);
    }

    public static int getSyncIntervalSetting(Context context) {
        return getNumberConfig(context, "sync_interval", 3600000);
    }

    public static long getAliveNotificationTime(Context context) {
        return getNumberConfig(context, "alive_notification_time", 1200).longValue();
    }

    public static long getWeightAliveNotificationTime(Context context) {
        return getNumberConfig(context, "weight_alive_notification_time", 2000).longValue();
    }

    public static long getRestoreStepInterval(Context context) {
        return getNumberConfig(context, "restore_step_interval", 900000).longValue();
    }

    public static boolean isTodayStepProgressNotifyEnabled(Context context) {
        return flag(context, "today_step_progress_notify", false);
    }

    public static int getTodayStepProgressTime(Context context) {
        return getNumberConfig(context, "today_step_progress_time", 2000);
    }

    public static boolean isReviewPromptEnabled(Context context) {
        return flag(context, "review_prompt", false);
    }

    public static boolean isFeedbackThemeLight(Context context) {
        return flag(context, "feedback_theme_light", false);
    }

    public static boolean isStepTrackerEnabled(Context context) {
        return flag(context, "step_tracker", true);
    }

    public static boolean isBatteryOptimizeEnabled(Context context) {
        return flag(context, "battery_optimize", false);
    }

    public static long getFullAdsShowInterval(Context context) {
        return getNumberConfig(context, "full_ads_show_interval", 60000).longValue();
    }

    public static boolean shouldShowAds(Context context) {
        return flag(context, "show_ads", true);
    }

    // ---- The switches the splash, workout, home and remove-ads screens read ----
    public static final FeatureFlags INSTANCE = new FeatureFlags();
    /** Test mode of the workout screen's voice test; off in this release build. */
    public boolean testMode;

    /**
     * Returns the single shared instance. Its testMode field is the only per-instance state; every
     * other member is static.
     */
    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /** Whether the new splash design is on. */
    public static boolean isEnabled(Context context) {
        // Reads "new_splash", off by default.
        return flag(context, "new_splash", false);
    }

    /**
     * Returns the same key as getAbGroupSuffix, without the leading underscore; "a" when absent.
     */
    public static String getAbGroup(Context context) {
        return PrefsReader.getString(context, "ab_group", "a");
    }

    /**
     * Reads the local app settings, not the remote store; on by default.
     */
    public static boolean isWaterEnabled(Context context) {
        return AppSettings.getBooleanSafe(context, "key_water_tracker", true);
    }

    public static boolean isMetricFlag(Context context) {
        // A unit setting of 0 gives true; any other unit gives false.
        return AppSettings.getUnit(context) == 0;
    }

    public static boolean isUpgradeUser(Context context) {
        return UpgradeUserFlag.UpgradeChecker.isUpgradeUser(context);
    }

    /** 1 when step counting may read the activity sensor, otherwise 0. */
    public static int getPermissionState(Context context) {
        // Checks the runtime permission on each call; the result is not cached.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    public static boolean shouldDimStatusBar(Context context) {
        // Follows the home_system_bar_hidden switch.
        return isHomeSystemBarHidden(context);
    }

    /** The plan's daily switch, or null while it has never been fetched. */
    public static Boolean getPlanDailyFlag(Context context) {
        String value = PrefsReader.getString(context, "plan_daily", "");
        // The empty check tells "never fetched" (null) apart from a fetched value. A fetched "1"
        // gives true, while "abc" falls back to FALSE in resolveAbConfig.
        return TextUtils.isEmpty(value) ? null : resolveAbConfig(context, null, Boolean.FALSE, "plan_daily");
    }

    /** Debug taps on the remove-ads page flip its price copy; release builds ignore them. */
    public static void onTitleClick(Context context) {
        if (Constants.isDebug) {
            // Stores the tap time in milliseconds as text in the debug_prefs store.
            Prefs.writeString(context, "remove_ads_title_tapped", String.valueOf(System.currentTimeMillis()));
        }
    }

    public static void onSubtitleClick(Context context) {
        // Same as onTitleClick, but under the subtitle key.
        if (Constants.isDebug) {
            Prefs.writeString(context, "remove_ads_subtitle_tapped", String.valueOf(System.currentTimeMillis()));
        }
    }
}
