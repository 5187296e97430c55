package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ads.AdConfig;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;
import app.broadcast.LocalBroadcaster;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepRecordDao;
import app.device.DeviceUtils;
import app.dialog4.MessageHandler;
import app.plan.PlanRefresher;
import app.timeline2.BackupData;
import app.timeline2.DailyUsage;
import app.ui.HostComponent;
import app.widget.WidgetUpdater;
import dbutil.DaoUtil;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.service.CounterService;

/**
 * Preference helpers plus step and service state kept in static fields. These are shared across
 * the process and return to their initial values when it restarts.
 */
public class AppSettings {

    private static WeakReference<HostComponent> hostRef;
    public static int todaySteps;
    public static long lastCheckTime;
    public static double calorieAccumulator;
    public static double distance;
    public static long lastLoadDate = -1L;
    public static boolean counterStarted;
    public static boolean isDailyGoalSet;
    public static int goalIndex;
    public static int lastDayIndex;
    public static double caloriesCache;
    public static int goal;
    public static int currentStepCount;
    public static boolean isDeleting;
    /**
     * Elapsed-realtime of the last start issued while the service was running; 0 means none yet in
     * this process.
     */
    private static long cachedTs;
    public static boolean isAppActive = true;
    private static String buildFingerprint;
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static Integer cachedDailyGoal = null;
    private static Integer aliveCheckInterval = null;
    public static boolean isUpdatingWeight;
    public static boolean isDataDeleting;
    private static Boolean cachedUpdateFlag;

    public static void reportWaterIntake(Context context) {
        long cupUnit = getWaterCupUnit(context, null);
        String todayData = getWaterNowData(context, null);
        long[] date = new long[1];
        float value = parseStepData(context, todayData, cupUnit, null, date);
        long now = DateUtil.todayKey();

        SharedPreferences sp = getConfigPreferences(context);
        long lastDate = sp.getLong("KEY_day_USAGE_water", 0);

        // Reports only a day that has already ended and was not reported before. date[0] is filled
        // by parseStepData.
        if (now > date[0] && lastDate != date[0]) {
            // The day is marked before the value is checked, so a day with zero intake is also
            // never reported again.
            sp.edit().putLong("KEY_day_USAGE_water", date[0]).apply();

            if (value > 0) {
                if (cupUnit != 0) {
                    // A non-zero cup unit means the value is in fluid ounces. It is converted so
                    // the buckets are always in millilitres.
                    value = UnitConverter.fluidOuncesToMilliliters(value);
                }
                // Anything under 300 ml, including under 100, goes into the first bucket. 300
                // itself lands in "300-500", and 500 in "500+".
                String range = value < 300 ? "100-300" : value < 500 ? "300-500" : "500+";
                ErrorReporter.logFull(context, "健康统计", "喝水区间", range, null);
            }
        }
    }

    public static boolean isForceUseSoft(Context context) {
        return getConfigPreferences(context).getBoolean("key_force_use_soft", false);
    }

    public static String formatHeightForUnit(Context context, float heightValue, int unitUser) {
        String customHeight;
        final boolean metricUnit;
        if (unitUser == 0) {
            metricUnit = true;
        } else {
            metricUnit = false;
        }

        Locale locale;
        locale = LocaleHelper.englishLocale(context);

        if (metricUnit) {
            customHeight = String.format(locale, "%.0f %s", heightValue, context.getString(2131887667));
        } else {
            // The value is truncated to whole inches before dividing, so 70.9 gives 5 and 10.
            int feet = (int) heightValue / 12;
            int inch = (int) heightValue - feet * 12;
            customHeight = String.format(locale, "%d %s %d %s", feet, context.getString(2131887668), inch, context.getString(2131887670));
        }
        return customHeight;

    }

    private static boolean isNewUserBannerFirst(Context context) {
        if (!isAppActive) {
            return false;
        } else if (PermissionChecker.INSTANCE.isUpgradeUser(context)) {
            if (isNotRestricted()) {
                Log.i("newUserBannerNewFirst", "升级用户，直接认为非首次展示");
            }
            showNewUserBanner(context);
            return false;
        } else {
            return getOrSetInt(context, "key_new_user_banner_first_used", null, 0x0) == 0x0;
        }

    }

    public static void setDailyFullAdLastShowTime(Context context, long startShowAdDate) {
        getConfigPreferences(context).edit().putLong("key_daily_full_ad_last_show_mills" + AdConfig.UserKeys.getKeySuffix(context), startShowAdDate).apply();
    }

    public static void startActivityForResultSafely(Activity context, Intent intent, int code) {
        if (context != null) {
            try {
                context.startActivityForResult(intent, code);
            } catch (Throwable th) {
                ErrorReporter.logException(context, "Utils-startActivityForResult", th, false);
            }
        }
    }

    public static int getWaterGoalIndex(Context context, Long i) {
        return (int) getOrSetLong(context, "key_water_goal_idx", i, 1);
    }

    public static String formatNumber(Context context, double value) {
        Locale locale;
        final boolean isGermanLang = isGermanLocale(context);
        if (isGermanLang) {
            locale = Locale.GERMANY;
        } else {
            locale = Locale.ENGLISH;
        }

        try {
            // With the English locale, 1234567.4 formats as "1,234,567". The German locale groups
            // with dots, giving "1.234.567".
            DecimalFormat decimalFormat = new DecimalFormat("###,##0", new DecimalFormatSymbols(locale));
            // HALF_UP rounds 2.5 to 3, where DecimalFormat's default HALF_EVEN would give 2.
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if ("fr".equals(getLanguageCode(context))) {
                // French output swaps the English comma grouping for dots, so 12345.6 becomes
                // "12.346".
                return decimalFormat.format(value).replaceAll(",", ".");
            } else {
                return decimalFormat.format(value);
            }
        } catch (Exception e) {
            if (isNotRestricted()) {
                e.printStackTrace();
            }
            return String.valueOf(value);
        }
    }

    public static String formatStrideLength(Context context) {
        float numValue = getStrideLength(context);
        return formatHeightForUnit(context, numValue, getUnit(context));
    }

    public static boolean isNewUserFrom(Context context, int version) {
        // Versions below 85 are raised by one before comparing. isNewUserFrom(80) therefore needs
        // a first version of at least 81.
        if (version < 85) {
            version++;
        }
        DeviceUtils.log("StepUtils", "isNewUserFrom: " + getOrSetInt(context, "key_first_version", null, -1));
        DeviceUtils.log("StepUtils", "isNewUserFrom2: " + version);
        // An unset first version (-1) makes this false for any non-negative version.
        return getOrSetInt(context, "key_first_version", null, -1) >= version;
    }

    public static void setThresholdForDay(Context context, long day, float threshold, boolean force) {
        DailyUsage dailyUsage = StepRecordDao.getRecordByTime(context, day);
        if (dailyUsage == null) {
            dailyUsage = new DailyUsage(context, -1L, day, null);
        }
        if (dailyUsage.getThreshold() == threshold && !force) {
            return;
        }
        dailyUsage.updateThreshold(threshold, force);
        StepRecordDao.upsertRecord(context, dailyUsage);
    }

    public static void startActivityForResultFragment(Context context, androidx.fragment.app.f_2 fragment, Intent intent, int code) {
        if (fragment != null) {
            if (!(context instanceof Activity)) {
                // A non-Activity context cannot start an activity into an existing task, so
                // NEW_TASK is added.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                fragment.startActivityForResult(intent, code);
            } catch (Throwable th) {
                ErrorReporter.logException(context, "Utils-startActivityForResultF", th, false);
            }
        }
    }

    public static String getWaterNowData(Context context, String data) {
        return getOrSetString2(context, "key_water_now_data", data, "");
    }

    public static int getAliveCheckInterval(Context context) {
        if (aliveCheckInterval == null) {
            // Read once per process; later changes to the remote value take effect only after a
            // restart. The default is 7 × 60000 = 420000 ms.
            aliveCheckInterval = FeatureFlags.getNumberConfig(context, "key_freq_alive_check_interval", 7 * 60000).intValue();
        }
        return aliveCheckInterval;
    }

    public static String formatDistance(Context context) {
        final boolean metricUnit;
        final float distanceKm = getWeightKg(context);

        if (0 == getUnitType(context)) {
            metricUnit = false;
        } else {
            metricUnit = true;
        }

        Locale locale;
        locale = LocaleHelper.englishLocale(context);

        if (metricUnit) {
            return String.format(locale, "%.1f %s", distanceKm, context.getString(2131887676));
        } else {
            return String.format(locale, "%.1f %s", distanceKm, context.getString(2131887672));
        }
    }

    public static boolean isGooglePlayUnavailable(Context context) {
        final GoogleApiAvailability availability = GoogleApiAvailability.q();
        return 0 != availability.i(context);
    }

    public static void setFirstDayOfWeek(Context context, int weekStart) {
        setFirstOfWeek(context, weekStart, false);
    }

    public static void startCounterService(Context context) {
        startCounterServiceWithAction(context, null);
    }

    public static void updateOldWeightData(Context context) {
        updateWeightDataIfNeeded(context, false);
    }

    public static int getWeekStartDay(Context context) {
        if (usesDefaultWeekStart(context)) {
            return 0;
        }
        return 1;
    }

    public static float getStepDuration(Context context) {
        return getConfigPreferences(context).getFloat("key_step_duration", 1.0f);
    }

    public static boolean isRestrictedDevice(Context context) {
        return isRestrictedByVendor(context) || isRestrictedBySystem(context);
    }

    public static void setFirstOfWeek(Context context, int weekStart, boolean isDefault) {
        SharedPreferences sp = isDefault ? getConfigPreferences(context) : getConfigPrefs(context);
        sp.edit().putInt("key_first_of_week", weekStart).apply();
    }

    public static void startCounterServiceWithAction(Context context, String customAction) {
        // From Android 10, step counting needs the ACTIVITY_RECOGNITION runtime permission.
        // Without it nothing is started and the missing-permission flag is stored as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (androidx.core.content.a_2.checkSelfPermission(context,
                    Manifest.permission.ACTIVITY_RECOGNITION) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (isNotRestricted()) {
                    Log.e("CounterService", "startCount: ACTIVITY_RECOGNITION permission not granted");
                }
                saveBoolean(context, "key_no_permission_activity", true);
                return;
            } else {
                saveBoolean(context, "key_no_permission_activity", false);
            }
        }
        final Intent intent = new Intent(context, CounterService.class);
        if (customAction != null) {
            intent.putExtra("bundle_key_custom_action", customAction);
        }
        putSensorConfig(context, intent);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        try {
            CrashReporter.getInstance().logMessage(context, "startCount startService counter");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean bindForegroundService = false;
                boolean isRunning = isCounterServiceRunning(context);
                // A service that is not running is started as a foreground service. A running one
                // gets a plain startService, and if that throws, the code falls back to
                // startForegroundService.
                if (!isRunning) {
                    bindForegroundService = true;
                } else {
                    try {
                        long currentTime = SystemClock.elapsedRealtime();
                        long noCountInterval = minStartCounterTime(context);
                        // Restarts with a custom action are throttled by the minimum interval
                        if (customAction == null || cachedTs == 0 || currentTime - cachedTs > noCountInterval) {
                            context.startService(intent);
                            // The timestamp moves only when a start is actually issued. Elapsed
                            // realtime keeps the throttle unaffected by wall-clock changes.
                            cachedTs = currentTime;
                        }
                    } catch (Exception e) {
                        bindForegroundService = true;
                    }
                }
                if (bindForegroundService) {
                    context.startForegroundService(intent);
                }
            } else {
                context.startService(intent);
            }
            // These are set even when the throttle skipped the start, because the service is
            // already running.
            setShouldAlive(context, true);
            counterStarted = true;
        } catch (Exception e) {
            // A SecurityException whose text contains "process is bad" is always reported and
            // falls back to an alarm. The third argument tells the alarm whether this call was
            // already a retry after a refused foreground start.
            boolean isBadProcessSecurityError = e instanceof SecurityException && e.toString().contains("process is bad");
            if (isBadProcessSecurityError) {
                ErrorReporter.reportCrash(e);
                ServiceStateHelper.scheduleStepAlarm(context,
                        true, "ACTION_FOREGROUND_SERVICE_START_NOT_ALLOWED".equals(customAction));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    long currentTime = System.currentTimeMillis();
                    // The stack trace is sent only when the wall-clock millisecond count ends in
                    // 001, which samples roughly one failure in a thousand. Starts refused for
                    // background reasons still schedule the alarm every time.
                    if (currentTime % 1000 == 1) {
                        ErrorReporter.reportCrash(e);
                    }
                    boolean isBackgroundStart = ForegroundErrorChecker.isForegroundStartNotAllowed(e);
                    if (isBackgroundStart) {
                        ServiceStateHelper.scheduleStepAlarm(
                                context,
                                false, "ACTION_FOREGROUND_SERVICE_START_NOT_ALLOWED".equals(customAction));
                    }
                } else {
                    ErrorReporter.reportCrash(e);
                }
            }
        }
        // This runs on success and on every caught failure. Only the missing-permission return
        // above skips it.
        ServiceStateHelper.cancelAlarmAndJob(context, 32);
    }

    static byte[] getEmptyBytes() {
        return EMPTY_BYTES;
    }

    public static void updateWeightDataIfNeeded(Context context, boolean isSync) {
        if (!isUpdatingWeight) {
            int actVersion = getOrSetInt(context, "key_active_version", null, -1);
            int lastVersion = getOrSetInt(context, "key_last_version", null, -1);
            boolean isUpdated = getBooleanSafe(context, "key_is_update_old_weight_data", false);
            // Migration is needed when either stored version is below 164. A value of -1 means the
            // version was never stored and does not count. For example, last 150 with active -1
            // needs the update, and 170 with -1 does not.
            boolean needUpdate = ((lastVersion != -1 && lastVersion < 164) || (actVersion != -1 && actVersion < 164)) ? true : false;

            // Installs that never ran a version below 164 are marked done at once, so later calls
            // skip the check.
            if (needUpdate == false && isUpdated == false) {
                saveBoolean(context, "key_is_update_old_weight_data", true);
            }
            needUpdate = needUpdate && !isUpdated;

            DebugLogger.getInstance().debug("UpdateWeight", "isNeedUpdate = " + needUpdate + "  lastVersion = " + lastVersion + "  activeVersion = " + actVersion + " isSync = " + isSync);
            // isSync forces the pass even when the migration was already marked done.
            if (needUpdate || isSync) {
                isUpdatingWeight = true;
                new Thread(() -> {
                    ArrayList<DailyUsage> dailyUsages = StepRecordDao.getAllRecords(context, true);
                    if (dailyUsages != null && dailyUsages.size() > 0) {
                        int len = dailyUsages.size();
                        for (int i = 0; i < len; i++) {
                            DailyUsage daily = dailyUsages.get(i);
                            // Only the first record with both a threshold and a threshold time is
                            // applied, in the order getAllRecords returns. The loop then stops.
                            if (daily != null && daily.getThreshold() > 0 && daily.getThresholdTime() > 0) {
                                int currentUnitType = getUnitType2(context);
                                float currentWeight = daily.getThreshold();
                                // The stored threshold is treated as kilograms and converted to
                                // pounds for any unit type other than 0 before it is passed on.
                                if (currentUnitType != 0) {
                                    currentWeight = UnitConverter.kilogramsToPoundsFloat(currentWeight);
                                }
                                DebugLogger.getInstance().debug("UpdateWeight", "更新体重数据～" + currentWeight + "  " + daily.day);
                                if (isDataDeleting) {
                                    return;
                                }
                                updateWeight(context, currentWeight, currentUnitType, true, false);
                                putLongPref(context, "key_last_set_no_today_weight", daily.day);
                                break;
                            }
                        }
                    }
                    isUpdatingWeight = false;
                    // Returning here skips the done flag, so the migration runs again on a later
                    // call.
                    if (isDataDeleting) {
                        return;
                    }
                    saveBoolean(context, "key_is_update_old_weight_data", true);
                }).start();
            }
        }
    }

    public static int getGoalSteps(Context context) {
        return getConfigPreferences(context).getInt("key_goal", 6000);
    }

    public static long getMaxRecordDate(Context context) {
        SharedPreferences cvSP = AppSettings.getConfigPreferences(context);
        long firstTS = cvSP.getLong("key_first_date", -1);
        // No first date means no history, so the answer is -1.
        if (firstTS < 0) {
            return -1;
        }
        long maxTS = cvSP.getLong("key_max_record_date", -1);
        long firstStepTss = cvSP.getLong("key_first_step_date", -1);
        if (firstStepTss > 0 && firstStepTss < firstTS) {
            firstTS = firstStepTss;
        }
        // The earliest of the first date and the first-step date is used. A maximum in that same
        // week is reported as -1.
        boolean isSameWeek = DateUtil.isSameWeek(context, firstTS, maxTS);
        if (isSameWeek) {
            maxTS = -1;
        }
        return maxTS;
    }

    public static boolean isAdsRemoved(Context context) {
        return getConfigPreferences(context).getBoolean("remove_ads", false);
    }

    public static void setFixIssueClicked(Context context, boolean clicked) {
        getConfigPreferences(context).edit().putBoolean("key_fix_issue_clicked", clicked).apply();
    }

    public static void openFileChooser(Context context) {
        try {
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType("*/*");
            target.addCategory(Intent.CATEGORY_OPENABLE);
            PackageManager pm = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> error = pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
            Set<String> packageSet = new HashSet<>();
            String lastFileExplorerPackage = null;
            boolean isHasFileExplorerPackage = false;
            // Score the handlers and take the first one that looks like a system file manager
            for (ResolveInfo resolveInfo : error) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo == null) {
                    continue;
                }
                String pkg = activityInfo.packageName;
                // Only the first activity seen for each package is scored. Later activities from
                // the same package are skipped even if their names would score higher.
                if (!TextUtils.isEmpty(pkg) && !packageSet.contains(pkg)) {
                    packageSet.add(pkg);
                    int score = 0;
                    if (pkg.toLowerCase().contains("file")) {
                        score += 10;
                    }
                    String activity = activityInfo.name;
                    if (activity != null && activity.toLowerCase().contains("file")) {
                        score += 10;
                    }
                    ApplicationInfo app = activityInfo.applicationInfo;
                    if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        score += 40;
                    }
                    if (pkg.startsWith("com.android")) {
                        score -= 1;
                    }
                    // Reaching 50 needs the system flag (40) plus at least one "file" match (10).
                    // A system app under com.android with one match scores 49 and is passed over.
                    // With "file" in both the package and the activity name it scores 59.
                    if (score >= 50) {
                        lastFileExplorerPackage = pkg;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(lastFileExplorerPackage)) {
                Intent explorer = new Intent(Intent.ACTION_MAIN);
                explorer.addCategory(Intent.CATEGORY_LAUNCHER);
                explorer.setPackage(lastFileExplorerPackage);
                try {
                    List<ResolveInfo> appList = pm.queryIntentActivities(explorer, 0);
                    if (appList.size() > 0) {
                        ActivityInfo activityInfo = appList.get(0).activityInfo;
                        if (activityInfo != null) {
                            explorer.setClassName(activityInfo.packageName, activityInfo.name);
                            explorer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(explorer);
                            isHasFileExplorerPackage = true;
                        }
                    }

                } catch (Exception ignored) {

                }
            }

            // Falls back to the home screen when no package reached 50, when it has no launcher
            // activity, or when launching it threw.
            if (!isHasFileExplorerPackage) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivitySafely(context, home);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void requestDeleteLocalData(Context context, MessageHandler handler, boolean backup) {
        deleteLocalData(context, handler, backup);
    }

    public static void removeLocalData(Context context) {
        DebugLogger.getInstance().debug("RemoveData", "开始删除本地数据库");
        long startTime = System.currentTimeMillis();
        StepRecordDao.deleteAllRecords(context);
        LocalDataCleaner.clear(context);
        ServiceStateHelper.clearAllAlarms(context);
        androidx.core.app.q_2.f(context).d();
        GdprHelper.DataResetter.reset(context);
        DaoUtil.instance.deleteAll(context);
        try {
            context.deleteDatabase("workout.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        long time = System.currentTimeMillis();
        DebugLogger.getInstance().debug("RemoveData", "删除本地数据库成功 cost:" + (time - startTime) + "ms");
    }

    /**
     * Walks dailySteps in order and returns the 1-based day on which the running total first
     * reaches baseCalories.
     */
    public static int calculateDaysToGoal(Context context, ArrayList<Integer> dailySteps,
                                          long startTime, float avgDailyCalories, float baseCalories) {
        float totalCalories = 0;
        int days = 0;
        for (Integer steps : dailySteps) {
            float caloriesBurned = getCalorieFactor(context, steps, startTime);
            totalCalories += caloriesBurned;
            days += 1;
            if (totalCalories >= baseCalories) {
                return days;
            }
        }
        // Days left over are extrapolated from the average. For example, per-day values of 100 and
        // 150 with base 400 and average 50 give 2 + ceil(150 / 50) = 5. An empty list gives
        // ceil(base / average). avgDailyCalories must be positive for the result to mean anything.
        int daysToGoal = (int) Math.ceil((baseCalories - totalCalories) / avgDailyCalories);
        return days + daysToGoal;
    }

    public static float getStrideLength(Context context) {
        boolean isFollowHeight = getBooleanSafe(context, "key_stride_from_height", true);
        if (!isFollowHeight) {
            return getStepStride(context);
        } else {
            return roundScaled(context, getHeightCm(context));
        }
    }

    public static boolean shouldShowRating(Context context, Integer source) {
        return 1 == getOrSetInt(context, "key_clicked_rate_star", source, 0) || hasRatePoint(context);

    }

    public static void setForceUseSoft(Context context, boolean forceUseSoft) {
        getConfigPreferences(context).edit()
                .putBoolean("key_force_use_soft", forceUseSoft)
                .apply();

        sendConfigBroadcast(context);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setData(Uri.fromParts("package",
                "pedometer.steptracker.calorieburner.stepcounter", null));
        startActivitySafely(context, intent);
    }

    public static void handleDataSync(Context context, BackupData backupData) {
        try {
            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE")
                    .putExtra("isStartSync", false)
                    .setPackage("pedometer.steptracker.calorieburner.stepcounter"));

            ArrayList<DailyUsage> recordList = backupData != null ? backupData.records : null;
            long triggerStartShowAdDate;
            if (recordList != null && recordList.size() > 0) {
                lastLoadDate = -1;
                long todayDate = DateUtil.todayKey();

                // Index 0 is checked first as a fast path for today. Otherwise today's record is
                // looked up by day with the comparator below.
                DailyUsage todayRecord = recordList.get(0);
                if (todayRecord.day != todayDate) {
                    DailyUsage searchKey = new DailyUsage(context, -1, todayDate, null);
                    int index = Collections.binarySearch(recordList, searchKey, new Comparator<DailyUsage>() {
                        @Override
                        public int compare(DailyUsage o1, DailyUsage o2) {
                            return (int) (o1.day - o2.day);
                        }
                    });
                    todayRecord = index >= 0 ? recordList.get(index) : null;
                }

                if (todayRecord != null) {
                    updateSteps(context, todayRecord.getTotalCount(), todayRecord.getTotalSeconds(), todayRecord.getTotalScoreA(), todayRecord.getAverageRate(), !isDeletingData(context), false, true, true);
                    triggerStartShowAdDate = todayRecord.getThresholdTime();
                } else {
                    triggerStartShowAdDate = -1;
                }

                // key_first_date only moves to an earlier day, or is set when it was still -1.
                DailyUsage firstRecord = recordList.get(recordList.size() - 1);

                SharedPreferences cvSP = getConfigPreferences(context);
                SharedPreferences.Editor cvEditor = cvSP.edit();

                long firstDate = cvSP.getLong("key_first_date", -1L);
                if (firstDate < 0 || (firstDate > firstRecord.day)) {
                    firstDate = firstRecord.day;
                    cvEditor.putLong("key_first_date", firstDate);
                }

                updateMaxStepFirstDate(recordList, firstDate, cvSP, cvEditor);
                cvEditor.putLong("key_last_days_in_week_record_date", 0);

                cvEditor.apply();

                context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST")
                        .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
            } else {
                triggerStartShowAdDate = -1;
            }

            // Passing true forces the weight pass even when the version-based migration is already
            // done.
            updateWeightDataIfNeeded(context, true);

            // -1 is stored when the backup has no records or no record for today.
            setLastWeightTime(context, triggerStartShowAdDate);

            if (backupData != null && !backupData.syncState.planShowed) {
                if (syncInt(context, "key_plan_showed", null, 0) != 0 || PlanGoalUtils.getGoalType(context, true) != 0) {
                    if (isNotRestricted()) {
                        Log.e("IAP>Plan>NewUI", "GAUtils 同步前无plan，同步后plan能出，需要标记下来源");
                    }
                    if (PlanGoalUtils.getGoalType(context, true) != 0) {
                        putStringSafe(context, "key_plan_goal_event_from", "other");
                    }

                    // The reason 2 is written only while no reason is stored (-1), so an earlier
                    // reason is kept.
                    if (getOrSetInt(context, "key_plan_module_showed_reason", null, -1) == -1) {
                        getOrSetInt(context, "key_plan_module_showed_reason", 2, -1);
                    }
                }
            }
            if (backupData != null && backupData.syncState.goalType == 0
                    && PlanGoalUtils.getGoalType(context, true) != 0) {
                if (!Analytics.hasEvent(context, AnalyticsCategory.PLAN_PAGE, AnalyticsEvent.PREPARE_SHOWN)
                        && !getBooleanValue(context, "key_is_scroll_to_plan_prepare")) {
                    if (isNotRestricted()) {
                        Log.e("IAP>Plan>NewUI", "无目标到有目标，没看过plan选择页，plan选择页应该显示为对照组");
                    }
                    saveBoolean(context, "key_is_scroll_to_plan_prepare", true);
                }

                if (TextUtils.isEmpty(getStringPref(context, "key_plan_price_config_local"))) {
                    if (isNotRestricted()) {
                        Log.e("IAP>Plan>PriceTest", "无目标到有目标，云端数据有目标,plan价格首次按对照组处理");
                    }
                    putStringSafe(context, "key_plan_price_config_local", "-1");
                }
            }

            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG")
                    .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
                    .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
            if (backupData != null) {
                PlanRefresher.INSTANCE.refresh(context);
                handleUpgradeEvent(context);
                ServiceStateHelper.scheduleReminders(context);
            }

            LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN")
                    .putExtra("bundle_key_force_refresh", !FeatureFlags.isPlanEnabled(context)));

            if (backupData != null) {
                if (backupData.syncState.weekStart != AppSettings.getWeekStartDay(context)) {
                    LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                }
            }

            // The widget is refreshed only while MainActivity is still referenced.
            WeakReference<MainActivity> mainActivityWeakReference = MainActivity.activityRef;
            if (mainActivityWeakReference != null && mainActivityWeakReference.get() != null) {
                WidgetUpdater.INSTANCE.updateWidget(MainActivity.activityRef.get());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
