package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.chart.ChartData;
import app.compat.ApiLevelCheck;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepHistoryManager;
import app.config2.StepRecordDao;
import app.constants.Constants;
import app.constants.PermissionKeys;
import app.device.DeviceUtils;
import app.lottie.PrefsWrapper;
import app.notify.ReminderNotification;
import app.timeline2.CardType2;
import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.service.NotificationService;

public class StepUtils {

    private static WeakReference<SharedPreferences> cachedPrefs;
    private static WeakReference<PrefsWrapper> cachedConfigListenerRef;

    public static long lastLoadDate = -1L;
    public static long lastCheckTime;
    public static int goal;
    public static int todaySteps;
    public static int floorCount;
    public static double calories;
    public static double distance;
    public static double calorieAccumulator;
    public static boolean flagV;
    public static boolean flagH;
    public static boolean flagS;
    public static boolean flagT;
    public static boolean flagI;

    private static long cachedTs;
    private static Integer cachedDailyGoal = null;
    private static Integer cachedHasClicked = null;
    private static Integer cachedBirth = null;
    private static Boolean cachedBoolean = null;
    private static Boolean cachedBoolU = null;

    public static final int[] millisPerUnit;
    // sorted language codes, searched with Arrays.binarySearch
    private static final String[] keyNames;

    /**
     * Tags travel as enum ordinals, so reordering CardType2 changes what the receiver sees. A null
     * context, a null list or an empty list starts nothing.
     */
    public static void showItemGuide(Context ctx, final List<CardType2> tags) {
        if (ctx == null || tags == null || tags.isEmpty()) {
            return;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setAction("ACTION_SHOW_ITEM_GUIDE");
        int[] tagsOrd = new int[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            tagsOrd[i] = tags.get(i).ordinal();
        }
        intent.putExtra("bundle_key_type_multi", tagsOrd);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(ctx, intent);
    }

    public static int checkGoal(Context ctx, int todaySteps, String suffix) {
        return checkGoalInternal(ctx, todaySteps, suffix, false);
    }

    /**
     * Returns the goal when it has just been reached for this source type, otherwise -1. When
     * isTest is true nothing is written, so the same call can be repeated without effect.
     */
    public static int checkGoalInternal(Context con, int st, String type, boolean isTest) {
        SharedPreferences preferences = getConfigPreferences(con);
        boolean needApply = false;

        int goal = preferences.getInt("key_goal", 6000);
        long key_goal_date = preferences.getLong("key_goal_date", -1);
        long key_can_re_goal_date = preferences.getLong("key_can_re_goal_date", -1);
        long today = DateUtil.todayKey();
        int con_goal_counter = preferences.getInt("key_con_goal_counter", 0);
        // A negative stored streak is treated as 0.
        if (con_goal_counter < 0) {
            con_goal_counter = 0;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The streak breaks when the last goal day is unset or more than one day back. For
        // example, a last goal three days ago with counter 3 clears the counter here, and reaching
        // the goal today then sets it to 1.
        if ((key_goal_date < 0 || DateUtil.daysBetweenKeys(key_goal_date, today) > 1) && con_goal_counter > 0) {
            AppLogger.getInstance().log(con, "reset con goal counter");
            needApply = true;
            editor.putInt("key_con_goal_counter", 0);
        }
        if (st < goal) {
            goal = -1;
        } else {
            String dateType = "key_goal_date" + type;
            String reDateType = "key_can_re_goal_date" + type;

            long last_date_now_type = preferences.getLong(reDateType, 0);
            long date_now_type = preferences.getLong(dateType, 0);
            // Fires when today is not yet the goal date, or when this type has not seen the
            // current goal date. It also fires when a repeat goal is allowed today and this type
            // has not used it yet.
            if (today != key_goal_date || key_goal_date != date_now_type || (today == key_can_re_goal_date && today != last_date_now_type)) {
                needApply = true;
                if (today != key_goal_date) {
                    editor.putLong("key_goal_date", today);
                    int diff = DateUtil.daysBetweenKeys(key_goal_date, today);
                    // Only a gap of exactly one day extends the streak. For example, a goal
                    // yesterday with counter 3 becomes 4, and any other gap restarts at 1.
                    if (diff == 1) {
                        editor.putInt("key_con_goal_counter", ++con_goal_counter);
                    } else {
                        editor.putInt("key_con_goal_counter", 1);
                    }
                    incrementGoalCounter(con, preferences, editor);
                    AppLogger.getInstance().log(con, "diff " + diff + " set con goal counter: " + con_goal_counter);
                }
                if (today == key_can_re_goal_date && today != last_date_now_type) {
                    editor.putLong(reDateType, today);
                }
                editor.putLong(dateType, today);
            } else {
                goal = -1;
            }
        }

        // Apply only when something changed, so unchanged checks leave the file untouched.
        if (!isTest && needApply) {
            editor.apply();
        }
        return goal;
    }

    public static Context getDeviceProtectedContext(Context context, String prefName) {
        // Preferences are moved into device-protected storage so they can be read before the user
        // unlocks the device. If the move fails, the returned context may hold an empty file.
        if (!context.isDeviceProtectedStorage()) {
            Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
            if (!deviceProtectedContext.moveSharedPreferencesFrom(context, prefName)) {
                Log.w("StepUtils", "Failed to migrate shared preferences.");
            }
            return deviceProtectedContext;
        }
        return context;
    }

    public static SharedPreferences getConfigPrefs(Context context) {
        SharedPreferences prefs = null;
        // The cache is weak, so a collected instance is simply rebuilt from the same file.
        if (cachedPrefs != null) {
            prefs = cachedPrefs.get();
        }
        if (prefs == null) {
            Context sysContext = getDeviceProtectedContext(context, "config");
            prefs = new PrefsWrapper(sysContext.getSharedPreferences("config", Context.MODE_PRIVATE), false);
            cachedPrefs = new WeakReference<>(prefs);
        }
        return prefs;
    }

    public static boolean isTrackingEnabled() {
        if (Constants.TRACKING_ENABLED && !ApiLevelCheck.isRestricted()) {
            return true;
        }
        return false;
    }

    public static void resetWeekRecordDate(Context context) {
        SharedPreferences.Editor pedometer = getConfigPreferences(context).edit()
                .putLong("key_last_days_in_week_record_date", 0)
                .putLong("key_got_badge_date", 0);
        pedometer.apply();
        DeviceUtils.logMessage("StepUtils","week record date was reset");
    }

    public static void showNearGoalNotification(Context context) {
        if (!ApiLevelCheck.isRestricted()) {
            Intent intent = new Intent(context, NotificationService.class);
            intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_NEAR_GOAL");
            context.startService(intent);
        }
    }

    public static int getGender(Context context) {
        int gender = getConfigPreferences(context).getInt("key_gender", 0);
        if (gender >= 0 && gender <= 2) {
            return gender;
        }
        return 0;
    }

    public static float getStepStrideRounded(Context context) {
        float stride = getConfigPreferences(context).getFloat("key_step_stride", -1.0F);
        // A negative stride means none is stored, and the default is 68 cm. When the unit is not
        // 0, that default is converted to inches before rounding.
        if (stride < 0.0F) {
            int unit = getUnit(context);
            stride = 68.0F;
            if (unit != 0) {
                stride = StepMetrics.centimetersToInches(68.0F);
            }
        }
        return Math.round(stride);
    }

    public static boolean isNotRestricted() {
        return !ApiLevelCheck.isRestricted();
    }

    /**
     * The local lastLoadDate is today's key and hides the static field of the same name. That
     * static is set to 0 further down.
     */
    public static void resetTodayData(Context context) {
        long lastLoadDate = DateUtil.todayKey();
        Intent intent1 = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_RESET_DATA");
        intent1.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        intent1.putExtra("bundle_key_date", lastLoadDate);
        context.sendBroadcast(intent1);

        SharedPreferences configPreferences = getConfigPreferences(context);
        SharedPreferences.Editor editor = configPreferences.edit();
        // Integer.MAX_VALUE is the limit passed to clearOldEntries.
        boolean isChange = clearOldEntries(configPreferences, editor, Integer.MAX_VALUE);
        long key_nearly_goal_date = configPreferences.getLong("key_nearly_goal_date", -1);
        // The near-goal mark is cleared only if it was set for today.
        if (key_nearly_goal_date == lastLoadDate) {
            editor.putLong("key_nearly_goal_date", -1);
            isChange = true;
        }
        if (isChange) {
            editor.apply();
        }

        // The rest resets stored and in-memory counts only when the counter service is not
        // running.
        if (!isCounterServiceRunning(context)) {
            DailyUsage pedometer = new DailyUsage(context, -1L, lastLoadDate, null);
            pedometer.setLatestTime(System.currentTimeMillis());
            StepRecordDao.upsertRecord(context, pedometer);
            SharedPreferences prefs = getDeviceProtectedContext(context, "service").getSharedPreferences("service", Context.MODE_MULTI_PROCESS);
            // commit is synchronous and returns whether the write succeeded, which is then logged.
            boolean commit = prefs.edit().putLong("step_date", 0)
                    .putString("step_info", "")
                    .putString("step_info_base", "").commit();
            if (isNotRestricted()) {
                DeviceUtils.logMessage("StepUtils","resetTodayData clean service sp " + commit);
            }
            StepUtils.todaySteps = 0;
            StepUtils.floorCount = 0;
            StepUtils.lastCheckTime = DateUtil.todayKey();
            StepUtils.lastLoadDate = 0;
            StepUtils.calorieAccumulator = 0;
            StepUtils.calories = 0;
            StepUtils.goal = 0;

            StepHistoryManager.getInstance(context).updateRecordQuietly(context, lastLoadDate,pedometer);
            updateSteps(context, 0, 0, 0.0, 0.0, true, false, true, false);
        }
    }

    public static void showReminder(Context context) {
        // With key_setprofile true (also the default) no reminder is shown.
        if (isProfileSet(context)) {
            return;
        }
        if (FeatureFlags.isDailyStepReminderEnabled(context)) {
            ReminderNotification.Companion.showIfDue(context);
            return;
        }

        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            // startService can throw, for example when the app is not allowed to start services
            // from the background. The error is logged and no reminder appears.
            context.startService(intent);
        } catch (Exception e) {
            if (isNotRestricted()) {
                Log.e("DailyStepReminderNotify", "startService", e);
            }
            LogUtils.logException(context, "showReminder", e, false);
        }

    }

    public static void showReminderWater(Context context, String action) {
        if (isProfileSet(context))
            return;
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(context, "showReminderWater", e, false);
        }
    }

    public static void initGoalSoundSource(Context context) {
        getOrSetInt(context, "key_source_goal_sound", 1, 0);
    }

    public static Spanned createTypefaceSpan(CharSequence sequence, String family) {
        SpannableString spannable = new SpannableString(sequence);

        spannable.setSpan(new TypefaceSpan(family), 0, sequence.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static Uri getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("android.resource");
        uriBuilder.authority("pedometer.steptracker.calorieburner.stepcounter");
        uriBuilder.path(res.getResourceTypeName(resId));
        uriBuilder.appendPath(res.getResourceEntryName(resId));
        return uriBuilder.build();
    }

    public static boolean isNeutralGender(Context context) {
        int gender = getGender(context);
        return gender == 0 || gender == 2;
    }

    public static void resetRibbonDates(Context context) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putLong("key_goal_ribbons_date", 0);
        editor.putLong("key_goal_date_source_ribbon", 0);
        editor.putLong("key_can_re_goal_date_source_ribbon", 0);
        editor.apply();
    }

    public static boolean checkStepNewRecord(Context context, int steps, String type) {
        SharedPreferences prefs = getConfigPreferences(context);
        long today = DateUtil.todayKey();
        SharedPreferences.Editor editor = prefs.edit();
        boolean isNewRecord = false;
        int maxRecord = prefs.getInt("key_max_record", 0);
        long firstDate = prefs.getLong("key_first_date", -1L);
        long firstStepDate = prefs.getLong("key_first_step_date", -1L);
        // An earlier first-step date takes precedence over the stored first date.
        if (firstStepDate > 0 && firstStepDate < firstDate) {
            firstDate = firstStepDate;
        }
        boolean skipCompare;
        boolean needApply;
        // On first use, or within the same period as the first date, the record is still stored
        // but is never reported as new.
        if (firstDate < 0) {
            editor.putLong("key_first_date", today);
            Locale locale = LocaleUtils.getConfigLocale(context);
            saveLocaleInfo(context, LocaleUtils.normalizeLanguage(locale.getLanguage()), locale.getCountry());
            skipCompare = true;
            needApply = true;
        } else if (DateUtil.isSamePeriod(context, firstDate, today)) {
            needApply = false;
            skipCompare = true;
        } else {
            skipCompare = false;
            needApply = false;
        }
        // a record needs at least 6000 steps
        if (maxRecord < 6000) {
            maxRecord = 6000;
        }
        if (steps >= maxRecord) {
            String dateType = "key_max_record_date" + type;
            String change = "";
            if (!skipCompare) {
                long recordDate = prefs.getLong("key_max_record_date", -1L);
                long recordDateType = prefs.getLong(dateType, -1L);
                // A higher count counts as new if today is not already the record day or this type
                // has not seen it. An equal count counts only when today is the record day and
                // this type has not yet reported it.
                if (steps > maxRecord && (today != recordDate || recordDate != recordDateType)
                        || steps == maxRecord && today == recordDate && recordDateType != recordDate) {
                    if (today != recordDate) {
                        editor.putLong("key_max_record_date", today);
                        change = recordDate + "->" + today;
                    } else {
                        change = "" + recordDate;
                    }
                    editor.putLong(dateType, today);
                    isNewRecord = true;
                }
            }
            // The record value is written whenever steps reach it, even when no new record is
            // reported.
            editor.putInt("key_max_record", steps);
            DeviceUtils.logMessage("UpdateRecord", "checkStepNewRecord " + change + ": " + steps);
            needApply = true;
        }
        if (needApply) {
            editor.apply();
        }
        return isNewRecord;
    }

    public static int getFirstDayOfWeek(Context context) {
        int day = getConfigPreferences(context).getInt("key_first_of_week", 0);
        if (day >= 0 && day < 7) {
            return day;
        }
        return 0;
    }

    public static int getSensitivity(Context context) {
        int sensitivity = getConfigPreferences(context).getInt("key_sensitivity_new", 2);
        if (sensitivity <= 5 && sensitivity >= 1) {
            return sensitivity;
        }
        return 2;
    }

    public static int getWaterCupIndex(Context context, Long defaultValue) {
        return (int) getOrSetLong(context, "key_water_cup_idx", defaultValue, 2);
    }

    public static long getWaterCupUnit(Context context, Long defaultValue) {
        return getOrSetLong(context, "key_water_cup_unit", defaultValue, getUnitType2(context));
    }

    public static boolean isFixIssueClicked(Context context) {
        return getConfigPreferences(context).getBoolean("key_fix_issue_clicked", false);
    }

    private static boolean isGermanLocale(Context context) {
        return "de".equals(getLanguageCode(context));
    }

    public static String getFormattedStride(Context context) {
        return formatHeightForUnit(context, getHeightRounded(context), getUnit(context));
    }

    public static boolean isLocaleRestricted(Context context) {
        String lang = LocaleUtils.getLanguageCode(context);
        // binarySearch gives correct results only while keyNames stays sorted in the same order
        // String.compareTo uses.
        return Arrays.binarySearch(keyNames, lang) >= 0;
    }

    public static void putSensorConfig(Context context, Intent intent) {
        float duration = getStepDuration(context);
        intent.putExtra("key_step_duration", duration);
        intent.putExtra("key_sensitivity_new", getSensitivity(context));
        intent.putExtra("key_notification", isNotificationEnabled2(context));
        intent.putExtra("key_force_use_soft", isForceUseSoft(context));
        intent.putExtra("key_goal", getGoalSteps(context));
        intent.putExtra("key_should_alive", shouldStayAlive(context));

        float stride = getStrideLength(context);
        float weight = getWeightKg(context);
        // Stride and weight are sent in centimetres and kilograms whatever display unit is chosen.
        // A unit value other than 0 means they are stored in inches or pounds.
        if (getUnit(context) != 0) {
            stride = StepMetrics.inchesToCentimeters(stride);
        }
        if (getUnitType(context) != 0) {
            weight = StepMetrics.poundsToKilogramsRaw(weight);
        }
        intent.putExtra("key_step_stride", stride);
        intent.putExtra("key_weight", weight);

        StepMetrics.getInstance(context).setFactors(stride, duration, weight);
    }

    /**
     * Items are written in list order, and each written key also gets "<key>_HSpEdit_TS" holding
     * the item's timestamp.
     */
    public static boolean saveConfigList(Context context, ArrayList<ConfigItem> configItems) {
        SharedPreferences prefs = getConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (ConfigItem item : configItems) {
            boolean written;
            try {
                written = true;
                switch (item.type) {
                    case TYPE_INT:
                        editor.putInt(item.key, (Integer) item.value);
                        break;
                    case TYPE_LONG:
                        editor.putLong(item.key, (Long) item.value);
                        break;
                    case TYPE_BOOLEAN:
                        editor.putBoolean(item.key, (Boolean) item.value);
                        break;
                    case TYPE_FLOAT:
                        editor.putFloat(item.key, (Float) item.value);
                        break;
                    case TYPE_STRING:
                        editor.putString(item.key, (String) item.value);
                        break;
                    default:
                        written = false;
                        break;
                }
            } catch (Exception e) {
                LogUtils.logException(context, "setConfigList", e, false);
                written = false;
            }
            // The first failure returns false before apply, so the earlier items of this call are
            // not saved either. An empty list applies nothing and returns true.
            if (!written) {
                AppLogger.getInstance().log(context, "fail when write config\n" + item.describe());
                return false;
            }
            // edit time of each written key is kept next to it
            editor.putLong(item.key + "_HSpEdit_TS", item.timestamp);
        }
        editor.apply();
        return true;
    }

    public static boolean shouldShowNotifyPrompt(Context context) {
        // Prompting stops once first_check_8notify is 2 or the stored show count reaches 2.
        return getOrSetInt(context, "first_check_8notify", null, 0) != 2 && syncInt(context, "key_req_notify_showcount", null, 0) < 2;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable ex) {
            LogUtils.logException(context, "Utils-startActivity", ex, false);
        }
    }

    public static void setBirthYear(Context context, int year) {
        if (context == null) {
            return;
        }
        setIntPref(context, "KEY_BIRTH", year);
    }

    public static void showReport(Context context, int length, boolean isShowLastWeek) {
        showReportDetail(context, length, isShowLastWeek, 0);
    }

    public static boolean getBooleanFromEither(SharedPreferences primary, SharedPreferences secondary,
                                               String key, boolean defaultValue) {
        // The secondary file wins whenever it holds the key, even if the primary has a different
        // value.
        return secondary.contains(key) ? secondary.getBoolean(key, defaultValue) : primary.getBoolean(key, defaultValue);
    }

    public static long initVersionInfo(Context context) {
        StringBuilder log = new StringBuilder();
        long firstUsedDate = getFirstDate(context);
        log.append("firstUsedDate got ").append(firstUsedDate);
        if (firstUsedDate < 0) {
            SharedPreferences prefs = getConfigPreferences(context);
            firstUsedDate = DateUtil.todayKey();
            prefs.edit().putLong("key_first_date", firstUsedDate).apply();
            log.append(", set to ").append(firstUsedDate);
        }

        int firstVersion = getOrSetInt(context, "key_first_version", null, -1);
        log.append("; fromVersion got ").append(firstVersion);
        if (firstVersion < 0) {
            int stepCount = StepRecordDao.queryStepCount(context);
            // Existing step records mean the app was in use before key_first_version was recorded,
            // so 0 is stored instead of 164.
            int setVersion = stepCount > 0 ? 0 : 164;
            getOrSetInt(context, "key_first_version", setVersion, -1);
            log.append(", count ").append(stepCount).append(" as version ").append(setVersion);
        }

        int lastVersion = getOrSetInt(context, "key_active_version", null, -1);
        log.append("; activeVersion is ").append(lastVersion);
        // When the active version changes, the previous one moves to key_last_version. For
        // example, an active 150 becomes last 150 and active 164. On a fresh install -1 is stored
        // as the last version.
        if (lastVersion != 164) {
            getOrSetInt(context, "key_last_version", lastVersion, -1);
            getOrSetInt(context, "key_active_version", 164, -1);
            log.append("; lastVersion changed to ").append(lastVersion);
        } else {
            int activeVersion = getOrSetInt(context, "key_last_version", null, -1);
            log.append("; lastVersion is ").append(activeVersion);
        }

        String versionKey = formatVersion(164);
        long statusTime = getOrSetVersionStatus(context, versionKey, null, -1);
        // The status for this version is stamped with today's key only once.
        if (statusTime < 0) {
            long today = DateUtil.todayKey();
            getOrSetVersionStatus(context, versionKey, today, -1);
        }

        Log.d("VersionInfo", log.toString());
        return firstUsedDate;
    }

    public static boolean isProfileSet(Context context) {
        return getConfigPreferences(context).getBoolean("key_setprofile", true);
    }

    public static boolean isAliveEnabled(Context context) {
        return containsKey(getConfigPreferences(context), getConfigCachePreferences(context), "key_should_alive");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getConfigPreferences(context);

        try {
            prefs.edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showReportDetail(Context context, int length, boolean isShowLastWeek, long selectBarData) {
        long now = selectBarData > 0 ? selectBarData : System.currentTimeMillis();
        ChartData chartData = new ChartData(context, StepHistoryManager.ensureRecords(), false, now, 1, length);
        ReportDetailActivity.open(context, chartData, length, isShowLastWeek, selectBarData);
    }

    /**
     * With a null curVersion this only reads. Otherwise it writes only when the value differs and
     * returns curVersion, not the previous value.
     */
    public static long getOrSetVersionStatus(Context context, String fromVersion, Long curVersion, long defaultValue) {
        SharedPreferences prefs = getPrefsForName(context, "version_status_cache");
        long status = prefs.getLong(fromVersion, defaultValue);
        if (curVersion == null) {
            return status;
        }
        if (curVersion != status) {
            prefs.edit().putLong(fromVersion, curVersion).apply();
        }
        return curVersion;
    }

    public static long getFirstDate(Context context) {
        SharedPreferences prefs = getConfigPreferences(context);

        long result = prefs.getLong("key_first_date", -1L);
        // A missing first date saves the locale info but stores no date, so -1 is returned and the
        // next call repeats this.
        if (result < 0) {
            Locale configLocale = LocaleUtils.getConfigLocale(context);
            String originLanguage = configLocale.getLanguage();
            String normalizeLanguage = LocaleUtils.normalizeLanguage(originLanguage);
            String originCountry = configLocale.getCountry();
            saveLocaleInfo(context, normalizeLanguage, originCountry);
        }
        return result;
    }

    public static boolean isSoftFreqCheckEnabled(Context context) {
        if (cachedHasClicked == null) {
            // The flag is read once per process, so later changes to the config are not seen until
            // restart.
            cachedHasClicked = FeatureFlags.getNumberConfig(context, "key_soft_freq_check_enable", 1);
        }
        return cachedHasClicked != 0;
    }

    private static boolean isLeapYear(int year) {
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    public static void markButtonClicked(Context context, String key) {
        getConfigPreferences(context).edit().putBoolean("key_button_clicked" + key, true).apply();
    }

    public static boolean shouldShowRate(Context context) {
        int featureOn = FeatureFlags.getNumberConfig(context, "show_rate", 1);
        return featureOn == 1;
    }

    public static int getFirstVersion(Context context) {
        return getOrSetInt(context, "key_first_version", null, -1);
    }

    public static boolean isSoftWakelockEnabled(Context context) {
        if (cachedBirth == null) {
            cachedBirth = FeatureFlags.getNumberConfig(context, "key_soft_wakelock_enable", 1);
        }
        // Falls back to 1 if the lookup yielded null.
        int flag = cachedBirth == null ? 1 : cachedBirth;
        return flag != 0;
    }

    public static boolean isFeatureFlagEnabled(Context context) {
        // The permission state is computed on every call but used only when the cached switch is
        // null.
        boolean permission = PermissionKeys.FEATURE_SWITCH.isEnabled(context);
        if (cachedBoolean == null) {
            cachedBoolean = FeatureFlags.isSwitchEnabled(context, PermissionKeys.FEATURE_SWITCH);
        }
        return cachedBoolean != null ? cachedBoolean : permission;
    }

    public static boolean hasCamera(Context context) {
        Context appContext = context.getApplicationContext();
        CameraManager manager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
        // The camera list is tried first. If it threw, the system camera feature decides. The
        // result is cached for the process.
        if (cachedBoolU == null) {
            try {
                int cameraCount = manager.getCameraIdList().length;
                cachedBoolU = cameraCount > 0;
            } catch (Exception e) {
                CrashReporter.getInstance().logException(appContext, e);
            }
        }
        if (cachedBoolU == null) {
            PackageManager pm = appContext.getPackageManager();
            cachedBoolU = pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
        return cachedBoolU;
    }

    public static void setAliveNotificationShowDate(Context context) {
        if (context == null) {
            return;
        }
        putLongPref(context, "key_alive_notification_show_date", Calendar.getInstance().getTimeInMillis());
    }

    public static void showDailyExerciseReminder(Context ctx) {
        if (isProfileSet(ctx)) {
            return;
        }
        Intent intent = new Intent(ctx, NotificationService.class);
        intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER_DAILY");
        try {
            ctx.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(ctx, "showReminder-dailyExercise", e, false);
        }
    }

    /**
     * With a null value this only reads, returning the fallback when the key is absent. Otherwise
     * it writes only on change and returns the value.
     */
    public static String getOrSetString2(Context context, String key, String value, String fallback) {
        SharedPreferences prefs = getConfigPreferences(context);
        String stored = prefs.getString(key, fallback);
        if (value == null) {
            return stored;
        }
        if (!value.equals(stored)) {
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }

    /**
     * The first call stores today's key, and later calls return that same date.
     */
    public static long getFirstRealDate(Context context) {
        SharedPreferences prefs = getConfigPreferences(context);

        long date = prefs.getLong("key_first_real_date", 0L);
        if (date == 0L) {
            date = prefs.getLong("key_first_real_date", 0L);
            if (date == 0L) {
                date = DateUtil.todayKey();
            }
            prefs.edit().putLong("key_first_real_date", date).apply();
        }
        return date;
    }

    public static int getNotNowGoalCount(Context context) {
        SharedPreferences prefs = getConfigPreferences(context);

        int notNowCounter = prefs.getInt("key_con_not_now_counter", 0);
        int goalCounter = prefs.getInt("key_con_goal_counter", 0);
        int savedNotNowGoal = prefs.getInt("key_con_not_now_goal", 0);

        if (notNowCounter < 0) notNowCounter = 0;
        if (goalCounter < 0) goalCounter = 0;
        // A saved mark above the current streak means the streak restarted, so the mark is reset
        // to 0.
        if (savedNotNowGoal < 0 || savedNotNowGoal > goalCounter) {
            prefs.edit().putInt("key_con_not_now_goal", 0).apply();
            savedNotNowGoal = 0;
        }

        // Counts goal days since the last "not now". For example, streak 5, mark 1 and notNow 1
        // give diff 4. Since 4 - 1 >= 2 and 1 < 3, 4 is returned. From three "not now" answers on,
        // this always returns 0.
        int diff = goalCounter - savedNotNowGoal;
        boolean canShow = diff - notNowCounter >= 2;
        if (canShow && notNowCounter < 3) {
            AppLogger.getInstance().log(context, "counter: goal " + diff + ", notNow " + notNowCounter);
            return diff;
        }
        return 0;
    }

}
