package app.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.app.NotificationManagerCompat;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;

import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepRecordDao;
import app.timeline2.DailyUsage;
import app.base.StringDecoder;
import app.device.DeviceUtils;
import app.constants.Constants;
import dbutil.DaoUtil;
import localbroadcast.LocalBroadcaster;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.NotificationService;

// Stored settings plus the daily, goal, weight and broadcast helpers.
public class AppSettings {
    public static long lastCheckTime;
    public static int todaySteps;
    public static int goalIndex;
    public static double distance;
    public static long lastLoadTime = -1L;
    public static double calorieAccumulator;
    public static double distanceKm;
    private static long cachedTs;
    private static final byte[] EMPTY_BYTES = new byte[0];
    public static long lastLoadDate;
    public static boolean isNewUserForAd = false;
    public static boolean isAppActive = true;
    private static Integer cachedDailyGoal = null;
    private static String buildFingerprint = null;
    public static boolean isDailyGoalSet;
    public static boolean hasPendingSync;

    // Set to stop a running history rebuild.
    public static boolean cancelRebuild;

    public static boolean isDeleting;

    public static void showNewUserBanner(Context context) {
        if (context == null) {
            return;
        }
        getOrSetInt(context, "key_new_user_banner_first_used", 1, 0);
        if (isAppActive) {
            if (isNotRestricted()) {
                Log.i("newUserBannerNewFirst", "标记为非首次展示");
            }
            isAppActive = false;
        }
    }

    public static void markPlanPromotionShown(Context context) {
        if (context == null) {
            return;
        }
        saveBoolean(context, "key_plan_promotions_showed", true);
    }

    public static boolean isDeviceAllowed(Context context) {
        String stringConfig = FeatureFlags.getStringConfig(context, "BannedType1Device");
        if (TextUtils.isEmpty(stringConfig)) {
            return true;
        }
        try {
            JSONArray jSONArray = new JSONArray(stringConfig);
            for (int i = 0; i < jSONArray.length(); i++) {
                if (Build.MODEL.equalsIgnoreCase(jSONArray.getString(i))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static void reportGoalExceeded(Context context) {
        if (context == null) {
            return;
        }
        int i = getGoalSteps(context);
        if (i > 40000) {
            AnalyticsReporter analyticsReporter = AnalyticsReporter.instance;
            analyticsReporter.recordUvOnce(context, "track_main", "goal_exceeded_user_" + i, analyticsReporter.buildUvKey("goal_exceeded_user"));
        }
    }

    public static void rebuildHistory(final Context ctx, final int days) {
        final WeakReference weakReference = new WeakReference(ctx.getApplicationContext());
        new Thread() {
            @Override
            public void run() {
                if (cancelRebuild) return;
                Context context = (Context) weakReference.get();
                AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + context);
                if (context == null) {
                    return;
                }

                StepRecordDao.deleteAllRecords(context);
                DeviceUtils.logMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                Calendar testCal = Calendar.getInstance();
                long time = System.currentTimeMillis();
                testCal.setTimeInMillis(time);
                testCal.set(11, 0);
                testCal.set(12, 0);
                testCal.set(13, 0);
                testCal.set(14, 0);

                DailyUsage maxDailyUsage = null;
                long minDay = 0;

                for (int i = 0; i < days; i++) {
                    long intDay = DateUtil.keyFromMillis(testCal.getTimeInMillis());
                    DailyUsage dailyUsage = new DailyUsage(context, -1L, intDay);
                    if (i == 0) {
                        System.out.println(dailyUsage.getTotalCount() + StringDecoder.decode("", "") + intDay);
                    }

                    if (i == days - 1) {
                        System.out.println(dailyUsage.getTotalCount() + StringDecoder.decode("", "") + intDay);
                        minDay = dailyUsage.day;
                    }
                    if (maxDailyUsage == null || dailyUsage.getTotalCount() > maxDailyUsage.getTotalCount()) {
                        maxDailyUsage = dailyUsage;
                    }
                    if (i % 30 == 0) {
                        DeviceUtils.logMessage(StringDecoder.decode("", ""), StringDecoder.decode("", "") + intDay);
                    }
                    if (cancelRebuild) return;
                    StepRecordDao.upsertRecord(context, dailyUsage);
                    testCal.add(Calendar.DAY_OF_YEAR, -1);
                }
                if (cancelRebuild) return;

                DaoUtil.instance.generateTestData(ctx);
                System.out.println(StringDecoder.decode("", "") + maxDailyUsage.day);
                SharedPreferences config = getConfigPreferences(context);
                SharedPreferences.Editor edit = config.edit();

                edit.putLong(StringDecoder.decode("", ""), maxDailyUsage.day);
                long oriMinDay = config.getLong(StringDecoder.decode("", ""), Long.MAX_VALUE);
                if (oriMinDay > minDay)
                    edit.putLong(StringDecoder.decode("", ""), minDay);

                AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + maxDailyUsage.day);

                edit.apply();
                AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                AppSettings.resetIfStale(context, -1L);
                AppSettings.lastLoadTime = -1L;
                AppSettings.initSteps(context);
                AppSettings.updateWeightDataIfNeeded(context, true);
                if (todaySteps > 0 && Constants.refreshEnabled) {
                    ctx.sendBroadcast(new Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")));
                }
            }
        }.start();
    }

    private static String[] locationPermissions() {
        String legacy = Manifest.permission.ACCESS_FINE_LOCATION;
        if (Build.VERSION.SDK_INT >= 31) {
            return new String[]{legacy, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        return new String[]{legacy};
    }

    public static String formatTime(Context context, int minutesOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, minutesOfDay / 100);
        calendar.set(12, minutesOfDay % 100);
        return new SimpleDateFormat("", StepHelper.getAppLocale(context)).format(calendar.getTime());
    }

    public static String formatTimeRange(Context context, int start, int end) {
        return String.format(context.getResources().getConfiguration().locale, "", new Object[]{formatTime(context, start), formatTime(context, end)});
    }

    public static void showAchievement(Context context, int type, int extra) {
        Intent achievementIntent = new Intent(context, NotificationService.class);
        achievementIntent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_ACHIEVEMENT");
        achievementIntent.putExtra("type", type);
        achievementIntent.putExtra("value", extra);
        achievementIntent.setFlags(32);
        try {
            context.startService(achievementIntent);
        } catch (Exception exception) {
            LogUtils.reportException(context, "showAlarm", exception, false);
        }
    }

    public static long getLongPref(Context context, String key) {
        return getLongSafe(context, key, -1L);
    }

    public static String getDaysText(Context context, String key, String[] dayNames) {
        long daysValue = getLongSafe(context, key, 127L);
        return daysValue == 127L ? context.getString(2131886506) : bitmaskToDays(daysValue, dayNames);
    }

    public static String getReminderDaysText(Context context, String[] dayNames) {
        return getDaysText(context, "key_reminder_day", dayNames);
    }

    public static String bitmaskToDays(long bitmask, String[] dayNames) {
        StringBuilder builder = new StringBuilder(64);
        for (int i = 0; i < 7; i++) {
            if ((bitmask & (1 << i)) != 0L) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(dayNames[i]);
            }
        }
        return builder.toString();
    }

    public static void saveStepStride(Context context, float stride, int unitType) {
        boolean dirty = false;
        SharedPreferences configPrefs = getConfigPreferences(context);
        SharedPreferences.Editor editor = configPrefs.edit();

        if (stride != configPrefs.getFloat("key_step_stride", -1f)) {
            dirty = true;
            editor.putFloat("key_step_stride", stride);
        }

        if (unitType != configPrefs.getInt("key_unit_type", -1)) {
            dirty = true;
            saveUnitType(context, configPrefs, editor, unitType, false, true);
        } else if (dirty) {
            saveUnitConversion(context, configPrefs, editor, unitType, unitType, false, false);
        }

        if (dirty) {
            editor.apply();
            if (!getBooleanSafe(context, "key_stride_from_height", true)) {
                sendConfigBroadcast(context);
            }
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static int syncInt(Context context, String key, Integer value, int defaultValue) {
        SharedPreferences configPrefs = getConfigPreferences(context);
        int current = configPrefs.getInt(key, defaultValue);
        if (value == null) {
            return current;
        }
        if (value != current) {
            configPrefs.edit().putInt(key, value).apply();
        }
        return value;
    }

    private static void sendStatusWithDefaults(Context context, int steps, int seconds, double calorie, double nowSpeed, boolean counterIsQuit, boolean dateChanged, boolean dbChanged) {
        sendStatusBroadcast(context, steps, seconds, calorie, nowSpeed, counterIsQuit, dateChanged, dbChanged, null);
    }

    private static void sendStatusBroadcast(Context context, int steps, int seconds, double calorie, double nowSpeed, boolean counterIsQuit, boolean dateChanged, boolean dbChanged, Boolean counterNotifyUseSystem) {
        Intent broadcastIntent = new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        broadcastIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        broadcastIntent.putExtra("bundle_key_steps", steps);
        broadcastIntent.putExtra("bundle_key_seconds", seconds);
        broadcastIntent.putExtra("bundle_key_calorie", calorie);
        broadcastIntent.putExtra("bundle_key_now_speed", nowSpeed);
        broadcastIntent.putExtra("bundle_key_counter_is_quit", counterIsQuit);
        broadcastIntent.putExtra("bundle_key_date_changed", dateChanged);
        broadcastIntent.putExtra("bundle_key_db_changed", dbChanged);
        broadcastIntent.setFlags(32);
        if (context instanceof CounterService && !CounterService.isConfigLoaded) {
            broadcastIntent.putExtra("bundle_key_re_config_counter", true);
        }
        if (counterNotifyUseSystem != null) {
            broadcastIntent.putExtra("bundle_key_is_counter_notify_use_system", counterNotifyUseSystem);
        }
        try {
            context.sendBroadcast(broadcastIntent);
        } catch (Exception exception) {
            try {
                LogUtils.reportException(context, "notifyAllSteps", exception, false);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        }
    }

    public static void sendConfigBroadcast(Context context) {
        sendConfigBroadcastWithTs(context, -1L);
    }

    public static void sendConfigBroadcastWithTs(Context context, long weightTs) {
        Intent configIntent = new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG");
        configIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        putSensorConfig(context, configIntent);
        if (weightTs >= 0L) {
            configIntent.putExtra("bundle_key_weight_ts", weightTs);
        }
        context.sendBroadcast(configIntent);
    }

    public static void setSensitivity(Context context, int sensitivity) {
        if (sensitivity > 5 || sensitivity < 1) {
            sensitivity = 2;
        }
        getConfigPreferences(context).edit().putInt("key_sensitivity_new", sensitivity).apply();
        sendConfigBroadcast(context);
        AppLogger.getInstance().log(context, "Config", "setSensitivity " + sensitivity);
    }

    public static void setRemoveAds(Context context, boolean removeAds) {
        boolean changed = hasRemovedAds(context) != removeAds;
        getConfigPreferences(context).edit().putBoolean("remove_ads", removeAds).apply();
        if (changed) {
            LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
        }
    }

    public static int[] decodeTimeRange(long timeRange, int[] result) {
        long start = timeRange >> 16;
        long end = timeRange & 0xFFFF;
        if (start > 2359) start = 900;
        if (end > 2359) end = 2100;
        if (result == null || result.length < 2) {
            return new int[]{(int) start, (int) end};
        }
        result[0] = (int) start;
        result[1] = (int) end;
        return result;
    }

    public static String reportDailyKills(Context context, SharedPreferences prefs, boolean wakeTryStarted) {
        String wakeLog = "";
        long killKey = prefs.getLong("key_today_kill_count_utc", 0L);
        long killDay = killKey / 1000;
        long todayKey = DateUtil.keyFromCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        long killCount = killKey - killDay * 1000;

        SharedPreferences.Editor editor = prefs.edit();
        if (killDay == todayKey) {
            if (killCount < 999 && wakeTryStarted) {
                killKey += 1;
            }
        } else {
            if (killKey != 0) {
                if (wakeTryStarted) {
                    killKey = prefs.getLong("key_idle_try_wake_count", 0);
                    editor.putLong("key_idle_try_wake_count", 0);
                    LogUtils.reportValue(context, "daily_kill", String.valueOf(killDay), "", killCount);
                    LogUtils.reportValue(context, "daily_wake", String.valueOf(killDay), "", killKey);
                    wakeLog = "" + killDay + ", " + killCount + "," + killKey;
                }
                if (killCount > 0) {
                    String deviceInfo = '\"' + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
                    LogUtils.reportEvent(context, "device_kill", deviceInfo, "");

                    LogUtils.reportEventName(context, "");
                    StringBuilder sb = new StringBuilder();
                    sb.append(Build.BRAND);
                    sb.append(" ,android ");
                    sb.append(Build.VERSION.RELEASE);
                    String brandAndAndroidVersion = sb.toString();

                    if (killCount < 10) {
                        LogUtils.reportEvent(context, "\u5355\u7528\u6237\u88ab\u6740\u6570", "" + killCount + "", "");
                        LogUtils.reportEvent(context, "\u54c1\u724c + \u7cfb\u7edf\u7684\u88ab\u6740\u6570", "" + killCount + "", brandAndAndroidVersion);
                        LogUtils.reportEvent(context, "", "" + killCount + "", deviceInfo);
                    } else {
                        LogUtils.reportEvent(context, "\u5355\u7528\u6237\u88ab\u6740\u6570", "" + killCount + "\u6b21\u4ee5\u4e0a\u7684\u7528\u6237\u6570", "");
                        LogUtils.reportEvent(context, "\u54c1\u724c + \u7cfb\u7edf\u7684\u88ab\u6740\u6570", "" + killCount + "", brandAndAndroidVersion);
                        LogUtils.reportEvent(context, "", "" + killCount + "\u6b21\u4ee5\u4e0a\u7684\u8bbe\u5907\u6570", deviceInfo);
                    }
                    Log.d("", "" + killCount);
                }
            }
            if (wakeTryStarted) {
                killKey = todayKey * 1000 + 1;
            } else {
                killKey = todayKey * 1000;
            }
        }
        editor.putLong("key_today_kill_count_utc", killKey).apply();
        return wakeLog;
    }

    public static int getAgeFromBirthday(Context context) {
        final String TAG = "BirthLog";
        if (context == null) return 25;
        int birthday = getBirthDate(context); // e.g., 19900515
        if (isNotRestricted())
            Log.i(TAG, "birthday= " + birthday);

        if (birthday == -1) {
            if (isNotRestricted())
                Log.i(TAG, "未设置过生日，默认25");
            return 25;
        }

        int year = birthday / 10000;
        int month = (birthday % 10000) / 100;
        int day = birthday % 100;

        // 1) 合法性
        if (!isValidDate(year, month, day)) {
            if (isNotRestricted())
                Log.i(TAG, "生日不合法，默认25");
            return 25;
        }

        // 2) 不在未来
        Calendar now = Calendar.getInstance();
        int curY = now.get(Calendar.YEAR);
        int curM = now.get(Calendar.MONTH) + 1;
        int curD = now.get(Calendar.DAY_OF_MONTH);
        int todayKey = curY * 10000 + curM * 100 + curD;
        if (birthday > todayKey) {
            if (isNotRestricted())
                Log.i(TAG, "生日在未来，默认25");
            return 25;
        }

        // 3) 按年份差计算年龄
        int age = curY - year;

        if (age <= 0) {
            if (isNotRestricted())
                Log.i(TAG, "");
            return 25;
        }

        if (age > 122) { // 吉尼斯纪录上限
            if (isNotRestricted())
                Log.i(TAG, "年龄>122（吉尼斯纪录），使用122");
            return 122;
        }

        if (isNotRestricted())
            Log.i(TAG, "" + age);
        return age;
    }

    private static boolean clearOldEntries(SharedPreferences prefs, SharedPreferences.Editor editor, int todPrograss) {
        long todayKey = DateUtil.todayKey();
        long goalDate = prefs.getLong("key_goal_date", -1);
        if (goalDate != todayKey || todaySteps >= todPrograss) {
            return false;
        }
        editor.putLong("key_can_re_goal_date", todayKey);
        String[] sourceSuffixes = {"_source_ui", "_source_ribbon", "_source_notification"};
        for (String suffix : sourceSuffixes) {
            editor.putLong("key_can_re_goal_date" + suffix, 0);
        }
        return true;
    }

    public static void handleDataDeletion(Context context) {
        SharedPreferences defaults = getDefaultPrefs(context);
        int tag = defaults.getInt("key_delete_local_dataing", 0);
        if (tag == 0) {
            if (isTrackingEnabled()) {
                AppLogger.getInstance().debug("RemoveData", "");
                emptyLogHook(context);
            }
            return;
        }
        if (tag == 1 || tag == 2) {
            boolean deleteAll = tag == 1;
            AppLogger.getInstance().debug("RemoveData", "\u672a\u5220\u9664\u6210\u529f \u9700\u8981\u518d\u6b21\u5220\u9664 = " + deleteAll);
            removeLocalData(context);
            clearUserData(context, deleteAll);
            return;
        }
        if (isTrackingEnabled()) {
            emptyLogHook(context);
        }
        int stepCount = StepRecordDao.queryStepCount(context);
        if (stepCount > 0) {
            AppLogger.getInstance().debug("RemoveData", "\u672a\u5220\u9664\u6210\u529f \u9700\u8981\u518d\u6b21\u5220\u9664Step " + stepCount);
            StepRecordDao.deleteAllRecords(context);
        } else {
            AppLogger.getInstance().debug("RemoveData", "");
        }
        getDefaultPrefs(context).edit().putInt("key_delete_local_dataing", 0).apply();
    }

    public static void markReached7Days(Context context) {
        SharedPreferences configPrefs = getConfigPreferences(context);
        if (configPrefs.contains("key_reached_7_days")) {
            return;
        }
        configPrefs.edit().putBoolean("key_reached_7_days", true).apply();
    }

    public static float getWeightKg(Context context) {
        return StepMetrics.roundToOneDecimal(getStoredWeight(context));
    }

    public static float getStoredWeight(Context context) {
        float weight = getConfigPreferences(context).getFloat("key_weight", -1.0f);
        if (weight < 0.0f) {
            if (getUnitType(context) == 0) {
                weight = 70.0f;
            } else {
                weight = StepMetrics.kilogramsToPoundsFloat(70.0f);
            }
        }
        return weight;
    }

    public static long getLongSafe(Context context, String key, long defValue) {
        SharedPreferences sp = getConfigPreferences(context);
        try {
            return sp.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getStepStrideLabel(Context context, float strideAttr) {
        String defaultLabel = context.getString(2131887399);
        if (Math.abs(strideAttr - 1.0f) >= 0.001f) {
            return context.getString(2131886778);
        }
        return defaultLabel;
    }

    public static int getMaxGoal(Context context) {
        SharedPreferences configPrefs = AppSettings.getConfigPreferences(context);
        int maxGoal = configPrefs.getInt("key_max_goal", 0);
        if (maxGoal <= 0) {
            int goalSteps = configPrefs.getInt("key_goal", 6000);
            if (goalSteps > 40000) {
                maxGoal = goalSteps;
                configPrefs.edit().putInt("key_max_goal", maxGoal).apply();
                if (isNotRestricted())
                    Log.d("StepUtils", "getMaxGoal: 第一次获取用户目标步数，且用户当前目标步数超过40000：goal=" + maxGoal);
            }
        }
        return Math.max(maxGoal, 40000);
    }
}
