/*
 * Serves as a static facade over AppSettings. Almost every method is a one-line forward to an
 * inherited AppSettings member, so these names and the inherited ones reach the same stored
 * settings. A few methods add logic of their own. checkPayState writes once. ensureServiceRunning
 * starts the counter only when it is not already running. setServiceEnabled takes a different path
 * for off than for on. initAdLayout hides an ad view for ad-free users. launchForResult picks a
 * fragment or an activity launcher. startServiceSafely swallows launch errors. The only state
 * touched directly is the inherited static lastLoadDate, so there is no required call order beyond
 * what AppSettings itself imposes.
 */
package bj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.AppSettings;
import app.util.LocaleUtils;

/**
 * The settings and start-up helpers of the main screens: a view of {@link AppSettings} under the
 * names those screens use. Names AppSettings already has are inherited; the others stand here,
 * each over the AppSettings member that does the work.
 */
public class ActivityLauncher extends AppSettings {
    /** Cup sizes offered for water, in millilitres and in fluid ounces. */
    public static final float[] cupSizesMl = {100f, 150f, 200f, 250f, 300f, 400f, 500f};
    /**
     * Both arrays hold seven entries, so one cup index selects the same position in either unit.
     * For example, index 3 is 250 ml or 10 oz.
     */
    public static final float[] cupSizesOz = {4f, 6f, 8f, 10f, 12f, 16f, 20f};

    /**
     * applyFont, styledTitle and getTypefaceTitle all pass their arguments unchanged to
     * createTypefaceSpan, so for equal inputs they return the same styled text.
     */
    public static Spanned applyFont(CharSequence text, String family) {
        return createTypefaceSpan(text, family);
    }

    public static Spanned styledTitle(CharSequence text, String family) {
        return createTypefaceSpan(text, family);
    }

    public static Spanned getTypefaceTitle(CharSequence text, String family) {
        return createTypefaceSpan(text, family);
    }

    /**
     * The normal and the frequent keep-alive delays come from two different AppSettings getters,
     * getAliveCheckInterval and getFreqAliveCheckInterval.
     */
    public static long aliveAlarmDelay(Context context) {
        return getAliveCheckInterval(context);
    }

    public static long aliveAlarmFreqDelay(Context context) {
        return getFreqAliveCheckInterval(context);
    }

    /**
     * Each of these four checks returns the inherited AppSettings answer unchanged.
     */
    public static boolean canInviteDaily(Context context) {
        return canShowInvitedDialog(context);
    }

    public static boolean isDailyAvailable(Context context) {
        return canShowDailyPage(context);
    }

    public static boolean isDailyLanguageBlocked(Context context) {
        return isLocaleRestricted(context);
    }

    public static boolean canShowRate(Context context) {
        return shouldShowRate(context);
    }

    /** Stores whether daily workouts are paid for (1) or not (0) the first time it is asked. */
    public static void checkPayState(Context context) {
        // The first call passes a null value and -1 as the default, and a result of -1 is taken to
        // mean nothing is stored yet. Only then does the second call write 1 or 0 from
        // hasRemovedAds. A later change to the ad-free state therefore leaves an already stored
        // value alone.
        if (syncInt(context, "key_daily_save_pay_status", null, -1) == -1) {
            syncInt(context, "key_daily_save_pay_status", hasRemovedAds(context) ? 1 : 0, -1);
        }
    }

    public static void clearUserData(Context context) {
        // The false argument selects one mode of removeLocalData. The other mode is not used from
        // this class.
        removeLocalData(context, false);
    }

    public static String describeDays(long bitmask, String[] dayNames) {
        return bitmaskToDays(bitmask, dayNames);
    }

    public static void ensureServiceRunning(Context context) {
        // Checking first keeps a running counter service from being started a second time.
        if (!isCounterServiceRunning(context)) {
            startCounterService(context);
        }
    }

    /** The daily-report reminder's alarm (type 15) went off: show yesterday's steps. */
    public static void startTrackerService(Context context) {
        showReminder(context);
    }

    public static void startPedometerService(Context context, String action) {
        startCounterServiceWithAction(context, action);
    }

    /** The daily-exercise reminder's alarm (type 28) went off. */
    public static void refreshSteps(Context context) {
        showDailyExerciseReminder(context);
    }

    public static void scheduleAction(Context context, String action) {
        showReminderWater(context, action);
    }

    /** Turns the counter's keep-alive on or off. */
    public static void setBootAlarm(Context context, boolean enabled) {
        setShouldAlive(context, enabled);
    }

    /** Off stops the counter service too (the main screen's Quit). */
    public static void setServiceEnabled(Context context, boolean enabled) {
        // Turning on only sets the keep-alive flag. Turning off calls stopStepCounting instead of
        // setShouldAlive(false), so it takes a different path from setBootAlarm(context, false).
        if (enabled) {
            setShouldAlive(context, true);
        } else {
            stopStepCounting(context);
        }
    }

    public static boolean isAlive(Context context) {
        return shouldStayAlive(context);
    }

    /**
     * formatFloat and formatHours both call formatNumber with 1 as the second argument, so they
     * produce identical text for the same number.
     */
    public static String formatFloat(float value) {
        return formatNumber(value, 1);
    }

    public static String formatHours(float hours) {
        return formatNumber(hours, 1);
    }

    /**
     * This two-argument form reaches the inherited single-time formatTime. The three-argument
     * formatTime below goes to formatTimeRange instead.
     */
    public static String formatMinutes(Context context, int hhmm) {
        return formatTime(context, hhmm);
    }

    /** A time window from its start and end HHMM (the water reminder's). */
    public static String formatTime(Context context, int start, int end) {
        return formatTimeRange(context, start, end);
    }

    /**
     * The caller's parts array is handed through to decodeTimeRange, and whatever array that
     * returns comes back to the caller.
     */
    public static int[] splitTime(long timeRange, int[] parts) {
        return decodeTimeRange(timeRange, parts);
    }

    /**
     * This overload of formatNumber takes a Context and a double. It is separate from the
     * float-and-digits form used by formatFloat.
     */
    public static String formatSteps(Context context, double steps) {
        return formatNumber(context, steps);
    }

    public static boolean getBoolPref(Context context, String key, boolean defaultValue) {
        return getBooleanSafe(context, key, defaultValue);
    }

    public static void setFlag(Context context, String key, boolean value) {
        saveBoolean(context, key, value);
    }

    public static int getDefaultUnit(Context context) {
        return getSystemLocaleUnitType(context);
    }

    public static int getUnitSystem(Context context) {
        return getUnit(context);
    }

    public static String getDriveAccount(Context context) {
        return getGoogleDriveAccountName(context);
    }

    public static long getFirstUseTime(Context context) {
        return getFirstRealDate(context);
    }

    public static long getInstallTime(Context context) {
        return getMaxRecordDate(context);
    }

    public static String getHeightText(Context context) {
        return getFormattedStride(context);
    }

    public static String stepLengthText(Context context) {
        return formatStrideLength(context);
    }

    public static String weightText(Context context) {
        return getWeightText(context);
    }

    public static String getLanguage(Context context) {
        // Reads the language of the app's locale from LocaleUtils and passes it through
        // normalizeLanguage before returning it.
        return LocaleUtils.normalizeLanguage(LocaleUtils.getLocale(context).getLanguage());
    }

    /**
     * getOrPutInt uses getOrSetInt, while intPreference and intState both use syncInt with
     * identical arguments.
     */
    public static int getOrPutInt(Context context, String key, Integer value, int defaultValue) {
        return getOrSetInt(context, key, value, defaultValue);
    }

    public static int intPreference(Context context, String key, Integer value, int defaultValue) {
        return syncInt(context, key, value, defaultValue);
    }

    public static int intState(Context context, String key, Integer value, int defaultValue) {
        return syncInt(context, key, value, defaultValue);
    }

    /**
     * The long counterpart of the int accessors: value and default are passed through to
     * getOrSetLong.
     */
    public static long longPref(Context context, String key, Long value, long defaultValue) {
        return getOrSetLong(context, key, value, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLongPref(context, key, value);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getConfigPreferences(context);
    }

    public static int getPendingGoalCount(Context context) {
        return getNotNowGoalCount(context);
    }

    public static int countGoalDays(Context context, long today) {
        // The today argument is not read here. The result is just the int stored under
        // key_con_goal_counter in the config preferences, or 0 if that key was never written.
        return getConfigPreferences(context).getInt("key_con_goal_counter", 0);
    }

    public static int getRateStar(Context context, Integer value) {
        return ratePoint(context, value);
    }

    public static boolean hasRated(Context context, Integer value) {
        // Returns shouldShowRating's result for the given value unchanged.
        return shouldShowRating(context, value);
    }

    public static int getRateCount(Context context) {
        return getOpenTimes(context);
    }

    public static void setRateCount(Context context, int count) {
        setOpenTimes(context, count);
    }

    public static boolean isNewInstall(Context context) {
        // Defaults to true, so a fresh install reads as new until setNewInstall stores false.
        return getBooleanSafe(context, "key_new_install", true);
    }

    public static void setNewInstall(Context context, boolean value) {
        saveBoolean(context, "key_new_install", value);
    }

    public static boolean isOldUser(Context context) {
        // True whenever isNewUserFrom is false for 164.
        return !isNewUserFrom(context, 164);
    }

    public static boolean hasEditedSteps(Context context, Boolean value) {
        return isNewTodayEditStepClicked(context, value);
    }

    public static boolean isAdFree(Context context) {
        return hasRemovedAds(context);
    }

    public static void setAdFree(Context context, boolean value) {
        setRemoveAds(context, value);
    }

    /** key_setprofile true (the default of a new install) means the profile guide is still due. */
    public static boolean needsProfileSetup(Context context) {
        return isProfileSet(context);
    }

    public static void markGuideFinished(Context context) {
        // Stores false, which the rule on needsProfileSetup reads as the guide no longer being
        // due. setShowProfileGuide can store either value.
        setProfileSet(context, false);
    }

    public static void setShowProfileGuide(Context context, boolean show) {
        setProfileSet(context, show);
    }

    public static boolean needsAlarmPrompt(Context context) {
        // With the default false, the prompt counts as needed until markAlarmPrompted stores true.
        return !getBooleanSafe(context, "key_alarm_prompted", false);
    }

    public static void markAlarmPrompted(Context context) {
        saveBoolean(context, "key_alarm_prompted", true);
    }

    public static boolean needsFitReset(Context context) {
        return isLanguageChanged2(context);
    }

    public static void setNeedsFitReset(Context context, boolean value) {
        setLanguageChanged2(context, value);
    }

    public static boolean needsSyncAfterInstall(Context context) {
        // Both must hold: the last sync time is still 0 and a Drive account name is stored. For
        // example, a signed-in account that has never synced gives true.
        return getLastSyncTime(context) == 0L && getGoogleDriveAccountName(context).length() > 0;
    }

    public static void markInternalLaunch(Context context) {
        setLastStartDate(context, true);
    }

    public static void startProfileSync(Context context) {
        sendConfigBroadcast(context);
    }

    public static void onMainCreated(Context context) {
        initMainActivityVersion(context);
    }

    public static void onSplashStart(Context context) {
        initNewUserFlags(context);
    }

    public static void onAchievementOpened(Context context) {
        sendUpdateSettingBroadcast(context);
    }

    public static boolean isReportDisabled(Context context) {
        // Reads the same flag as isNotificationShown and returns its inverse.
        return !isNotificationOn(context);
    }

    public static boolean isNotificationShown(Context context) {
        return isNotificationOn(context);
    }

    public static void hideNotification(Context context) {
        setNotificationEnabled(context, false);
    }

    public static void saveNotification(Context context, boolean enabled) {
        setNotificationEnabled(context, enabled);
    }

    public static boolean isStepListReady(Context context) {
        // Reports ready exactly when initTodaySteps returns false.
        return !initTodaySteps(context);
    }

    /** Forgets today's loaded day in this process, so the next load reads it again. */
    public static void resetSession() {
        // lastLoadDate is a static inherited from AppSettings, so this reset applies to every
        // caller in the process.
        lastLoadDate = -1L;
    }

    public static void resetTodaySteps(Context context) {
        resetTodayData(context);
    }

    public static void setLastActiveTime(Context context, long time) {
        saveLeaveAppTime(context, time);
    }

    public static void setLastBackupTime(Context context, long time) {
        setLastSyncTime(context, time);
    }

    public static void saveFirstDay(Context context, int day) {
        setFirstDayOfWeek(context, day);
    }

    /**
     * refreshWeek and initDefaultRecords both end in resetWeekRecordDate.
     */
    public static void refreshWeek(Context context) {
        resetWeekRecordDate(context);
    }

    public static void saveGoal(Context context, int goal) {
        setGoal(context, goal);
    }

    public static void saveGender(Context context, int gender, boolean fromConfig) {
        setGender(context, gender, fromConfig);
    }

    public static void saveSensitivity(Context context, int sensitivity) {
        setSensitivity(context, sensitivity);
    }

    public static int getSensitivityIndex(Context context) {
        return getSensitivity(context);
    }

    public static void saveSpeed(Context context, int level) {
        setStrideByLevel(context, level);
    }

    public static void saveUnitType(Context context, int unitType, boolean fromConfig) {
        setUnitType(context, unitType, fromConfig);
    }

    public static void setHeight(Context context, float height, int unit, boolean fromConfig) {
        setHeightAndUnit(context, height, unit, fromConfig);
    }

    public static void setWeight(Context context, float weight, int unit, boolean fromConfig) {
        saveWeight(context, weight, unit, fromConfig);
    }

    public static boolean useGenderList(Context context) {
        // The list form is chosen for gender value 2, or whenever the key_other_gender flag is
        // set.
        return getGender(context) == 2 || hasOtherGender(context);
    }

    public static boolean hasOtherGender(Context context) {
        return getBooleanSafe(context, "key_other_gender", false);
    }

    public static int waterCup(Context context, Long value) {
        return getWaterCupIndex(context, value);
    }

    public static int waterGoal(Context context, Long value) {
        return getWaterGoalIndex(context, value);
    }

    public static long waterUnit(Context context, Long value) {
        return getWaterCupUnit(context, value);
    }

    public static boolean waterTracker(Context context, Boolean value) {
        // The water tracker defaults to on (true) and the water reminder to off (false) when
        // boolPref has nothing stored.
        return boolPref(context, "key_water_tracker", value, true);
    }

    public static boolean isWaterReminderOn(Context context, Boolean value) {
        return boolPref(context, "key_reminder_water_switch", value, false);
    }

    public static void setRecordEnabled(Context context, String badgeType, boolean used) {
        recordWeekUsage(context, badgeType, used);
    }

    public static void initDefaultRecords(Context context) {
        resetWeekRecordDate(context);
    }

    public static void initStepSettings(Context context) {
        initVersionInfo(context);
    }

    /**
     * Reaches the same showReminder as startTrackerService.
     */
    public static void scheduleNotifications(Context context) {
        showReminder(context);
    }

    public static void openGoalNotice(Context context, int steps, int mode) {
        checkNearlyGoal(context, steps, mode);
    }

    public static int getRibbonCount(Context context, int steps, String source) {
        return checkGoal(context, steps, source);
    }

    public static boolean shouldShowNewRecord(Context context, int steps, String source) {
        return checkStepNewRecord(context, steps, source);
    }

    /**
     * Same call and result as shouldShowNewRecord.
     */
    public static boolean logRecordSource(Context context, int steps, String source) {
        return checkStepNewRecord(context, steps, source);
    }

    public static boolean isRibbonMuted(Context context, boolean update) {
        return checkGoalRibbonsToday(context, update);
    }

    public static boolean splashShowTime(Context context, Long time) {
        return shouldShowSplashAnim(context, time);
    }

    public static void setupWindow(Activity activity) {
        enableShortEdges(activity);
    }

    public static void initAdLayout(Activity activity, int viewId) {
        // Only ad-free users get the view hidden, and it is never made visible again from here.
        // The null check covers layouts that lack the given id.
        if (hasRemovedAds(activity)) {
            View view = activity.findViewById(viewId);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void startActivity(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static void startIntent(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    public static void startServiceSafely(Context context, Class<?> service) {
        // Any exception from startService is caught and printed, so the caller gets no sign that
        // the start failed.
        try {
            context.startService(new Intent(context, service));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // With a fragment, the fragment-based launcher is used. Without one, it falls back to the
        // activity form, which is the same call as the three-argument overload.
        if (fragment != null) {
            startActivityForResultFragment(activity, fragment, intent, requestCode);
        } else {
            startActivityForResultSafely(activity, intent, requestCode);
        }
    }

    public static void launchForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResultSafely(activity, intent, requestCode);
    }

    public static void launchFromFragment(Context context, Fragment fragment, Intent intent, int requestCode) {
        startActivityForResultFragment(context, fragment, intent, requestCode);
    }
}
