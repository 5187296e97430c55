package app.util;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.base.StringDecoder;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepRecordDao;
import app.constants.Constants;
import app.device.DeviceUtils;
import app.timeline2.DailyUsage;
import app.ui.PageState;
import app.workout2.Category;

public class AppSettings {
    private static WeakReference<SharedPreferences> sharedPreferencesRef;
    private static WeakReference<PageState> pageStateRef;
    private static WeakReference<PageState> secondaryPageStateRef;
    public static int todaySteps;
    public static long lastStepTimestamp;
    public static int currentStepCount;
    public static double distance;
    public static double calories;
    public static long lastLoadDate = -1L;
    public static boolean isDeleting;
    public static boolean hasPendingUpdate;
    public static boolean isSyncing;
    public static int goal;
    public static double calorieAccumulator;
    public static int floorCount;
    public static double distanceKm;
    public static long lastLoadTime;
    public static double caloriesCache;
    public static int goalIndex;
    public static int lastDayIndex;
    public static long lastAdsTime;
    public static int pageIndex;
    public static long lastNotifyTime;
    public static boolean isNewUserForAd;
    private static long lastCheckTime;
    public static boolean isDailyGoalSet;
    public static boolean isAppActive = true;
    private static String onePrefKey;
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static Map<String, WeakReference<SharedPreferences>> prefsCache = new HashMap<>();
    private static Integer cachedAliveCheckInterval = null;
    private static Integer cachedVasUserProperty = null;
    private static Integer cachedFirstOfWeek = null;
    private static Integer cachedUnitType = null;
    private static Integer cachedHardWakelock = null;
    private static Integer cachedNoJobIntervalDefault = null;
    private static Boolean cachedBoolean = null;
    private static Long cachedMinStartCounterTime = null;
    private static Long cachedMinStartNotifyTime = null;
    private static String[] preferenceKeys;
    public static String[] counterKeys;
    private static int[] cachedIntArray;
    public static final int[] TIME_UNIT_MILLIS;
    private static final String[] SPECIAL_LANGUAGES;
    public static boolean isPromptShown;
    public static boolean isRestarting;
    private static Boolean cachedSupportStatus;
    public static boolean isFirstCheck;

    static {
        String[] keys = new String[94];
        keys[0] = "key_gender";
        keys[1] = "key_stride_from_height";
        keys[2] = "key_step_stride";
        keys[3] = "key_unit_type";
        keys[4] = "key_height";
        keys[5] = "key_weight";
        keys[6] = "key_last_set_no_today_weight";
        keys[7] = "key_goal";
        keys[8] = "key_max_goal";
        keys[9] = "key_reminder_day";
        keys[10] = "key_reminder_switch";
        keys[11] = "key_reminder_time";
        keys[12] = "key_first_of_week";
        keys[13] = "key_notification";
        keys[14] = "key_goal_date";
        keys[15] = "key_con_goal_counter";
        keys[16] = "key_con_goal_counter_total";
        keys[17] = "key_con_not_now_counter";
        keys[18] = "key_con_not_now_goal";
        keys[19] = "key_open_times";
        keys[20] = "key_fix_issue_showed";
        keys[21] = "key_fix_issue_clicked";
        keys[22] = "key_intro_guide_steps_1";
        keys[23] = "key_web_guide_showed";
        keys[24] = "key_con_reminder_not_now_counter";
        keys[25] = "key_last_op_inner_ads_date";
        keys[26] = "key_quit_used";
        keys[27] = "key_water_tracker";
        keys[28] = "key_water_goal_idx";
        keys[29] = "key_water_cup_idx";
        keys[30] = "key_water_now_data";
        keys[31] = "key_water_cup_unit";
        keys[32] = "key_reminder_water_switch";
        keys[33] = "key_reminder_water_interval";
        keys[34] = "key_reminder_water_time";
        keys[35] = "workout_treadmill";
        keys[36] = "workout_volume";
        keys[37] = "workout_music_player";
        keys[38] = "workout_audio_feedback0";
        keys[39] = "workout_audio_feedback1";
        keys[40] = "workout_audio_feedback2";
        keys[41] = "workout_audio_feedback3";
        keys[42] = "workout_voice_time_interval";
        keys[43] = "workout_voice_distance_interval";
        keys[44] = "key_map_clicked";
        keys[45] = "workout_keep_track_done";
        keys[46] = "key_reminder_workout_switch";
        keys[47] = "key_reminder_workout_day";
        keys[48] = "key_reminder_workout_time";
        keys[49] = "workout_reminder_dialog_showed";
        keys[50] = "key_warm_up_clicked";
        keys[51] = "key_stretch_count";
        keys[52] = "key_sound_mute0";
        keys[53] = "key_voice_guide0";
        keys[54] = "key_coach_tips0";
        keys[55] = "key_sound_mute1";
        keys[56] = "key_voice_guide1";
        keys[57] = "key_coach_tips1";
        keys[58] = "key_sound_mute2";
        keys[59] = "key_voice_guide2";
        keys[60] = "key_coach_tips2";
        keys[61] = "key_plan_goal";
        keys[62] = "KEY_PLAN_GOAL_STEP1_SHOW";
        keys[63] = "key_tip_action_day";
        keys[64] = "key_tip_action_11";
        keys[65] = "key_tip_action_12";
        keys[66] = "key_tip_action_13";
        keys[67] = "key_tip_action_21";
        keys[68] = "key_tip_action_22";
        keys[69] = "key_tip_action_23";
        keys[70] = "key_tip_action_31";
        keys[71] = "key_tip_action_32";
        keys[72] = "key_tip_action_33";
        keys[73] = "key_tip_action_41";
        keys[74] = "key_tip_action_42";
        keys[75] = "key_tip_action_43";
        keys[76] = "key_plan_showed";
        keys[77] = "key_course_used_counts_gender_0";
        keys[78] = "key_course_used_counts_gender_1";
        keys[79] = "key_reminder_daily_switch";
        keys[80] = "key_reminder_daily_interval";
        keys[81] = "key_reminder_daily_time";
        keys[82] = "key_is_daily_first_complete";
        keys[83] = "key_first_workout_flow_complete";
        keys[84] = "key_has_check_daily";
        keys[85] = "key_daily_complete_exercise_count";
        Category category = Category.PRIMARY;
        keys[86] = "daily_group_drag_order_" + category.getKey() + "-0";
        keys[87] = "daily_group_drag_order_" + category.getKey() + "-1";
        keys[88] = "daily_group_drag_order_" + Category.SECONDARY.getKey() + "-0";
        keys[89] = "key_water_reminder_feature_switch";
        keys[90] = "key_water_reminder_sound_switch";
        keys[91] = "key_water_reminder_sound_config";
        keys[92] = "key_rate_point";
        keys[93] = "key_today_config";
        preferenceKeys = keys;
        Arrays.sort(counterKeys = new String[]{"key_stretch_count"});
        cachedIntArray = new int[]{1, 10, 100, 1000, 10000};
        TIME_UNIT_MILLIS = new int[]{86400000, 3600000, 60000, 1000, 1};
        SPECIAL_LANGUAGES = new String[]{"nb", "iw", "bg", "el", "hr", "hu", "ro", "sr", "cs", "hi", "th", "vi", "sv", "da", "fi", "lt",
                "sk"};
        Arrays.sort(SPECIAL_LANGUAGES);
        isPromptShown = false;
        isRestarting = false;
        cachedSupportStatus = null;
        isFirstCheck = true;
    }

    private static class DailyStepReportTask implements Runnable {
        private final WeakReference contextRef;
        private final long today;

        DailyStepReportTask(WeakReference weakReference, long j) {
            this.contextRef = weakReference;
            this.today = j;
        }

        @Override
        public void run() {
            final Context context = (Context) this.contextRef.get();
            if (context == null) {
                return;
            }
            synchronized (AppSettings.getEmptyBytes()) {
                long j = this.today;
                String decode = StringDecoder.decode("", "");
                if (j != AppSettings.getLongPref(context, decode)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(6, -1);
                    DailyUsage recordByTime = StepRecordDao.getRecordByTime(context, DateUtil.keyFromCalendar(calendar));
                    long totalCount = recordByTime != null ? recordByTime.getTotalCount() : 0L;
                    String decode2 = StringDecoder.decode("", "");
                    if (totalCount > 0) {
                        // Rounds the count up to the next multiple of 2000
                        decode2 = String.valueOf(((int) (totalCount / 2000) + 1) * 2000) + StringDecoder.decode("", "");
                    }
                    LogUtils.logFull(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), decode2, totalCount);
                    AppSettings.putLongPref(context, StringDecoder.decode("", ""), this.today);
                }
            }
        }
    }

    public static int getAliveCheckInterval(Context context) {
        if (cachedAliveCheckInterval == null) {
            cachedAliveCheckInterval = FeatureFlags.getNumberConfig(context, "key_alive_check_interval", 1800000).intValue();
        }
        return cachedAliveCheckInterval;
    }

    public static long minStartCounterTime(Context context) {
        if (cachedMinStartCounterTime == null) {
            cachedMinStartCounterTime = FeatureFlags.getNumberConfig(context, "key_min_start_counter_time", 300000).longValue();
        }
        return cachedMinStartCounterTime;
    }

    public static int getUnitType(Context context) {
        return readUnitType(context);
    }

    public static void updateSteps(Context context, int i, int i2, double d, double d2, boolean z, boolean z2, boolean z3, boolean z4) {
        updateStepData(context, i, i2, d, d2, z, z2, z3, z4, null);
    }

    public static void setShouldAlive(Context context, boolean z) {
        migrateBooleanPref(getConfigPreferences(context), getConfigCachePreferences(context), "key_should_alive", z, false);
    }

    public static void checkDailyStepReset(Context context) {
        WeakReference weakReference = new WeakReference(context.getApplicationContext());
        long todayKey = DateUtil.todayKey();
        if (todayKey != getLongPref(context, "key_last_step_day")) {
            new Thread(new DailyStepReportTask(weakReference, todayKey)).start();
        }
    }

    public static int getBirthDate(Context context) {
        if (context == null) {
            return -1;
        }
        return getIntPref(context, "KEY_BIRTH", -1);
    }

    public static long minStartNotifyTime(Context context) {
        if (cachedMinStartNotifyTime == null) {
            cachedMinStartNotifyTime = FeatureFlags.getNumberConfig(context, "key_min_start_notify_time", 5000).longValue();
        }
        return cachedMinStartNotifyTime;
    }

    public static int getYesterdaySteps(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(6, -1);
        DailyUsage recordByTime = StepRecordDao.getRecordByTime(context, DateUtil.keyFromCalendar(calendar));
        if (recordByTime != null) {
            return recordByTime.getTotalCount();
        }
        return 0;
    }

    public static void updateStepData(Context context, int i, int i2, double d, double d2, boolean z, boolean z2, boolean z3, boolean z4, Boolean bool) {
        double d3;
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            d3 = 0.0d;
        } else {
            d3 = d;
        }
        sendStatusBroadcast(context, i, i2, d3, d2, z, z2, z3, bool);
        if (!z4 && SystemClock.elapsedRealtime() > lastNotifyTime + minStartNotifyTime(context) || z) {
            updateNotification(context, i, d3, !z);
        }
    }

    public static void setNotificationEnabled(Context context, boolean bool) {
        SharedPreferences.Editor edit = getConfigPreferences(context).edit();
        edit.putBoolean("key_notification", bool).apply();
        sendConfigBroadcast(context);
        initSteps(context);
        updateNotification(context, todaySteps, distance, null);
    }

    public static long getOrSetLong(Context context, String key, Long value, long defaultValue) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        long j = configPreferences.getLong(key, defaultValue);
        if (value != null) {
            if (value.longValue() != j) {
                configPreferences.edit().putLong(key, value.longValue()).apply();
            }
            return value.longValue();
        }
        return j;
    }

    public static String formatBirthDate(Context context) {
        if (context == null) {
            return "";
        }
        int birthDate = getBirthDate(context);
        if (birthDate == -1) {
            return "";
        }
        String valueOf = String.valueOf(birthDate);
        if (valueOf.length() == 8) {
            String substring = valueOf.substring(0, 4);
            String substring2 = valueOf.substring(4, 6);
            String substring3 = valueOf.substring(6, 8);
            if (substring2.startsWith("0")) {
                substring2 = substring2.substring(1);
            }
            if (substring3.startsWith("0")) {
                substring3 = substring3.substring(1);
            }
            return substring + "/" + substring2 + "/" + substring3;
        }
        if (isNotRestricted()) {
            Log.w("BirthLog", "生日格式不合法，返回空字符串");
        }
        return "";
    }

    public static CharSequence emptyStepText(Context context) {
        String string;
        if (getUnitType(context) == 0) {
            string = context.getString(2131887672);
        } else {
            string = context.getString(2131887676);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("-- ");
        spannableStringBuilder.append(string);
        return spannableStringBuilder;
    }

    public static boolean hasClickedFeedback(Context context, Integer value) {
        return 1 == syncInt(context, "key_has_clicked_feedback", value, 0);
    }

    public static void sendNotificationUpdateBroadcast(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_UPDATE_NOTIFICATION");
            intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setProfileSet(Context context, boolean z) {
        getConfigPreferences(context).edit().putBoolean("key_setprofile", z).apply();
    }

    public static long lastFullAdsShowTime(Context context, Long l) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        long j = configPreferences.getLong("key_last_full_ads_show", 0L);
        if (l != null) {
            if (j != l.longValue()) {
                configPreferences.edit().putLong("key_last_full_ads_show", l.longValue()).apply();
            }
            return l.longValue();
        }
        return j;
    }

    public static int mainActivityVersion(Context context, Integer value) {
        return getOrSetInt(context, "key_main_activity_version", value, -1);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getBooleanSafe(context, key, false);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefsForName(context, "nonsense_cache");
    }

    public static boolean containsKey(SharedPreferences configPreferences, SharedPreferences configCachePreferences, String key) {
        return configCachePreferences.contains(key) || configPreferences.contains(key);
    }

    public static void initStore(Context context) {
        if (context == null) {
            return;
        }
        NotificationUtils.cancelRecordCovers(context);
    }

    public static int getOrSetInt(Context context, String key, Integer value, int defaultValue) {
        SharedPreferences defaultPrefs = getDefaultPrefs(context);
        int i = defaultPrefs.getInt(key, defaultValue);
        if (value != null) {
            if (value.intValue() != i) {
                defaultPrefs.edit().putInt(key, value.intValue()).apply();
            }
            return value.intValue();
        }
        return i;
    }

    public static boolean getBooleanSafe(Context context, String key, boolean defaultValue) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        try {
            return configPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setStrideByLevel(Context context, int level) {
        float f = 1.0f;
        if (level == 1) {
            f = 0.8f;
        } else if (level == 2) {
            f = 0.6f;
        } else if (level == 3) {
            f = 0.4f;
        }
        setStepDuration(context, f);
    }

    public static Spanned spanBoldFont(Context context, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(context.getString(2131887212)), 0, text.length(), 33);
        return spannableString;
    }

    public static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < 31) {
            return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") * ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            // From API 31 on, either fine or coarse location is enough
            return false;
        } else {
            return true;
        }
    }

    public static void keepScreenOn(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                androidx.activity.v_2.a(attributes, 1);
                activity.getWindow().addFlags(67108864);
                activity.getWindow().setAttributes(attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStartPageProverbShown(Context context, boolean z) {
        if (context == null) {
            return;
        }
        saveBoolean(context, "key_start_page_proverb", z);
    }

    public static long getOrSetLongCache(Context context, String key, Long value, long defaultValue) {
        SharedPreferences defaultPrefs = getDefaultPrefs(context);
        long j = defaultPrefs.getLong(key, defaultValue);
        if (value != null) {
            if (value.longValue() != j) {
                defaultPrefs.edit().putLong(key, value.longValue()).apply();
            }
            return value.longValue();
        }
        return j;
    }

    public static boolean isButtonClicked(Context context, String str) {
        return getConfigPreferences(context).getBoolean("key_button_clicked" + str, false);
    }

    public static Spanned spanRegularFont(Context context, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(context.getString(2131887213)), 0, text.length(), 33);
        return spannableString;
    }

    public static boolean isNotificationEnabled(Context context) {
        return DeviceUtils.areNotificationsEnabled(context);
    }

    public static Number parseNumberOr(String text, Number defaultValue) {
        double d = defaultValue.doubleValue();
        try {
            return Double.parseDouble(text);
        } catch (Exception unused) {
            return Double.valueOf(d);
        }
    }

    public static void setStepDuration(Context context, float f) {
        getConfigPreferences(context).edit().putFloat("key_step_duration", f).apply();
        sendConfigBroadcast(context);
    }

    public static String getOrSetString(Context context, String key, String value, String defaultValue) {
        SharedPreferences defaultPrefs = getDefaultPrefs(context);
        String string = defaultPrefs.getString(key, defaultValue);
        if (value != null) {
            if (!value.equals(string)) {
                defaultPrefs.edit().putString(key, value).apply();
            }
            return value;
        }
        return string;
    }

    public static SharedPreferences getPrefsForName(Context context, String str) {
        SharedPreferences sharedPreferences;
        WeakReference<SharedPreferences> weakReference = prefsCache.get(str);
        if (weakReference != null) {
            sharedPreferences = weakReference.get();
        } else {
            sharedPreferences = null;
        }
        if (sharedPreferences == null) {
            Context deviceProtectedContext = getDeviceProtectedContext(context, str);
            SharedPreferences sharedPreferences2 = deviceProtectedContext.getSharedPreferences(str, 0);
            prefsCache.put(str, new WeakReference<>(sharedPreferences2));
            return sharedPreferences2;
        }
        return sharedPreferences;
    }

    public static Spanned spanLightFont(Context context, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(context.getString(2131887212)), 0, text.length(), 33);
        return spannableString;
    }

    public static boolean countShowPlanPage(Context context) {
        int countShowPlanPage = getOrSetInt(context, "key_count_show_plan_page", null, 0);
        int i = countShowPlanPage + 1;
        if (i < 2) {
            getOrSetInt(context, "key_count_show_plan_page", i, 0);
        }
        return countShowPlanPage >= 1;
    }

    public static float getWeekSteps(Context context, String str, Long l, ArrayList<Integer> arrayList) {
        return parseStepData(context, str, l, arrayList, null);
    }

    public static void putStringSafe(Context context, String key, String value) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        try {
            configPreferences.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logNotifyPermission(Context context) {
        if (context == null) {
            return;
        }
        boolean isNotificationEnabled = isNotificationEnabled(context);
        AnalyticsReporter analyticsReporter = AnalyticsReporter.instance;
        String checkNotifyPermission = analyticsReporter.buildUvKey("check_notify_permission");
        if (PermissionChecker.instance.isLegacyPermissionModel(context)) {
            if (!shouldShowNotifyPrompt(context) || isNotificationEnabled) {
                if (isNotificationEnabled(context)) {
                    analyticsReporter.recordUvPairWithKey(context, "track_notify", "notify_old_on", "" + Build.VERSION.SDK_INT, checkNotifyPermission);
                } else {
                    analyticsReporter.recordUvPairWithKey(context, "track_notify", "notify_old_off", "" + Build.VERSION.SDK_INT, checkNotifyPermission);
                }
            }
        } else if (shouldShowNotifyPrompt(context) && !isNotificationEnabled) {
        } else {
            if (isNotificationEnabled(context)) {
                analyticsReporter.recordUvPairWithKey(context, "track_notify", "notify_new_on", "" + Build.VERSION.SDK_INT, checkNotifyPermission);
                analyticsReporter.recordUvPairWithKey(context, "track_notify", "notify_new_on_num", "", checkNotifyPermission + "_num");
            } else {
                analyticsReporter.recordUvPairWithKey(context, "track_notify", "notify_new_off", "" + Build.VERSION.SDK_INT, checkNotifyPermission);
                analyticsReporter.recordUvPairWithKey(context, "track_notify", "notify_new_off_num", "", checkNotifyPermission + "_num");
            }
        }
        if (getBooleanSafe(context, "key_check_notify_event", false)) {
            if (DeviceUtils.areNotificationsEnabled(context)) {
                analyticsReporter.logEvent(context, "track_notify", "notify_pop_suc");
            }
            saveBoolean(context, "key_check_notify_event", false);
        }
    }

    public static Spanned getColoredSpan(String text, int color) {
        return buildColoredSpan(text, color, 0, text.length());
    }

    public static CharSequence spanForAndroid26(Context context, CharSequence text) {
        if (!LanguageUtils.isGreekLanguage(context) || Build.VERSION.SDK_INT != 26 || !"".equalsIgnoreCase(Build.MODEL)) {
            return text;
        }
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(context.getString(2131887212)), 0, text.length(), 33);
        return spannableString;
    }

    public static boolean hasSubscribedBefore(Context context, Integer value) {
        return 1 == getOrSetInt(context, "hasSubscribedBefore", value, -1);
    }

    public static float parseStepData(Context context, String key, Long value, ArrayList<Integer> list, long[] out) {
        String[] split = key.split(String.valueOf(','));
        long j = 0;
        if (split.length > 1) {
            j = parseNumberOr(split[0], 0L).longValue();
        }
        long todayKey = DateUtil.todayKey();
        if (j != todayKey && (out == null || out.length < 1)) {
            return 0.0f;
        }
        if (out != null && out.length > 0) {
            out[0] = j;
        }
        if (value == null) {
            value = Long.valueOf(getWaterCupUnit(context, null));
        }
        if (list != null) {
            list.clear();
        }
        float f = 0.0f;
        for (int i = 1; i < split.length; i++) {
            int intValue = parseNumberOr(split[i], 0).intValue();
            if (list != null) {
                list.add(Integer.valueOf(intValue));
            }
            f += getCalorieFactor(context, intValue, value);
        }
        return f;
    }

    public static void setLastSyncTime(Context context, long time) {
        getConfigPreferences(context).edit().putLong("key_last_sync_time", time).apply();
    }

    public static String formatDouble(double value) {
        return formatNumber((float) value, 1);
    }

    public static Spanned buildColoredSpan(String str, int i, int i2, int i3) {
        TextAppearanceSpan textAppearanceSpan;
        SpannableString spannableString = new SpannableString(str);
        textAppearanceSpan = new TextAppearanceSpan((String) null, 0, -1, ColorStateList.valueOf(i), (ColorStateList) null);
        spannableString.setSpan(textAppearanceSpan, i2, i3 + i2, 33);
        return spannableString;
    }

    public static String formatNumber(float value, int maxDecimals) {
        if (maxDecimals >= 0 && maxDecimals < cachedIntArray.length) {
            int i = cachedIntArray[maxDecimals];
            value = ((int) (value * i)) * 1.0f / i;
        }
        int i2 = (int) value;
        if (value == i2) {
            return String.valueOf(i2);
        }
        return String.valueOf(value);
    }

    public static void resetCache(Context context) {
        if (!Constants.isTestMode) {
            StepHelper.shuffleSeed = null;
        }
    }
}
