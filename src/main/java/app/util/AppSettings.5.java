package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdConfig;
import app.backup.GoogleSignInHelper;
import app.base.StringDecoder;
import app.broadcast.LocalBroadcaster;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepHistoryManager;
import app.config2.StepRecordDao;
import app.constants.Constants;
import app.constants.PermissionKeys;
import app.device.DeviceUtils;
import app.dialog2.Flags;
import app.dialog4.MessageHandler;
import app.feedback.CalorieFactor;
import app.lottie.PrefsWrapper;
import app.timeline2.DailyUsage;
import app.workout2.WorkoutCache;
import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.service.NotificationService;

public class AppSettings {
    private static WeakReference<PrefsWrapper> preferencesRef;
    private static final byte[] EMPTY_BYTES = {};
    private static Integer cachedFirstInt = null;
    private static Integer cachedSecondInt = null;
    private static Long cachedLong = null;

    public static int currentStepCount;
    public static boolean flagT;
    public static double calories;
    public static long lastLoadTime = 0L;
    public static boolean flagH;
    public static boolean flagV;
    public static double caloriesCache;
    public static int goal;
    public static int todaySteps;
    public static int pageIndex;
    public static double distance;
    public static long lastNotifyTime;
    public static int goalIndex;
    public static long lastCheckTime;
    public static long lastAdsTime;

    /**
     * Returns the stored flag when value is null, otherwise stores value and returns it
     */
    public static boolean boolPref(Context context, String key, Boolean value, boolean defaultValue) {
        SharedPreferences preferences = getConfigPreferences(context);
        boolean current = preferences.getBoolean(key, defaultValue);
        if (value == null) {
            return current;
        }
        if (value.booleanValue() != current) {
            preferences.edit().putBoolean(key, value).apply();
        }
        return value;
    }

    public static void sendDebugReport(final Activity activity, final boolean isDeleteAccount,
                                       final MessageHandler messageHandler) {
        if (activity == null) return;

        AppSettings.flagT = true;
        new Thread(() -> {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(1);
            }

            Context ctx = activity.getApplicationContext();
            int sqlCount = StepRecordDao.queryStepCount(ctx);
            int memCount = StepHistoryManager.ensureRecords().size();
            int skipCount = StepHistoryManager.getSkippedCount();
            String driveAccount = getGoogleDriveAccountName(activity);
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            String firebaseName = user != null ? user.Y0() : "";

            String msg = "db count=" + sqlCount
                    + ",cached=" + memCount
                    + ",skipped=" + skipCount
                    + ",savedName=" + encodeBase64(driveAccount)
                    + ",firebaseName=" + encodeBase64(firebaseName)
                    + ",removeLocalData isDeleteAccount=" + isDeleteAccount;
            AppLogger.getInstance().appendLog(ctx, msg);

            GoogleSignInHelper.refreshUserSession(activity, isDeleteAccount, new HandlerListener(messageHandler));
        }).start();
    }

    public static String encodeBase64(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public static boolean isLanguageChanged2(Context context) {
        return getConfigPreferences(context).getBoolean("key_language_changed_fit", false);
    }

    public static void setLanguageChanged2(Context context, boolean changed) {
        getConfigPreferences(context).edit().putBoolean("key_language_changed_fit", changed).apply();
    }

    public static boolean isWeightUnset(Context context) {
        return getConfigPreferences(context).getLong("key_weight_HSpEdit_TS", -1L) <= 0;
    }

    public static int getUnitType2(Context context) {
        SharedPreferences prefs = getConfigPreferences(context);
        int unit = prefs.getInt("key_unit_type", -1);
        if (-1 == unit) {
            return getSystemLocaleUnitType(context);
        }
        return unit;
    }

    public static boolean isFlagEnabled(Context context, Integer flagValue) {
        return 1 == getOrSetInt(context, "", flagValue, 0);
    }

    /**
     * Counts the records that reach the step goal, stopping at three
     */
    public static int countGoalReached(Context context, List<DailyUsage> usages) {
        int stepGoal = getGoalSteps(context);
        int reachCount = 0;
        for (DailyUsage item : usages) {
            if (item.getTotalCount() >= stepGoal) {
                reachCount++;
            }
            if (reachCount >= 3) {
                break;
            }
        }
        AppLogger.getInstance().logDebug("StepUtils", "updateGoaledCountForRecordQueryDlg:" + reachCount);
        return reachCount;
    }

    public static boolean isReached7Days(Context context) {
        return getConfigPreferences(context).getBoolean("key_reached_7_days", false);
    }

    /**
     * Returns true if any of the stored record values changed
     */
    public static boolean updateMaxStepFirstDate(List<DailyUsage> records, long firstDate,
                                                  SharedPreferences sp, SharedPreferences.Editor editor) {
        boolean changed = false;
        long oldFirstDate = sp.getLong("key_first_step_date", -1L);
        if (oldFirstDate != firstDate) {
            editor.putLong("key_first_step_date", firstDate);
            changed = true;
        }
        int firstDayOfWeek = sp.getInt("key_first_of_week", 0);
        if (firstDayOfWeek < 0 || firstDayOfWeek >= 7) {
            firstDayOfWeek = 0;
        }
        Calendar cal = DateUtil.calendarFromKey(firstDate);
        int offset = firstDayOfWeek + 7 - cal.get(Calendar.DAY_OF_WEEK);
        if (offset >= 7) {
            offset -= 7;
        }
        cal.add(Calendar.DATE, offset);
        long weekEnd = DateUtil.keyFromCalendar(cal);
        long bestDay = Long.MAX_VALUE;
        int bestCount = 6000;
        DailyUsage best = null;
        for (DailyUsage record : records) {
            if (record.getTotalCount() >= bestCount) {
                bestCount = record.getTotalCount();
                if (record.day < bestDay) {
                    if (record.day > weekEnd) {
                        bestDay = record.day;
                        best = record;
                    } else {
                        best = null;
                    }
                }
            }
        }
        long currentRecordDate = -1L;
        long savedRecordDate = sp.getLong("key_max_record_date", -1L);
        if (best != null) {
            currentRecordDate = best.day;
            if (savedRecordDate != currentRecordDate) {
                editor.putLong("key_max_record_date", currentRecordDate);
                changed = true;
            }
        } else if (savedRecordDate != -1L) {
            editor.putLong("key_max_record_date", -1L);
            changed = true;
        }
        int savedRecordCount = sp.getInt("key_max_record", 0);
        if (savedRecordCount != bestCount) {
            editor.putInt("key_max_record", bestCount);
            changed = true;
        }
        DeviceUtils.logMessage("UpdateRecord", "updateMaxStepFirstDate firstDate:" + firstDate
                + " days " + records.size()
                + " from (" + savedRecordDate + ", " + savedRecordCount + ") to ("
                + currentRecordDate + ", " + bestCount + ") " + changed);
        return changed;
    }

    public static long getLastLoadTime(Context context, String suffix) {
        String uid;
        if (TextUtils.isEmpty(suffix)) {
            uid = AdConfig.UserKeys.getUserKey(context);
        } else {
            uid = AdConfig.UserKeys.getUserPrefix(context) + suffix;
        }
        return getConfigPreferences(context).getLong("key_last_load_time" + uid, 0L);
    }

    public static void setLastLoadTime(Context context, long time, String suffix) {
        String uid;
        if (TextUtils.isEmpty(suffix)) {
            uid = AdConfig.UserKeys.getUserKey(context);
        } else {
            uid = AdConfig.UserKeys.getUserPrefix(context) + suffix;
        }
        getConfigPreferences(context).edit().putLong("key_last_load_time" + uid, time).apply();
    }

    public static long incrementIdleWakeCount(Context context, SharedPreferences sp) {
        long count = sp.getLong("key_idle_try_wake_count", 0L);
        sp.edit().putLong("key_idle_try_wake_count", 1 + count).apply();
        return count + 1;
    }

    public static String[] getLowerCaseStrings(Context context) {
        Resources res = context.getResources();
        String[] results = new String[2];
        results[1] = res.getString(R.string.step_goals_title).toLowerCase();
        results[0] = res.getString(R.string.calorie_goals_title).toLowerCase();
        return results;
    }

    /**
     * Returns whether the daily page was created before; the first call marks it as created
     */
    public static boolean checkDailyPageCreated(Context context) {
        int status = getOrSetInt(context, "key_daily_page_created", null, 0);
        if (status == 0) {
            getOrSetInt(context, "key_daily_page_created", 1, 0);
        }
        return status == 1;
    }

    public static boolean isUserUnlocked(Context context) {
        if (!AppSettings.flagV) {
            try {
                Context appCtx = context.getApplicationContext();
                UserManager userManager = appCtx.getSystemService(UserManager.class);
                if (userManager != null) {
                    AppSettings.flagV = userManager.isUserUnlocked();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                AppSettings.flagV = true;
            }
            if (isNotRestricted()) {
                Log.e("pedometerReceiver", "--->isUserUnlocked: " + AppSettings.flagV);
            }
        }
        return AppSettings.flagV;
    }

    public static void openAppNotificationSettings(Context context) {
        Flags.settingsOpened = true;
        if (Build.VERSION.SDK_INT < 26) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public static long getLastShowMills(Context context) {
        String uid = AdConfig.UserKeys.getUserKey(context);
        return getConfigPreferences(context).getLong("key_last_show_mills" + uid, 0L);
    }

    public static void setLastShowMills(Context context, long value) {
        String uid = AdConfig.UserKeys.getUserKey(context);
        getConfigPreferences(context).edit().putLong("key_last_show_mills" + uid, value).apply();
    }

    public static int getLastShowSteps(Context context) {
        return getConfigPrefs(context).getInt("key_last_show_steps", -1);
    }

    public static void setLastShowSteps(Context context, int value) {
        getConfigPrefs(context).edit().putInt("key_last_show_steps", value).apply();
    }

    public static void updateNotification(Context context, int stepCount, double calorieCount,
                                          Boolean keepStatus) {
        AppSettings.lastNotifyTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("bundle_key_steps", stepCount);
        intent.putExtra("bundle_key_calorie", calorieCount);
        intent.addFlags(32);
        if (keepStatus != null) {
            intent.putExtra("bundle_key_counter_is_quit", !keepStatus);
        }
        try {
            if (AppSettings.buildFingerprint == null) {
                AppSettings.buildFingerprint = Build.FINGERPRINT;
            }
            DebugLogger.getInstance().logMessage(context, "updateNotification startService notify "
                    + AppSettings.buildFingerprint);
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.logException(context, "updateNotification", e, false);
        }
    }

    public static long getLastLeaveAppTime(Context context) {
        if (context == null) {
            return 0L;
        }
        return getLongSafe(context, "key_last_leave_app_time", 0L);
    }

    private static boolean isValidDate(int year, int month, int day) {
        if (year >= 1900 && month >= 1 && month <= 12 && day >= 1 && day <= 31) {
            int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            if (isLeapYear(year)) {
                daysInMonth[1] = 29;
            }
            if (day <= daysInMonth[month - 1]) {
                return true;
            }
        }
        return false;
    }

    private static String buildFingerprint;

    public static String getAppVersion(Context context) {
        if (!TextUtils.isEmpty("1.7.1") || context == null) {
            return "1.7.1";
        }
        try {
            return context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.7.1";
        }
    }

    public static boolean isWeekdayChecked(Context context, int dayOfWeek, long bitmask) {
        int index = (dayOfWeek - 1) % 7;
        if (index < 0) {
            index += 7;
        }
        long bit = 1L << index;
        return (bitmask & bit) != 0;
    }

    public static void sendDebugShowConsecutiveDays(Context context) {
        if (context == null) return;
        try {
            Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS");
            intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String formatLastDateTime(Context context, long time) {
        if (time <= 0) {
            return time == 0L ? "" : context.getString(R.string.tmz_now);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        DateFormat dateFormat = currentYear != cal.get(Calendar.YEAR)
                ? DateUtil.yearFormat(context)
                : DateUtil.dateFormat(context);
        DateFormat timeFormat = DateUtil.timeOfDayFormatLocale(context);
        Date date = cal.getTime();
        return String.format(Locale.getDefault(), "%s %s %s",
                context.getString(R.string.tmz_ago),
                dateFormat.format(date),
                timeFormat.format(date));
    }

    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences sp = getConfigPreferences(context);
        try {
            sp.edit().putLong(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateRecordsAsync(final Context context,
                                           ArrayList<Long> dates, long timestamp) {
        final WeakReference<Context> ref = new WeakReference<>(context.getApplicationContext());
        int todayIndex = Collections.binarySearch(dates, DateUtil.todayKey());
        if (todayIndex >= 0) {
            resetTodayData(context);
            dates.remove(todayIndex);
        }

        final ArrayList<Long> finalDates = dates;
        final long finalTimestamp = timestamp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = ref.get();
                if (ctx == null) return;
                for (Long d : finalDates) {
                    DailyUsage record = StepRecordDao.getRecordByTime(ctx, d);
                    if (record != null) {
                        record.hours.clear();
                        record.refreshHours(ctx);
                        record.setLatestTime(finalTimestamp);
                        StepRecordDao.upsertRecord(ctx, record);
                    }
                }
                resetWeekRecordDate(ctx);
                LocalBroadcaster.getInstance(ctx)
                    .sendBroadcast(new Intent(StringDecoder.decode("", "")));
            }
        }).start();
    }

    public static String toLocalDecimal(Context context, String str) {
        if (str == null) return str;
        if (isGermanLocale(context)) {
            return str.replace(".", ",");
        }
        return str;
    }

    private static final String GOAL_ACCEPTED_CATEGORY = "用户统计";
    private static final String GOAL_ACCEPTED_EVENT = "累计达标";

    // Counts days on which the goal was reached and reports the 3rd, 7th and 15th time
    private static void incrementGoalReachedTotal(Context context, SharedPreferences sp,
                                                  SharedPreferences.Editor editor) {
        int total = 0;
        int saved = sp.getInt("key_con_goal_counter_total", 0);
        if (saved >= 0) {
            total = saved;
        }
        total++;
        editor.putInt("key_con_goal_counter_total", total);
        if (total != 3 && total != 7 && total != 15) {
            return;
        }
        LogUtils.logEvent(context, GOAL_ACCEPTED_CATEGORY, GOAL_ACCEPTED_EVENT, String.valueOf(total), null);
    }

    public static long getWeightEditTime(Context context) {
        return getConfigPreferences(context).getLong("key_weight_HSpEdit_TS", 0L);
    }

    private static String versionDateKey(int version) {
        return "verDate_" + version;
    }

    public static String toDecimalPoint(Context context, String str) {
        if (str == null) return str;
        char sep = NumberFormatter.getDecimalSeparator(context);
        return sep != '.' ? str.replace(sep, '.') : str;
    }

    public static String buildRecordKey(Context context, ArrayList<Integer> activeTypes,
                                        long waterCupId, float[] outCalorieDelta) {
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.todayKey()).append(',');
        float calorieSum = 0;
        for (Integer type : activeTypes) {
            sb.append(type).append(',');
            calorieSum += getCalorieFactor(context, type, waterCupId);
        }
        int lastIdx = sb.length() - 1;
        if (sb.charAt(lastIdx) == ',') {
            sb.setLength(lastIdx);
        }
        if (outCalorieDelta != null && outCalorieDelta.length > 0) {
            outCalorieDelta[0] = calorieSum;
        }
        return sb.toString();
    }

    private static String getLanguageCode(Context context) {
        if (context == null) {
            context = MyApp.contextRef.get();
        }
        if (context == null) {
            return "";
        }
        Locale locale = LanguageUtils.getSavedLocale(context);
        if (locale == null) {
            return "";
        }
        return LanguageUtils.normalizeLanguage(locale.getLanguage());
    }

    public static float getCalorieFactor(Context context, int type, Long waterCupId) {
        if (waterCupId == null) {
            waterCupId = getWaterCupUnit(context, null);
        }
        CalorieFactor factor = CalorieFactor.of(type);
        if (waterCupId == 0L) {
            return factor.metricValue;
        } else {
            return factor.imperialValue;
        }
    }

    public static DailyUsage loadStoredRecord(Context context, StringBuilder debugLog) {
        Context ctx = getDeviceProtectedContext(context, "service");
        SharedPreferences sp = new PrefsWrapper(
                ctx.getSharedPreferences("service", Context.MODE_PRIVATE
                        | Context.MODE_MULTI_PROCESS), false);
        long date = sp.getLong("step_date", 0L);
        String infoJson = sp.getString("step_info", "");
        String infoBase64 = sp.getString("step_info_base", "");
        if (debugLog != null) {
            debugLog.append(",step_date:").append(date)
                    .append(",step_info_base:").append(infoBase64)
                    .append(",step_info:").append(infoJson);
        }
        if (date == 0L || (infoJson.length() == 0 && infoBase64.length() == 0)) {
            return null;
        }
        try {
            if (infoBase64.length() != 0) {
                DailyUsage r = DailyUsage.decodeFromBase64(context, infoBase64, date);
                if (r != null) return r;
            }
            if (infoJson.length() != 0) {
                return new DailyUsage(context, -1, date, new JSONArray(infoJson));
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DailyUsage pickLatestRecord(Context context, long today, StringBuilder sb) {
        DailyUsage recordA = loadStoredRecord(context, sb);
        DailyUsage recordB = StepRecordDao.queryRecordByTime(context, today, sb);
        if (recordB != null) {
            Log.d("StepUtils", "DB " + recordB.toStorageString());
        }
        if (recordA != null) {
            Log.d("StepUtils", "SP " + recordA.toStorageString());
            if (recordA.day != today) {
                DailyUsage other = StepRecordDao.getRecordByTime(context, recordA.day);
                if (other != null && (other.getTotalCount() >= recordA.getTotalCount()
                        || other.getLatestTime() > recordA.getLatestTime())) {
                } else {
                    StepRecordDao.upsertRecord(context, recordA);
                }
            } else {
                if (recordB == null) return recordA;
                if (recordB.getTotalCount() >= recordA.getTotalCount()
                        || recordB.getLatestTime() > recordA.getLatestTime()) {
                    // keep B
                } else {
                    recordA.mergeIfNewer(recordB);
                    return recordA;
                }
            }
        }
        return recordB;
    }

    public static void updateNewGoal(Context context, boolean accepted) {
        SharedPreferences sp = getConfigPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        int notNowCount = sp.getInt("key_con_not_now_counter", 0);
        if (!accepted) {
            notNowCount++;
            int currentCounter = sp.getInt("key_con_goal_counter", 0);
            editor.putInt("key_con_not_now_goal", currentCounter);
        } else {
            int current = sp.getInt("key_goal", 6000);
            current += 1000;
            int max = getMaxGoal(context);
            if (current > max) {
                current = max;
            }
            editor.putInt("key_goal", current);
            editor.putInt("key_con_goal_counter", 0);
            editor.putInt("key_con_not_now_goal", 0);
            clearOldEntries(sp, editor, current);
            notNowCount = 0;
        }
        editor.putInt("key_con_not_now_counter", notNowCount);
        AppLogger.getInstance().logMessage(context, "new goal notNow: " + notNowCount);
        editor.apply();
        if (accepted) {
            Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG");
            intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
            context.sendBroadcast(intent);
            sendConfigBroadcast(context);
        }
    }

    /**
     * Removes the key from the old preferences and stores the value in the new ones if it differs
     */
    public static void migrateBooleanPref(SharedPreferences oldPrefs, SharedPreferences newPrefs, String key,
                                          boolean value, boolean defaultValue) {
        if (oldPrefs.contains(key)) {
            oldPrefs.edit().remove(key).apply();
        }
        if (newPrefs.contains(key) && value == newPrefs.getBoolean(key, defaultValue)) {
            return;
        }
        newPrefs.edit().putBoolean(key, value).apply();
    }

    public static float calcMaxCalories(Context context, int volumeUnit, Long waterCupId) {
        if (waterCupId == null) {
            waterCupId = getWaterCupUnit(context, null);
        }
        int base = 250;
        int max;
        int perUnit;
        if (waterCupId == 0L) {
            base = 250;
            max = 5000;
            perUnit = 250;
        } else {
            base = 16;
            max = 160;
            perUnit = 8;
        }
        int result = base + perUnit * volumeUnit;
        if (result > max) {
            return max;
        }
        return result;
    }

    public static float clampUnitValue(float value, int fromUnit, boolean invert, int min, int max) {
        if (invert) {
            if (fromUnit == 0) {
                value = StepMetrics.centimetersToInches(value);
                fromUnit = 1;
            } else {
                value = StepMetrics.inchesToCentimeters(value);
                fromUnit = 0;
            }
        }
        float rounded = Math.round(value);
        if (fromUnit == 0) {
            return Math.max(Math.min(rounded, max), min);
        }
        return Math.max(Math.min(rounded, Math.round(StepMetrics.centimetersToInches(max))),
                Math.round(StepMetrics.centimetersToInches(min)));
    }

    public static boolean isValidWeight(double weight, boolean imperial) {
        if (!imperial) {
            return weight <= Math.round(StepMetrics.centimetersToInches(250.0f))
                    && weight >= Math.round(StepMetrics.centimetersToInches(25.0f));
        } else {
            return weight <= 250.0 && weight >= 25.0;
        }
    }

    public static boolean isValidWeightRange(double weight, boolean imperial) {
        if (!imperial) {
            return weight <= StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(300.9f))
                    && weight >= StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(15.0f));
        } else {
            return weight <= 300.9f && weight >= 15.0;
        }
    }

    public static void setOpenTimes(Context context, int times) {
        getConfigPreferences(context).edit().putInt("key_open_times", times).apply();
    }

    public static void recordWeekUsage(Context context, String badgeType, boolean usedToday) {
        SharedPreferences sp = getConfigPreferences(context);
        String key = "key_week_usage_" + badgeType;
        long combined = sp.getLong(key, 0L);

        Calendar cal = Calendar.getInstance();
        long todayKey = DateUtil.keyFromCalendar(cal);
        long weekBase = combined >> 7;
        int dayBits = (int) (combined & 127);
        int dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int todayBit = usedToday ? ((1 << dayIndex) & 127) : 0;

        if (combined == 0 || todayKey > weekBase) {
            // Start new week if expired or no previous week
            cal.add(Calendar.DAY_OF_YEAR, 6 - dayIndex);
            long newWeekBase = DateUtil.keyFromCalendar(cal);
            long updatedValue = (newWeekBase << 7) | todayBit;
            sp.edit().putLong(key, updatedValue).apply();

            int oldFreq = countSetBits(dayBits);
            if (combined > 0 && oldFreq > 0) {
                String freqLabel = oldFreq < 5 ? String.valueOf(oldFreq) : "4+";
                LogUtils.logFull(context, "健康统计", badgeType + "周使用频率", freqLabel, null);
            }
        } else {
            long merged = todayBit | combined;
            if (combined != merged) {
                sp.edit().putLong(key, merged).apply();
            }
        }
    }

    public static void resetIfStale(Context context, long recordDate) {
        long todayKey = DateUtil.todayKey();
        if (recordDate < todayKey) {
            resetWeekRecordDate(context);
        }
    }

    public static void clearOldVersionData(Context context) {
        rebuildHistory(context, 1095);
    }

    public static boolean shouldShowDailyNew(Context context) {
        if (Constants.checkHealthSwitch
                && FeatureFlags.isSwitchEnabled(context, PermissionKeys.healthDailySwitch)) {
            return false;
        }
        boolean hasRecentWorkout = WorkoutCache.hasRecentWorkout(context);
        boolean clicked = boolPref(context, "key_health_daily_new_clicked", null, false);
        return hasRecentWorkout || clicked;
    }

    public static int getUnit(Context context) {
        return getUnitType2(context);
    }
}
