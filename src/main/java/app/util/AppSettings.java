/*
 * Keeps the app's user settings, counters and cached flags in SharedPreferences files and in
 * static fields that screens and services share. Most values live in the "config" file, reached
 * through getConfigPreferences or the second wrapper from getConfigPrefs. Other values live in
 * "nonsense_cache", "config_cache", "version_status_cache" and the multi-process "service" file,
 * and each file is opened in device-protected storage. Many setters end with an explicit-package
 * broadcast, often BROADCAST_CONFIG carrying putSensorConfig extras, so the counter and
 * notification services pick up the change. Static totals such as todaySteps, calories and
 * lastLoadDate are filled by initSteps and initTodaySteps and cleared by resetTodayData.
 * Remote-config numbers stay in nullable cache fields until clearCachedValues resets some of them.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import app.adconfig.AdConfig;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;
import app.backup.BackupMerger;
import app.backup.GoogleSignInHelper;
import app.base.StringDecoder;
import app.billing.PlanStateTracker;
import app.broadcast.LocalBroadcaster;
import app.cache.StepCache;
import app.chart.ChartData;
import app.compat.ApiLevelCheck;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepHistoryManager;
import app.config2.StepRecordDao;
import app.constants.Constants;
import app.constants.PermissionKeys;
import app.constants.Prefs;
import app.debug.DebugConfig;
import app.debug.DebugSwitches;
import app.device.DeviceUtils;
import app.dialog2.Flags;
import app.dialog4.MessageHandler;
import app.feedback.CalorieFactor;
import app.log.LogUtil;
import app.lottie.LottieResourceManager;
import app.lottie.PrefsWrapper;
import app.notify.ReminderNotification;
import app.plan.PlanRefresher;
import app.settings.SettingsStore;
import app.signal.LevelIconSet;
import app.config.FileUtils;
import app.sync.SyncPrefs;
import app.timeline2.BackupData;
import app.timeline2.CardType2;
import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;
import app.ui.HostComponent;
import app.ui.PageState;
import steptracker.stepcounter.pedometer.model.DailyRecord;
import app.ui.PlanType;
import app.widget.StepDialog;
import app.widget.WidgetUpdater;
import app.workout2.Category;
import app.workout2.WorkoutCache;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import dbutil.DaoUtil;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.billing.plan.PlanOffBillingActivity;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.NotificationService;

/**
 * Every member is static; the class is used as a namespace and the shown code never creates an
 * instance.
 */
public class AppSettings {
    private static WeakReference<SharedPreferences> sharedPreferencesRef;
    private static WeakReference<PageState> pageStateRef;
    private static WeakReference<PageState> secondaryPageStateRef;
    /**
     * Today's step total. initSteps loads it from a day record, clearOldEntries compares it with a
     * new goal, and handleDateChanged sends it in the date-changed status broadcast.
     */
    public static int todaySteps;
    public static long lastStepTimestamp;
    public static int currentStepCount;
    public static double distance;
    public static double calories;
    /**
     * Day key of the last load done by initTodaySteps. -1 and 0 both mean that no earlier day was
     * loaded, so no date-changed broadcast follows; handleDataSync sets it back to -1 to force a
     * reload.
     */
    public static long lastLoadDate = -1L;
    public static boolean isDeleting;
    public static boolean hasPendingUpdate;
    public static boolean isSyncing;
    /**
     * 1 once todaySteps has reached the stored goal, otherwise 0; initSteps sets it on each load.
     */
    public static int goal;
    public static double calorieAccumulator;
    /**
     * Holds the day record's getTotalSeconds value after initSteps and goes out as the seconds
     * extra of status broadcasts.
     */
    public static int floorCount;
    /**
     * initSteps sets this to 0 on every load and then passes it in the now-speed slot of the
     * status broadcast and the history record.
     */
    public static double distanceKm;
    public static long lastLoadTime;
    public static double caloriesCache;
    public static int goalIndex;
    public static int lastDayIndex;
    public static long lastAdsTime;
    public static int pageIndex;
    /**
     * SystemClock.elapsedRealtime of the last updateNotification call. updateStepData compares it
     * with minStartNotifyTime to throttle notification refreshes.
     */
    public static long lastNotifyTime;
    /**
     * Set by initNewUserFlags from the feature flag and only logged in the shown code.
     */
    public static boolean isNewUserForAd;
    /**
     * Day key stamped by initSteps on every load.
     */
    public static long lastCheckTime;
    public static boolean isDailyGoalSet;
    /**
     * Starts true and marks the first banner show. It is cleared by showNewUserBanner, or by
     * initNewUserFlags when isNewUserBannerFirst says no. After it is cleared,
     * isNewUserBannerFirst returns false for the rest of the process.
     */
    public static boolean isAppActive = true;
    private static String onePrefKey;
    /**
     * Shared lock object. DailyStepReportTask synchronizes on it through getEmptyBytes, so report
     * tasks started in parallel run one after another.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Cache for getPrefsForName, keyed by file name. The weak values let a file object be
     * collected, and the next call then reopens it.
     */
    private static Map<String, WeakReference<SharedPreferences>> prefsCache = new HashMap<>();
    /**
     * Remote-config results are cached here on first read and reused for the life of the process.
     * clearCachedValues resets some of these caches but not cachedAliveCheckInterval,
     * cachedMinStartCounterTime or cachedMinStartNotifyTime.
     */
    private static Integer cachedAliveCheckInterval = null;
    private static Integer cachedVasUserProperty = null;
    /**
     * Despite its name, this caches the key_hard_freq_check_enable number read by
     * isHardFreqCheckEnabled; clearCachedValues sets it back to null.
     */
    private static Integer cachedFirstOfWeek = null;
    private static Integer cachedUnitType = null;
    private static Integer cachedHardWakelock = null;
    private static Integer cachedNoJobIntervalDefault = null;
    /**
     * Caches the remote switch read by isFeatureFlagEnabled; clearCachedValues sets it back to
     * null.
     */
    private static Boolean cachedBoolean = null;
    private static Long cachedMinStartCounterTime = null;
    private static Long cachedMinStartNotifyTime = null;
    /**
     * Ordered key list that getPreferenceEntries exports. The export follows this order, so keys
     * missing from this array are not exported.
     */
    private static String[] preferenceKeys;
    public static String[] counterKeys;
    /**
     * Powers of ten indexed by decimal count; formatNumber(float, int) reads it to truncate. For
     * example, index 2 gives 100.
     */
    private static int[] cachedIntArray;
    /**
     * Milliseconds per day, hour, minute, second and millisecond. splitRemainingTime depends on
     * this largest-to-smallest order, and timeParts refers to the same array.
     */
    public static final int[] TIME_UNIT_MILLIS;
    /**
     * Language codes that make isLocaleRestricted return true. The static block sorts the array
     * because that lookup uses a binary search.
     */
    private static final String[] SPECIAL_LANGUAGES;
    public static boolean isPromptShown;
    public static boolean isRestarting;
    private static Boolean cachedSupportStatus;
    public static boolean isFirstCheck;

    static {
        // The array size must equal the number of entries written below; adding a key means
        // raising the size and continuing the indexes.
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
        // These three keys are built from Category keys at class-load time, so their text depends
        // on Category.getKey.
        keys[86] = "daily_group_drag_order_" + category.getKey() + "-0";
        keys[87] = "daily_group_drag_order_" + category.getKey() + "-1";
        keys[88] = "daily_group_drag_order_" + Category.SECONDARY.getKey() + "-0";
        keys[89] = "key_water_reminder_feature_switch";
        keys[90] = "key_water_reminder_sound_switch";
        keys[91] = "key_water_reminder_sound_config";
        keys[92] = "key_rate_point";
        keys[93] = "key_today_config";
        preferenceKeys = keys;
        // Sorted so that counterKeys can be searched with Arrays.binarySearch; it holds a single
        // key.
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

    /**
     * Runs on the thread that checkDailyStepReset starts. It keeps the context only through a weak
     * reference, so a finished screen can still be collected while the task waits.
     */
    private static class DailyStepReportTask implements Runnable {
        private final WeakReference contextRef;
        private final long today;

        DailyStepReportTask(WeakReference weakReference, long j) {
            this.contextRef = weakReference;
            this.today = j;
        }

        @Override
        public void run() {
            // The task gives up when the application context has already been collected.
            final Context context = (Context) this.contextRef.get();
            if (context == null) {
                return;
            }
            // Under the shared lock, the stored day is compared with today before logging, and
            // today is written after logging. A second task for the same day therefore finds a
            // match and skips the report.
            synchronized (AppSettings.getEmptyBytes()) {
                long j = this.today;
                String decode = StringDecoder.decode("", "");
                if (j != AppSettings.getLongPref(context, decode)) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar field 6 is DAY_OF_YEAR, so this moves the calendar back one day to
                    // read yesterday's record.
                    calendar.add(6, -1);
                    DailyUsage recordByTime = StepRecordDao.getRecordByTime(context, DateUtil.keyFromCalendar(calendar));
                    long totalCount = recordByTime != null ? recordByTime.getTotalCount() : 0L;
                    String decode2 = StringDecoder.decode("", "");
                    // Example: a total of 4500 gives (2 + 1) × 2000 = 6000; an exact 4000 also
                    // gives 6000. A total of 0 or a missing record keeps the decoded default
                    // label.
                    if (totalCount > 0) {
                        // Rounds the count up to the next multiple of 2000
                        decode2 = String.valueOf(((int) (totalCount / 2000) + 1) * 2000) + StringDecoder.decode("", "");
                    }
                    LogUtils.logFull(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), decode2, totalCount);
                    // Stored only after the report, so a crash before this line lets the next day
                    // check send the report again.
                    AppSettings.putLongPref(context, StringDecoder.decode("", ""), this.today);
                }
            }
        }
    }

    /**
     * Default 1,800,000 ms, which is 30 minutes. Once read, the remote value stays cached for the
     * process.
     */
    public static int getAliveCheckInterval(Context context) {
        if (cachedAliveCheckInterval == null) {
            cachedAliveCheckInterval = FeatureFlags.getNumberConfig(context, "key_alive_check_interval", 1800000).intValue();
        }
        return cachedAliveCheckInterval;
    }

    /**
     * Default 300,000 ms, which is 5 minutes. startCounterServiceWithAction uses it as the minimum
     * gap between custom-action restarts of a running counter service.
     */
    public static long minStartCounterTime(Context context) {
        if (cachedMinStartCounterTime == null) {
            cachedMinStartCounterTime = FeatureFlags.getNumberConfig(context, "key_min_start_counter_time", 300000).longValue();
        }
        return cachedMinStartCounterTime;
    }

    /**
     * Returns the stored key_unit_type; when that key is unset (-1), the unit comes from the
     * system locale's country through getUnitType2.
     */
    public static int getUnitType(Context context) {
        return getUnitType2(context);
    }

    /**
     * Same as updateStepData with no notification-style extra in the status broadcast.
     */
    public static void updateSteps(Context context, int i, int i2, double d, double d2, boolean z, boolean z2, boolean z3, boolean z4) {
        updateStepData(context, i, i2, d, d2, z, z2, z3, z4, null);
    }

    /**
     * Writes the flag to config_cache and removes any copy from config. shouldStayAlive reads
     * config_cache first, so the two files never disagree after this call.
     */
    public static void setShouldAlive(Context context, boolean z) {
        migrateBooleanPref(getConfigPreferences(context), getConfigCachePreferences(context), "key_should_alive", z, false);
    }

    /**
     * A thread is started only when today's key differs from key_last_step_day; the task checks
     * again under its lock before logging.
     */
    public static void checkDailyStepReset(Context context) {
        WeakReference weakReference = new WeakReference(context.getApplicationContext());
        long todayKey = DateUtil.todayKey();
        if (todayKey != getLongPref(context, "key_last_step_day")) {
            new Thread(new DailyStepReportTask(weakReference, todayKey)).start();
        }
    }

    /**
     * Returns the birth date as a yyyymmdd int, or -1 when it is unset, the context is null, or
     * the stored value has another type (getIntPref returns -1 then).
     */
    public static int getBirthDate(Context context) {
        if (context == null) {
            return -1;
        }
        return getIntPref(context, "KEY_BIRTH", -1);
    }

    /**
     * Default 5000 ms; updateStepData uses it as the minimum gap between notification refreshes.
     */
    public static long minStartNotifyTime(Context context) {
        if (cachedMinStartNotifyTime == null) {
            cachedMinStartNotifyTime = FeatureFlags.getNumberConfig(context, "key_min_start_notify_time", 5000).longValue();
        }
        return cachedMinStartNotifyTime;
    }

    /**
     * Returns yesterday's step total from the database record, or 0 when that day has no record.
     */
    public static int getYesterdaySteps(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(6, -1);
        DailyUsage recordByTime = StepRecordDao.getRecordByTime(context, DateUtil.keyFromCalendar(calendar));
        if (recordByTime != null) {
            return recordByTime.getTotalCount();
        }
        return 0;
    }

    /**
     * The calorie value is sanitised to 0 when it is infinite or NaN, so neither the broadcast nor
     * the notification shows it. The status broadcast always goes out. The notification refresh
     * follows (!z4 && throttle passed) || z, so a quit (z true) refreshes at once.
     */
    public static void updateStepData(Context context, int i, int i2, double d, double d2, boolean z, boolean z2, boolean z3, boolean z4, Boolean bool) {
        double d3;
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            d3 = 0.0d;
        } else {
            d3 = d;
        }
        sendStatusBroadcast(context, i, i2, d3, d2, z, z2, z3, bool);
        // Example: last refresh at elapsed 10,000 ms with a 5000 ms minimum; a call at 13,000 ms
        // with z and z4 false skips the notification, and one at 16,000 ms refreshes it.
        if (!z4 && SystemClock.elapsedRealtime() > lastNotifyTime + minStartNotifyTime(context) || z) {
            updateNotification(context, i, d3, !z);
        }
    }

    /**
     * After the flag is stored and broadcast, today's totals are reloaded from the database so
     * that the notification shows current numbers. A null keepStatus leaves the quit extra off the
     * notification intent.
     */
    public static void setNotificationEnabled(Context context, boolean bool) {
        SharedPreferences.Editor edit = getConfigPreferences(context).edit();
        edit.putBoolean("key_notification", bool).apply();
        sendConfigBroadcast(context);
        initSteps(context);
        updateNotification(context, todaySteps, calories, null);
    }

    /**
     * Read-or-write accessor on the config file: a null value reads with the default; a non-null
     * value is written when it differs from the stored one and returned.
     */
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

    /**
     * Converts a yyyymmdd int to year/month/day with leading zeros dropped, for example 19900515
     * to "1990/5/15". A value that is not exactly eight digits gives "" and a warning log.
     */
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

    /**
     * Builds "-- " followed by one of two unit labels chosen by getUnitType, for use when there is
     * no step value to show.
     */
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

    /**
     * True only when the stored int in the config file is 1; a non-null value is stored first.
     */
    public static boolean hasClickedFeedback(Context context, Integer value) {
        return 1 == syncInt(context, "key_has_clicked_feedback", value, 0);
    }

    /**
     * The explicit package limits delivery to receivers inside this app; send failures are only
     * printed.
     */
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

    /**
     * Same read-or-write pattern as getOrSetLong, fixed to the key_last_full_ads_show key with
     * default 0.
     */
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

    /**
     * Stored in the nonsense_cache file with default -1; initMainActivityVersion compares it with
     * 164.
     */
    public static int mainActivityVersion(Context context, Integer value) {
        return getOrSetInt(context, "key_main_activity_version", value, -1);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getBooleanSafe(context, key, false);
    }

    /**
     * Backing file for getOrSetInt, getOrSetLongCache, getOrSetString and the deletion-progress
     * marker. Keys here are separate from same-named keys in the config file.
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefsForName(context, "nonsense_cache");
    }

    /**
     * True when either file holds the key, with config_cache checked first; isAliveEnabled uses
     * it.
     */
    public static boolean containsKey(SharedPreferences configPreferences, SharedPreferences configCachePreferences, String key) {
        return configCachePreferences.contains(key) || configPreferences.contains(key);
    }

    public static void initStore(Context context) {
        if (context == null) {
            return;
        }
        NotificationUtils.cancelRecordCovers(context);
    }

    /**
     * Read-or-write accessor on the nonsense_cache file. syncInt does the same on the config file,
     * so a key written through one of them is not seen through the other.
     */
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

    /**
     * On a read failure, such as a stored value of another type, this returns false rather than
     * defaultValue.
     */
    public static boolean getBooleanSafe(Context context, String key, boolean defaultValue) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        try {
            return configPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps levels 1, 2 and 3 to 0.8, 0.6 and 0.4; any other level gives 1.0. The result is stored
     * as the step duration and broadcast to the counter service.
     */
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

    /**
     * Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span covers the whole text, using the font
     * family named by a string resource.
     */
    public static Spanned spanBoldFont(Context context, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(context.getString(2131887212)), 0, text.length(), 33);
        return spannableString;
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the product of the two checks is
     * non-zero only when both are denied. For example, fine granted and coarse denied gives 0 × -1
     * = 0, which returns true.
     */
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

    /**
     * Lets the window draw into the short-edge cutout and makes the status bar translucent on API
     * 28 and later; earlier versions are left alone and exceptions are only printed.
     */
    public static void enableShortEdges(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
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

    /**
     * Same read-or-write pattern as getOrSetLong, but on the nonsense_cache file.
     */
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

    /**
     * Each button has its own flag, stored under key_button_clicked followed by the caller's
     * suffix; markButtonClicked sets it.
     */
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

    /**
     * Returns a Double on success, so callers take longValue or intValue and "3.7" becomes 3. Text
     * that does not parse, null included, returns the default's double value.
     */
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

    /**
     * Read-or-write accessor on the nonsense_cache file. A null value only reads; equal strings
     * are not written again.
     */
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

    /**
     * A cleared or missing weak entry causes the file to be reopened in device-protected storage
     * and the cache entry to be replaced.
     */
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

    /**
     * Returns false on the first call and stores 1, then returns true on every later call. The
     * counter stops at 1 because only values below 2 are written.
     */
    public static boolean countShowPlanPage(Context context) {
        int countShowPlanPage = getOrSetInt(context, "key_count_show_plan_page", null, 0);
        int i = countShowPlanPage + 1;
        if (i < 2) {
            getOrSetInt(context, "key_count_show_plan_page", i, 0);
        }
        return countShowPlanPage >= 1;
    }

    /**
     * Without an out array, parseStepData returns 0 unless the record's day key is today.
     */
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

    /**
     * Logs whether notifications are on or off, split by the legacy and new permission models,
     * with the SDK level as label. Under either model nothing is logged while the prompt may still
     * be shown and notifications are off.
     */
    public static void logNotifyPermission(Context context) {
        if (context == null) {
            return;
        }
        boolean isNotificationEnabled = isNotificationEnabled(context);
        AnalyticsReporter analyticsReporter = AnalyticsReporter.instance;
        String checkNotifyPermission = analyticsReporter.buildUvKey("check_notify_permission");
        // PermissionChecker decides which model applies; the legacy branch logs "old" events and
        // the other branch logs "new" events plus a "_num" counter.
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
        // When key_check_notify_event is set, a success event is logged if notifications are now
        // on, and the flag is cleared so this runs once per flag.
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

    /**
     * The font span is applied only when all three checks pass: Greek language, API level 26, and
     * the model test. Otherwise the input is returned unchanged.
     */
    public static CharSequence spanForAndroid26(Context context, CharSequence text) {
        if (!LocaleUtils.isGreekLanguage(context) || Build.VERSION.SDK_INT != 26 || !"".equalsIgnoreCase(Build.MODEL)) {
            return text;
        }
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(context.getString(2131887212)), 0, text.length(), 33);
        return spannableString;
    }

    /**
     * Reads the nonsense_cache file with default -1, so only a stored 1 counts as subscribed
     * before.
     */
    public static boolean hasSubscribedBefore(Context context, Integer value) {
        return 1 == getOrSetInt(context, "hasSubscribedBefore", value, -1);
    }

    /**
     * Parses a record of the form "dayKey,type,type,…". The day key is read only when there are at
     * least two fields. The result is 0 unless that day is today or an out array is supplied,
     * which receives the day. Each later field is added to list and adds its getCalorieFactor
     * amount to the sum.
     */
    public static float parseStepData(Context context, String key, Long value, ArrayList<Integer> list, long[] out) {
        String[] split = key.split(String.valueOf(','));
        long j = 0;
        if (split.length > 1) {
            j = parseNumberOr(split[0], 0L).longValue();
        }
        long todayKey = DateUtil.todayKey();
        // Example: "D,1,2" with D equal to today returns factor(1) + factor(2) and fills list with
        // [1, 2]. A lone "D" leaves the day as 0, so the result is 0 without an out array.
        if (j != todayKey && (out == null || out.length < 1)) {
            return 0.0f;
        }
        if (out != null && out.length > 0) {
            out[0] = j;
        }
        if (value == null) {
            // A null unit falls back to the stored cup unit, so each factor is looked up in the
            // unit of the record.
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

    /**
     * Truncates to one decimal through formatNumber; it does not round.
     */
    public static String formatDouble(double value) {
        return formatNumber((float) value, 1);
    }

    /**
     * i3 is a length, not an end index: the span runs from i2 to i2 + i3. The null family, style 0
     * and size -1 keep the text's own font, so only the colour changes.
     */
    public static Spanned buildColoredSpan(String str, int i, int i2, int i3) {
        TextAppearanceSpan textAppearanceSpan;
        SpannableString spannableString = new SpannableString(str);
        textAppearanceSpan = new TextAppearanceSpan((String) null, 0, -1, ColorStateList.valueOf(i), (ColorStateList) null);
        spannableString.setSpan(textAppearanceSpan, i2, i3 + i2, 33);
        return spannableString;
    }

    /**
     * The value is truncated toward zero, not rounded, and a whole result prints without decimals.
     * For example, 2.57 with 1 decimal becomes (int) 25.7 = 25, which is 2.5 and prints "2.5";
     * 3.04 becomes 3.0 and prints "3". A maxDecimals outside 0–4 skips truncation.
     */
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

    /**
     * Outside test mode this clears StepHelper.shuffleSeed; in test mode nothing changes.
     */
    public static void resetCache(Context context) {
        if (!Constants.isTestMode) {
            StepHelper.shuffleSeed = null;
        }
    }

    // ---- from AppSettings.2.java ----
    public static String[] keysToSort;

    /**
     * Weak caches of the wrappers returned by getConfigPreferences and getConfigCachePreferences.
     * When one is collected, the next call opens a new wrapper.
     */
    private static WeakReference<PrefsWrapper> configPrefsRef;
    private static WeakReference<PrefsWrapper> configCachePrefsRef;
    public static boolean stateFlag;
    public static double cachedDoubleValue;
    public static int cachedIntValue;
    public static int stateValue;
    private static Integer cachedIntegerValue = null;
    private static Long cachedLongValue = null;
    private static Long cachedTimeValue = null;

    /**
     * Only sent while MainActivity reports itself in the foreground. The extras force a refresh
     * without a today check.
     */
    public static void sendRefreshPlanBroadcast(Context context) {
        if (!MainActivity.isForeground) {
            return;
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN").putExtra("bundle_key_force_refresh", true).putExtra("bundle_key_is_check_today", false));
    }
    /**
     * Elapsed-realtime of the last plain startService in startCounterServiceWithAction's throttle;
     * 0 means none yet.
     */
    private static long cachedTs = 0;

    /**
     * initFirstVersion runs first so that key_first_version exists before the new-user checks.
     * When the remote "new user banner first" switch is on, isAppActive takes the value of
     * isNewUserBannerFirst; otherwise it is left as it was.
     */
    public static void initNewUserFlags(Context context) {
        initFirstVersion(context);
        isNewUserForAd = app.util.FeatureFlags.isFeature81(context);
        if (isNotRestricted()) Log.e("NewUserFor", "newUserForAdId: " + isNewUserForAd);
        if (FeatureFlags.isNewUserBannerNewFirst(context)) {
            if (isNewUserBannerFirst(context)) {
                isAppActive = true;
            } else {
                isAppActive = false;
            }
            if (isNotRestricted())
                Log.i("newUserBannerNewFirst", "banner\u9996\u6b21id\u914d\u7f6e\u5f00\u5173=true\uff0c \u662f\u5426\u9996\u6b21\u5c55\u793a=" + isAppActive);
        } else {
            if (isNotRestricted())
                Log.i("newUserBannerNewFirst", "banner\u9996\u6b21id\u914d\u7f6e\u5f00\u5173=false\uff0c \u662f\u5426\u65b0\u7528\u6237=" + isNewUserForAd);
        }
    }

    /**
     * Returns true when the ribbon date already equals today. When update is true, the first call
     * of a day stores today and returns false, and later calls that day return true.
     */
    public static boolean checkGoalRibbonsToday(Context context, boolean update) {
        SharedPreferences sp = getConfigPreferences(context);
        long ts = sp.getLong("key_goal_ribbons_date", -1);
        long currentTime = DateUtil.todayKey();
        if (ts != currentTime) {
            if (update) {
                sp.edit().putLong("key_goal_ribbons_date", currentTime).apply();
            }
            return false;
        }
        return true;
    }

    /**
     * Removes the view when the screen height is 480 dp or less; for example, 1440 px at density
     * 3.0 is exactly 480 dp and is removed. A missing view or a parent that is not a ViewGroup is
     * skipped.
     */
    public static void removeViewIfSmallScreen(Activity activity, int viewId) {
        View view;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        if (displayMetrics.heightPixels / displayMetrics.density <= 480.0f && (view = activity.findViewById(viewId)) != null && view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Height is clamped to 25–250 cm, or the rounded inch equivalents, and weight to 15–300.9 kg,
     * or the pound equivalents; a weight of 320 kg is stored as 300.9. The weight in kilograms is
     * forced onto today's record threshold. Then the unit-change, setting-list and config
     * broadcasts go out, the last one with the current time as weight timestamp.
     */
    public static void saveHeightWeight(Context context, int unitType, float weight, float height) {
        SharedPreferences sharedPreferences = getConfigPreferences(context);
        float clampedHeight = clampUnitValue(height, unitType, false, 25, 250);
        float clampedWeight = unitType == 1 ?
                Math.min(Math.max(
                        StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(15f)),
                        weight), StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(300.9f))) :
                Math.min(Math.max(15f, weight), 300.9f);
        sharedPreferences.edit()
                .putFloat("key_height", clampedHeight)
                .putFloat("key_weight", clampedWeight)
                .putInt("key_unit_type", unitType)
                .apply();
        float weightKg = unitType != 0 ? StepMetrics.poundsToKilogramsRaw(clampedWeight) : clampedWeight;
        setThresholdForDay(context, DateUtil.todayKey(), weightKg, true);
        context.sendBroadcast(new Intent(
                "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
                .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        sendConfigBroadcastWithTs(context, System.currentTimeMillis());
    }

    /**
     * Does nothing when the unit type is unchanged. Otherwise weight, then height and stride, are
     * converted from the other unit into one editor and applied together, followed by the
     * unit-change broadcast.
     */
    public static void setUnitType(Context context, int unitType, boolean fromConfig) {
        SharedPreferences sharedPreferences = fromConfig
                ? getConfigPreferences(context) : getConfigPrefs(context);

        int currentUnitType = sharedPreferences.getInt("key_unit_type", -1);
        if (currentUnitType != unitType) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // 单位切换时，都需要同步更新体重、同步更新身高
            saveUnitType(context, sharedPreferences, editor, unitType, true, false);
            saveUnitType(context, sharedPreferences, editor, unitType, false, false);
            editor.apply();
            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
                    .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        }
    }

    /**
     * The pending flag is cleared before the start attempt, so a failed start is reported once and
     * not retried by the next call.
     */
    public static void startNotificationService(Context context) {
        Intent intent;
        if (context == null || !NotificationService.showReminderPending) {
            return;
        }
        NotificationService.showReminderPending = false;
        intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER");
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.reportCrash(e);
        }
    }

    /**
     * Exports the keys of preferenceKeys with their edit timestamps from the matching
     * "_HSpEdit_TS" entries (0 when absent). Six profile keys get built-in defaults when unset.
     * Any other unset key, or a value of an unlisted type, is left out. saveConfigList writes such
     * a list back.
     */
    public static ArrayList<ConfigItem> getPreferenceEntries(Context context) {
        SharedPreferences sharedPreferences = getConfigPrefs(context);
        Map<String, ?> map = sharedPreferences.getAll();
        ArrayList<ConfigItem> list = new ArrayList<>();
        for (String key : preferenceKeys) {
            ConfigItem.ValueType valueType = ConfigItem.ValueType.UNKNOWN;
            Object value = map.get(key);
            if (value == null) {
                if ("key_gender".equals(key)) {
                    value = 0;
                } else if ("key_stride_from_height".equals(key)) {
                    value = Boolean.TRUE;
                } else if ("key_step_stride".equals(key)) {
                    value = 68.0f;
                } else if ("key_unit_type".equals(key)) {
                    value = -1;
                } else if ("key_height".equals(key)) {
                    value = 170.0f;
                } else if ("key_weight".equals(key)) {
                    value = 70.0f;
                }
            }
            Object time = map.get(key + "_HSpEdit_TS");
            long timestamp = time instanceof Long ? (Long) time : 0L;
            if (value instanceof String) {
                valueType = ConfigItem.ValueType.STRING;
            } else if (value instanceof Long) {
                valueType = ConfigItem.ValueType.LONG;
            } else if (value instanceof Integer) {
                valueType = ConfigItem.ValueType.INT;
            } else if (value instanceof Float) {
                valueType = ConfigItem.ValueType.FLOAT;
            } else if (value instanceof Boolean) {
                valueType = ConfigItem.ValueType.BOOLEAN;
            }
            // Entries keep the order of preferenceKeys.
            if (valueType != ConfigItem.ValueType.UNKNOWN) {
                list.add(new ConfigItem(key, valueType, value, timestamp));
            }
        }
        return list;
    }

    /**
     * 是否展示过plan促销弹窗
     */
    private static boolean hasShownPlanPromotions(Context context) {
        if (context == null) {
            return false;
        }
        return getBooleanSafe(context, "key_plan_promotions_showed", false);
    }

    /**
     * 是否需要显示plan的折扣提醒弹窗
     */
    public static boolean canShowPromotionDialog(Context context) {
        // Checks run in this order and the first failing one returns false: debug override,
        // already shown, two remote switches, goal type, discount page seen, subscribed, days of
        // use, price, animation resource. A null context returns false before any check.
        if (context == null) {
            return false;
        }

        // 0. debug开关打开,强制弹窗
        if (Prefs.companion.getBoolean(context, "key_plan_promotion_dialog", false)) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "debug强制出弹窗");
            return true;
        }
        // 1.用户未看过促销弹窗
        if (hasShownPlanPromotions(context)) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "用户已查看过促销弹窗");
            return false;
        }
        // 2. 总开关是开的
        if (!FeatureFlags.isDailyReminderEnabled(context)) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "开关是关");
            return false;
        }
        // 2. Plan总开关是开的
        if (!FeatureFlags.isPlanEnabled(context)) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "Plan开关是关");
            return false;
        }
        // 3.用户已经看过订阅页
        if (StepHelper.getTypeZeroValue(context, true) == 0) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "用户未查看过订阅页");
            return false;
        }

        // 4.用户查看过折扣订阅页
        String planOffKey = EventLogger.instance.buildUvKey("plan_firstdiscount_show");
        boolean planOffShowed = false;
        SharedPreferences planOffPrefs = Analytics.getPrefs(context);
        // The discount page counts as seen when any key in the analytics file contains the built
        // uv key as a substring. Errors while reading the file are logged and treated as not seen.
        try {
            Map<String, ?> allEntries = planOffPrefs.getAll();
            if (allEntries != null) {
                for (String key : allEntries.keySet()) {
                    if (key != null && key.contains(planOffKey)) {
                        planOffShowed = true;
                        if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "找到包含planOffKey的key: " + key);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (isNotRestricted()) Log.e("isCanShowPromotionDialog", "循环SP的key时发生异常: " + e.getMessage());
        }
        if (planOffShowed) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "用户查看过折扣订阅页");
            return false;
        }

        // 5.用户已订阅
        if (PlanStateTracker.getInstance(context).isSubscribed()) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "用户已订阅");
            return false;
        }
        // 用户已经使用3天以上
        int diffDay = DateUtil.daysBetweenKeys(getFirstRealDate(context), DateUtil.todayKey()) + 1;
        // One is added so that the first day counts. For example, a first real date equal to today
        // gives daysBetweenKeys + 1 = 1, which fails the limit of 3.
        if (diffDay < 3) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "用户使用天数<3, diffDay=" + diffDay);
            return false;
        }

        // 没拿到商品价格
        if (PlanType.isPriceMissing(context, PlanOffBillingActivity.Companion.getProductId(context, 1))) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "没拿到plan促销页价格");
            return false;
        }

        //通知弹窗的资源文件需要下载完成
        if (!LottieResourceManager.instance.isGiftDownloaded(context)) {
            if (isNotRestricted()) Log.d("isCanShowPromotionDialog", "lottie_gift.json资源未下载完成");
            return false;
        }

        return true;
    }

    public static int getOpenTimes(Context context) {
        return getConfigPreferences(context).getInt("key_open_times", 0);
    }

    /**
     * Runs once per process: after isDeleting is set it is not checked again. A stored version
     * below 164 is raised to 164, and isDeleting then serves as the "first home visit after
     * upgrade" flag.
     */
    public static void initMainActivityVersion(Context context) {
        // 升级后首次进入首页时置位标志
        if (!isDeleting) {
            int mainActivityVersion = mainActivityVersion(context, null);
            if (mainActivityVersion < 164) {
                mainActivityVersion(context, 164);
                isDeleting = true;
            }
            if (isTrackingEnabled()) {
                Log.d("StepUtils", "initMainActivityVersion : 升级首次进入首页标志位=" + isDeleting);
            }
        }
    }

    /**
     * Same as updateWeight with saveForToday true, so today's record threshold is also updated.
     */
    public static void saveWeight(Context context, float weight, int unitType, boolean fromConfig) {
        updateWeight(context, weight, unitType, fromConfig, true);
    }

    /**
     * A positive time marks leaving the app; 0 or less marks entering. The value is stored in
     * config whatever the build type; only the log depends on it.
     */
    public static void saveLeaveAppTime(Context context, long leaveTimeMillis) {
        if (context == null) {
            return;
        }

        if (!ApiLevelCheck.isReleaseBuild()) {
            if (leaveTimeMillis > 0) {
                AppLogger.getInstance().d("ReminderUtils-Alive", "标记用户离开了程序～" + DateUtil.keyFromMillis(leaveTimeMillis));
            } else {
                AppLogger.getInstance().d("ReminderUtils-Alive", "标记用户进入了程序～");
            }
        }

        putLongPref(context, "key_last_leave_app_time", leaveTimeMillis);
    }

    public static boolean isCounterServiceRunning(Context context) {
        return isServiceRunning(context, CounterService.class.getName());
    }

    /**
     * The progress marker is committed synchronously before the worker starts: 1 for account
     * deletion, 2 for data only. If the process dies mid-delete, handleDataDeletion finds the
     * marker and repeats the work. The handler gets message 3 for a null context and message 2
     * with the account flag when the worker ends.
     */
    private static void deleteLocalData(Context context, MessageHandler messageHandler, boolean isDeleteAccount) {
        if (context == null) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(3);
            }
            return;
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_STOP_DRIVE_SYNC"));
        final SharedPreferences sharedPreferences = getDefaultPrefs(context);
        sharedPreferences.edit().putInt("key_delete_local_dataing", isDeleteAccount ? 1 : 2).commit();
        // Order on the worker: reset today's data while the service may still hold it, stop or
        // close the counter process, then remove the databases. Preference clearing is left to the
        // two-argument removeLocalData.
        new Thread(() -> {
            AppLogger.getInstance().d("RemoveData", "开始删除本地数据 isDeleteAccount = " + isDeleteAccount);
            AppLogger.getInstance().record(context, "removeLocalData isDeleteAccount=" + isDeleteAccount);
            resetTodayData(context);
            stopCountingAndClear(context);
            removeLocalData(context);
            if (messageHandler != null) {
                Message message = new Message();
                message.what = 2;
                message.obj = isDeleteAccount;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Loads the static totals from a day record, or zeros them when the record is null, and stamps
     * today. A null receiver means no broadcast. true asks the running counter service to push its
     * data. false stores the values in the history manager and sends the status and UPDATE_STATUS
     * broadcasts from here.
     */
    public static void initSteps(Context context, DailyUsage dailyUsage, Boolean receiver) {
        if (dailyUsage != null) {
            todaySteps = dailyUsage.getTotalCount();
            lastCheckTime = DateUtil.todayKey();
            floorCount = dailyUsage.getTotalSeconds();
            calories = dailyUsage.getTotalScoreA();
            distance = dailyUsage.getTotalScoreB();
            goal = todaySteps >= getGoalSteps(context) ? 1 : 0;
        } else {
            todaySteps = 0;
            lastCheckTime = DateUtil.todayKey();
            floorCount = 0;
            distance = 0.0;
            calories = 0;
            goal = 0;
        }
        distanceKm = 0.0;
        if (receiver != null) {
            if (receiver) {
                context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                if (isNotRestricted()) {
                    Log.e("InitSteps", "req data");
                }
            } else {
                StepHistoryManager.getInstance(context)
                        .recordSteps(context, todaySteps, floorCount, distanceKm, calories, false, null);
                sendStatusWithDefaults(context,
                        todaySteps, floorCount, calories, distanceKm, true, true, false);
                LocalBroadcaster.getInstance(context)
                        .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
                if (isNotRestricted()) {
                    Log.e("InitSteps", "update today");
                }
            }
        }
    }

    public static String formatPercent(Context context, float percentage, int decimalPlaces) {
        return formatPercentLocalized(context, percentage, decimalPlaces, true);
    }

    /**
     * isPercent true puts the sign before the number. The float × 100 is rounded HALF_UP; for
     * example, 0.1234 with 1 decimal gives "12.3%", or "%12.3".
     */
    public static String formatPercentForContext(Context context, float percentage, int decimalPlaces, boolean isPercent) {
        Locale locale = LocaleUtils.getLocale(context);
        return String.format(locale, isPercent ? "%%%s" : "%s%%",
                new BigDecimal(percentage * 100).setScale(decimalPlaces, RoundingMode.HALF_UP).toString());
    }

    public static void setLastStartDate(Context context, boolean started) {
        SharedPreferences.Editor editor = getConfigPreferences(context).edit();
        if (started) {
            editor.putLong("key_last_start_date", DateUtil.todayKey());
        } else {
            editor.putLong("key_last_start_date", 0L);
        }
        editor.apply();
    }

    public static int ratePoint(Context context, Integer value) {
        return getOrSetInt(context, "key_rate_point", value, 0);
    }

    /**
     * Wrapper over the config_cache file, built with the false flag; setShouldAlive and
     * shouldStayAlive use it.
     */
    public static SharedPreferences getConfigCachePreferences(Context context) {
        PrefsWrapper wrapper = configCachePrefsRef != null ? configCachePrefsRef.get() : null;
        if (wrapper == null) {
            SharedPreferences sharedPreferences = getDeviceProtectedContext(context, "config_cache").getSharedPreferences("config_cache", 0);
            wrapper = new PrefsWrapper(sharedPreferences, false);
            configCachePrefsRef = new WeakReference<>(wrapper);
        }
        return wrapper;
    }

    public static boolean isStartPageProverbEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return getBooleanSafe(context, "key_start_page_proverb", true);
    }

    /**
     * Does nothing when any argument is null. ContextCompat picks the export flag where the
     * platform needs one, and a registration failure is logged instead of thrown.
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (context != null && receiver != null && filter != null) {
            int flags = exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED;
            try {
                ContextCompat.registerReceiver(context, receiver, filter, flags);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logException(context, "registerReceiver", e, false);
            }
        }
    }

    /**
     * Main accessor for the config file, used by nearly every getter and setter here. It keeps one
     * wrapper until the weak reference is cleared.
     */
    public static SharedPreferences getConfigPreferences(Context context) {
        PrefsWrapper wrapper = configPrefsRef != null ? configPrefsRef.get() : null;
        if (wrapper == null) {
            SharedPreferences sharedPreferences = getDeviceProtectedContext(context, "config").getSharedPreferences("config", 0);
            wrapper = new PrefsWrapper(sharedPreferences);
            configPrefsRef = new WeakReference<>(wrapper);
        }
        return wrapper;
    }

    /**
     * The argument is ignored: the result is UPDATE_CURRENT plus IMMUTABLE every time.
     * getImmutableFlag and pendingIntentFlags keep the caller's flags.
     */
    public static int getPendingIntentFlags(int flags) {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public static boolean isGoalSoundSourceDefault(Context context) {
        return syncInt(context, "key_source_goal_sound", null, 0) == 0;
    }

    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiverCompat(context, receiver, filter, true);
    }

    /**
     * Sets key_first_version once, through syncInt in the config file: 0 when step records already
     * exist, otherwise 164.
     */
    public static void initFirstVersion(Context context) {
        if (syncInt(context, "key_first_version", null, -1) < 0) {
            int allStepCount = StepRecordDao.queryStepCount(context);
            AppLogger.getInstance().d("RemoveData", "getAllStepCount = " + allStepCount);
            syncInt(context, "key_first_version", allStepCount > 0 ? 0 : 164, -1);
        }
    }

    /**
     * Looks for the process named with the ":main" suffix among the running processes and returns
     * -1 when none is found or the query fails.
     */
    public static int getMainProcessPid(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService("activity");
            if (activityManager != null) {
                for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                    if (info.processName.equals("pedometer.steptracker.calorieburner.stepcounter:main")) {
                        return info.pid;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isAliveNotificationShownToday(Context context) {
        if (context == null) {
            return false;
        }
        // Compares the stored show time with now by calendar day; a never-set value (0) does not
        // match today.
        return DateUtil.isSameDay(getLongSafe(context, "key_alive_notification_show_date", 0L), Calendar.getInstance().getTimeInMillis());
    }

    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiverCompat(context, receiver, filter, false);
    }

    public static Integer checkNearlyGoal(Context context, int steps, int mode) {
        return checkNearlyGoalAndSave(context, steps, mode, true);
    }

    /**
     * Matching ignores case. These ten countries map to 1, which is the unit treated as pounds and
     * inches elsewhere in this class; any other code, empty included, gives 0.
     */
    public static int getUnitTypeByCountry(String country) {
        String lower = country.toLowerCase();
        if (!lower.equals("us") && !lower.equals("gb") && !lower.equals("ca") && !lower.equals("au") && !lower.equals("nz")
                && !lower.equals("ie") && !lower.equals("in") && !lower.equals("my") && !lower.equals("lk") && !lower.equals("hk")) {
            return 0;
        }
        return 1;
    }

    /**
     * When rtlAware is true, Arabic and Persian put the sign first. For example, 0.5 with 0
     * decimals gives "%50" for them and "50%" for the rest; the value is rounded HALF_UP.
     */
    public static String formatPercentLocalized(Context context, float percentage, int decimalPlaces, boolean rtlAware) {
        Locale locale = LocaleUtils.getLocale(context);
        String format;
        if (rtlAware) {
            String language = LocaleUtils.normalizeLanguage(locale.getLanguage());
            if ("ar".equals(language) || "fa".equals(language)) {
                format = "%%%s";
            } else {
                format = "%s%%";
            }
        } else {
            format = "%s%%";
        }
        return String.format(locale, format, new BigDecimal(percentage * 100.0f).setScale(decimalPlaces, RoundingMode.HALF_UP).toString());
    }

    /**
     * The weight is taken to be in the new unit already. On a unit change, height and stride are
     * converted from the other unit. When only the weight changes, height and stride are
     * re-clamped in the same unit. The weight in kilograms then goes to today's threshold when
     * saveForToday is true.
     */
    public static void updateWeight(Context context, float weight, int unitType, boolean fromConfig, boolean saveForToday) {
        SharedPreferences preferences = fromConfig ? getConfigPreferences(context) : getConfigPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        float oldWeight = preferences.getFloat("key_weight", -1.0f);
        boolean changed = true;
        boolean weightChanged;
        if (weight != oldWeight) {
            editor.putFloat("key_weight", weight);
            weightChanged = true;
        } else {
            weightChanged = false;
        }
        if (unitType != preferences.getInt("key_unit_type", -1)) {
            // saveUnitType with isHeight true converts height and stride and writes the new unit
            // type into the same editor as the weight.
            saveUnitType(context, preferences, editor, unitType, true, true);
        } else {
            if (weightChanged) {
                saveUnitConversion(context, preferences, editor, unitType, unitType, true, false);
            }
            changed = weightChanged;
        }
        if (unitType != 0) {
            weight = StepMetrics.poundsToKilogramsRaw(weight);
        }
        if (saveForToday) {
            setThresholdForDay(context, DateUtil.todayKey(), weight, fromConfig);
        }
        // When neither weight nor unit changed, the editor is never applied, but the threshold
        // update and broadcasts below still run.
        if (changed) {
            editor.apply();
        }
        long ts = fromConfig ? System.currentTimeMillis() : 0L;
        // The weight timestamp extra is left off when saveForToday is false; otherwise it is now
        // for the config wrapper and 0 for the other one.
        sendConfigBroadcastWithTs(context, !saveForToday ? -1L : ts);
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }

    /**
     * Packs the day key in the low 28 bits of one long and a state in bits 28–30. Mode 0 reports a
     * near goal: for goal 6000 the range is 900, so 5200 steps gives 800 the first time that day.
     * Later calls that day return -800, a negative value meaning already reported. Any other mode
     * moves today's state from 0 to 1, which silences mode 0 until the next day.
     */
    public static Integer checkNearlyGoalAndSave(Context context, int steps, int mode, boolean save) {
        SharedPreferences preferences = getConfigPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        int goalSteps = preferences.getInt("key_goal", 6000);
        int nearlyRange = (int) (goalSteps * 0.15f);
        long today = DateUtil.todayKey();
        long saved = preferences.getLong("key_nearly_goal_date", -1L);
        // low 28 bits hold the date key, the next 3 bits the state
        long savedDate = 0xfffffffL & saved;
        long state = saved >> 28 & 7L;
        // The stored default -1 decodes to day 0xFFFFFFF with state 7. That day never equals
        // today, so the state falls back to 0.
        if (state != 0L && savedDate != today) {
            state = 0L;
        }
        if (mode == 0) {
            if (nearlyRange + steps >= goalSteps && state == 0L && steps <= goalSteps) {
                if (savedDate != today) {
                    if (save) {
                        editor.putLong("key_nearly_goal_date", today).apply();
                    }
                    return goalSteps - steps;
                }
                return steps - goalSteps;
            }
        } else if (savedDate == today && state == 0L) {
            long value = 0x10000000L | today;
            if (save) {
                editor.putLong("key_nearly_goal_date", value).apply();
            }
        }
        return null;
    }

    public static long getDailyFullAdLastShowMillis(Context context) {
        return getConfigPreferences(context).getLong("key_daily_full_ad_last_show_mills" + AdConfig.UserKeys.getKeySuffix(context), 0L);
    }

    /**
     * True once a positive rate point is stored in the nonsense_cache file.
     */
    private static boolean hasRatePoint(Context context) {
        return ratePoint(context, null) > 0;
    }

    /**
     * Requests the permissions only while the fragment is attached and added, so
     * requestPermissions is not called on a detached fragment. From API 31 the request includes
     * coarse location.
     */
    public static void requestPermissionsIfAdded(Fragment fragment, int requestCode) {
        if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
            fragment.requestPermissions(locationPermissions(), requestCode);
        }
    }

    public static void showItemGuide(Context context, CardType2 type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("ACTION_SHOW_ITEM_GUIDE");
        intent.putExtra("bundle_key_type", type.ordinal());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    /**
     * Comma only for German (language code "de"); every other language, and a missing language,
     * uses a dot.
     */
    public static char getDecimalSeparator(Context context) {
        if (isGermanLocale(context)) {
            return ',';
        }
        return '.';
    }

    public static void resetGoalSoundSource(Context context) {
        syncInt(context, "key_source_goal_sound", 0, 0);
    }
    private static Integer cachedDailyGoal = null;

    // ---- from AppSettings.3.java ----

    private static WeakReference<HostComponent> hostRef;
    /**
     * Set after a counter-service start request succeeds; a failed or permission-blocked start
     * leaves it as it was.
     */
    public static boolean counterStarted;
    /**
     * Build.FINGERPRINT, read once and reused in the notification log line.
     */
    private static String buildFingerprint;
    private static Integer aliveCheckInterval = null;
    /**
     * Guard for updateWeightDataIfNeeded; set before its worker starts and cleared when the worker
     * finishes its loop.
     */
    public static boolean isUpdatingWeight;
    /**
     * Checked by the weight-update worker, which stops early without marking the update done while
     * it is set.
     */
    public static boolean isDataDeleting;
    private static Boolean cachedUpdateFlag;

    /**
     * Reports a finished day's water total once: the record's day must be before today and differ
     * from the last reported day. The total is converted from fluid ounces to millilitres when the
     * cup unit is not 0, then logged in a bucket; for example, 450 ml goes to "300-500".
     */
    public static void reportWaterIntake(Context context) {
        long cupUnit = getWaterCupUnit(context, null);
        String todayData = getWaterNowData(context, null);
        long[] date = new long[1];
        float value = parseStepData(context, todayData, cupUnit, null, date);
        long now = DateUtil.todayKey();

        SharedPreferences sp = getConfigPreferences(context);
        long lastDate = sp.getLong("KEY_day_USAGE_water", 0);

        // The day is marked as reported even when its total is 0, so an empty day is not checked
        // again.
        if (now > date[0] && lastDate != date[0]) {
            sp.edit().putLong("KEY_day_USAGE_water", date[0]).apply();

            if (value > 0) {
                if (cupUnit != 0) {
                    value = StepMetrics.fluidOuncesToMilliliters(value);
                }
                String range = value < 300 ? "100-300" : value < 500 ? "300-500" : "500+";
                ErrorReporter.logFull(context, "健康统计", "喝水区间", range, null);
            }
        }
    }

    public static boolean isForceUseSoft(Context context) {
        return getConfigPreferences(context).getBoolean("key_force_use_soft", false);
    }

    /**
     * Unit 0 prints the value with no decimals and one label. Otherwise the value is read as total
     * inches and split into feet and inches; for example, 70 gives 5 and 10. English digits are
     * used in both cases.
     */
    public static String formatHeightForUnit(Context context, float heightValue, int unitUser) {
        String customHeight;
        final boolean metricUnit;
        if (unitUser == 0) {
            metricUnit = true;
        } else {
            metricUnit = false;
        }

        Locale locale;
        locale = LocaleUtils.englishLocale(context);

        if (metricUnit) {
            customHeight = String.format(locale, "%.0f %s", heightValue, context.getString(2131887667));
        } else {
            int feet = (int) heightValue / 12;
            int inch = (int) heightValue - feet * 12;
            customHeight = String.format(locale, "%d %s %d %s", feet, context.getString(2131887668), inch, context.getString(2131887670));
        }
        return customHeight;

    }

    /**
     * Returns false after the in-process flag was cleared. An upgrading user is marked as not
     * first and returns false. Otherwise the stored marker in the nonsense_cache file must still
     * be 0.
     */
    private static boolean isNewUserBannerFirst(Context context) {
        if (!isAppActive) {
            return false;
        } else if (UpgradeUserFlag.UpgradeChecker.isUpgradeUser(context)) {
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

    /**
     * Whole numbers with grouping, rounded HALF_UP; for example, 12345.5 gives "12,346" in English
     * and "12.346" for German. French output has its commas replaced by dots, giving "12.346".
     */
    public static String formatNumber(Context context, double value) {
        Locale locale;
        final boolean isGermanLang = isGermanLocale(context);
        if (isGermanLang) {
            locale = Locale.GERMANY;
        } else {
            locale = Locale.ENGLISH;
        }

        try {
            DecimalFormat decimalFormat = new DecimalFormat("###,##0", new DecimalFormatSymbols(locale));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if ("fr".equals(getLanguageCode(context))) {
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

    /**
     * Versions below 85 are raised by one before comparing. For example, asking about 80 tests
     * key_first_version ≥ 81 in the nonsense_cache file. Unset (-1) is never ≥ a positive version.
     */
    public static boolean isNewUserFrom(Context context, int version) {
        if (version < 85) {
            version++;
        }
        DeviceUtils.log("StepUtils", "isNewUserFrom: " + getOrSetInt(context, "key_first_version", null, -1));
        DeviceUtils.log("StepUtils", "isNewUserFrom2: " + version);
        return getOrSetInt(context, "key_first_version", null, -1) >= version;
    }

    /**
     * Creates an empty record for the day when none exists. An equal threshold is skipped unless
     * force is true; otherwise the value goes through updateThreshold and the record is written.
     */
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

    /**
     * NEW_TASK is added when the context is not an activity; start failures, including Throwables,
     * are logged.
     */
    public static void startActivityForResultFragment(Context context, Fragment fragment, Intent intent, int code) {
        if (fragment != null) {
            if (!(context instanceof Activity)) {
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

    /**
     * Default 7 minutes (420,000 ms), cached for the process until clearCachedValues clears it.
     */
    public static int getFreqAliveCheckInterval(Context context) {
        if (aliveCheckInterval == null) {
            aliveCheckInterval = FeatureFlags.getNumberConfig(context, "key_freq_alive_check_interval", 7 * 60000).intValue();
        }
        return aliveCheckInterval;
    }

    /**
     * Formats the getWeightKg value with one decimal in English digits. Unit type 0 picks the
     * first-listed label lookup, and any other unit picks the second.
     */
    public static String formatDistance(Context context) {
        final boolean metricUnit;
        final float distanceKm = getWeightKg(context);

        if (0 == getUnitType(context)) {
            metricUnit = false;
        } else {
            metricUnit = true;
        }

        Locale locale;
        locale = LocaleUtils.englishLocale(context);

        if (metricUnit) {
            return String.format(locale, "%.1f %s", distanceKm, context.getString(2131887676));
        } else {
            return String.format(locale, "%.1f %s", distanceKm, context.getString(2131887672));
        }
    }

    /**
     * Any result other than 0 (ConnectionResult.SUCCESS) counts as unavailable, including states
     * the user could fix by updating.
     */
    public static boolean isGooglePlayUnavailable(Context context) {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        return 0 != availability.isGooglePlayServicesAvailable(context);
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

    /**
     * Returns 0 for gender 0 or 2 and 1 for gender 1, through usesDefaultWeekStart and
     * isNeutralGender.
     */
    public static int getWeekStartDay(Context context) {
        if (usesDefaultWeekStart(context)) {
            return 0;
        }
        return 1;
    }

    public static float getStepDuration(Context context) {
        return getConfigPreferences(context).getFloat("key_step_duration", 1.0f);
    }

    /**
     * Restricted when the device model is on the remote ban list or the user has not unlocked the
     * device.
     */
    public static boolean isRestrictedDevice(Context context) {
        return isRestrictedByVendor(context) || isRestrictedBySystem(context);
    }

    public static void setFirstOfWeek(Context context, int weekStart, boolean isDefault) {
        SharedPreferences sp = isDefault ? getConfigPreferences(context) : getConfigPrefs(context);
        sp.edit().putInt("key_first_of_week", weekStart).apply();
    }

    /**
     * On API 29 and later, a missing activity-recognition permission is recorded in a flag and the
     * method returns before any start or alarm handling. On API 26 and later, a service that is
     * not running is started as a foreground service. A running one gets a plain startService,
     * throttled for custom actions and falling back to startForegroundService if it throws.
     */
    public static void startCounterServiceWithAction(Context context, String customAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context,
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
        // Sensor and profile extras are attached, and StepMetrics is updated, before the intent is
        // sent.
        putSensorConfig(context, intent);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        try {
            CrashReporter.getInstance().logMessage(context, "startCount startService counter");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean bindForegroundService = false;
                boolean isRunning = isCounterServiceRunning(context);
                if (!isRunning) {
                    bindForegroundService = true;
                } else {
                    try {
                        long currentTime = SystemClock.elapsedRealtime();
                        // Example: with the 300,000 ms minimum, a custom-action start at elapsed
                        // 1,200,000 after one at 1,000,000 is skipped. A call without a custom
                        // action is never throttled.
                        long noCountInterval = minStartCounterTime(context);
                        // Restarts with a custom action are throttled by the minimum interval
                        if (customAction == null || cachedTs == 0 || currentTime - cachedTs > noCountInterval) {
                            context.startService(intent);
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
            // The stay-alive flag is stored only after a start call returns without throwing.
            setShouldAlive(context, true);
            counterStarted = true;
        } catch (Exception e) {
            // A "process is bad" SecurityException is always reported and an alarm is scheduled.
            // On API 31 and later, other errors are reported only when the millisecond clock
            // modulo 1000 is 1, about one call in a thousand, and an alarm is scheduled only for a
            // foreground-start refusal.
            boolean isBadProcessSecurityError = e instanceof SecurityException && e.toString().contains("process is bad");
            if (isBadProcessSecurityError) {
                ErrorReporter.reportCrash(e);
                ServiceStateHelper.scheduleStepAlarm(context,
                        true, "ACTION_FOREGROUND_SERVICE_START_NOT_ALLOWED".equals(customAction));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime % 1000 == 1) {
                        ErrorReporter.reportCrash(e);
                    }
                    boolean isBackgroundStart = ForegroundExceptions.isForegroundStartNotAllowed(e);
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
        // Runs after both the success and failure paths; only the permission check above returns
        // before it.
        ServiceStateHelper.cancelAlarmAndJob(context, 32);
    }

    static byte[] getEmptyBytes() {
        return EMPTY_BYTES;
    }

    /**
     * A one-time migration for installs whose last or active version is below 164; isSync forces a
     * run. When no migration is needed, it is marked done at once. The worker takes the first
     * record with a positive threshold and threshold time, stores that weight through updateWeight
     * and remembers the record's day.
     */
    public static void updateWeightDataIfNeeded(Context context, boolean isSync) {
        if (!isUpdatingWeight) {
            int actVersion = getOrSetInt(context, "key_active_version", null, -1);
            int lastVersion = getOrSetInt(context, "key_last_version", null, -1);
            boolean isUpdated = getBooleanSafe(context, "key_is_update_old_weight_data", false);
            boolean needUpdate = ((lastVersion != -1 && lastVersion < 164) || (actVersion != -1 && actVersion < 164)) ? true : false;

            if (needUpdate == false && isUpdated == false) {
                saveBoolean(context, "key_is_update_old_weight_data", true);
            }
            needUpdate = needUpdate && !isUpdated;

            DebugLogger.getInstance().debug("UpdateWeight", "isNeedUpdate = " + needUpdate + "  lastVersion = " + lastVersion + "  activeVersion = " + actVersion + " isSync = " + isSync);
            if (needUpdate || isSync) {
                isUpdatingWeight = true;
                new Thread(() -> {
                    ArrayList<DailyUsage> dailyUsages = StepRecordDao.getAllRecords(context, true);
                    if (dailyUsages != null && dailyUsages.size() > 0) {
                        int len = dailyUsages.size();
                        for (int i = 0; i < len; i++) {
                            DailyUsage daily = dailyUsages.get(i);
                            if (daily != null && daily.getThreshold() > 0 && daily.getThresholdTime() > 0) {
                                int currentUnitType = getUnitType2(context);
                                float currentWeight = daily.getThreshold();
                                // Thresholds are kept in kilograms, so they are converted to
                                // pounds when the current unit is not 0 before being stored as the
                                // profile weight.
                                if (currentUnitType != 0) {
                                    currentWeight = StepMetrics.kilogramsToPoundsFloat(currentWeight);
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
                    // The done flag is written only after the loop and only when no deletion is
                    // under way, so an interrupted run is repeated later.
                    isUpdatingWeight = false;
                    if (isDataDeleting) {
                        return;
                    }
                    saveBoolean(context, "key_is_update_old_weight_data", true);
                }).start();
            }
        }
    }

    /**
     * Default goal is 6000 steps; checkNearlyGoalAndSave, setGoal and checkGoalInternal use the
     * same default.
     */
    public static int getGoalSteps(Context context) {
        return getConfigPreferences(context).getInt("key_goal", 6000);
    }

    /**
     * Returns -1 when no first date is stored, or when the best day falls in the same week as the
     * first day of use. The earlier of key_first_date and key_first_step_date counts as the start.
     */
    public static long getMaxRecordDate(Context context) {
        SharedPreferences cvSP = AppSettings.getConfigPreferences(context);
        long firstTS = cvSP.getLong("key_first_date", -1);
        if (firstTS < 0) {
            return -1;
        }
        long maxTS = cvSP.getLong("key_max_record_date", -1);
        long firstStepTss = cvSP.getLong("key_first_step_date", -1);
        if (firstStepTss > 0 && firstStepTss < firstTS) {
            firstTS = firstStepTss;
        }
        boolean isSameWeek = DateUtil.isSameWeek(context, firstTS, maxTS);
        if (isSameWeek) {
            maxTS = -1;
        }
        return maxTS;
    }

    /**
     * Reads only the stored flag; hasRemovedAds also counts an active plan.
     */
    public static boolean isAdsRemoved(Context context) {
        return getConfigPreferences(context).getBoolean("remove_ads", false);
    }

    public static void setFixIssueClicked(Context context, boolean clicked) {
        getConfigPreferences(context).edit().putBoolean("key_fix_issue_clicked", clicked).apply();
    }

    /**
     * Scores each package that can pick files, once per package: +10 for "file" in the package
     * name, +10 for "file" in the activity name, +40 for a system app, -1 for a com.android
     * package. The first package reaching 50 is opened at its launcher activity. Without one, the
     * home screen is shown.
     */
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
                    // Example: a system app with "file" in its package name scores 50 and is
                    // chosen, and with "file" in the activity name too it scores 60. A system app
                    // without "file" anywhere scores 40 and is skipped.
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

    /**
     * Database side of a data wipe: step records, other cached data, alarms, notifications,
     * consent state, DaoUtil tables and workout.db. A workout.db deletion failure is printed and
     * does not stop the method.
     */
    public static void removeLocalData(Context context) {
        DebugLogger.getInstance().debug("RemoveData", "开始删除本地数据库");
        long startTime = System.currentTimeMillis();
        StepRecordDao.deleteAllRecords(context);
        LocalDataCleaner.clear(context);
        ServiceStateHelper.clearAllAlarms(context);
        NotificationManagerCompat.from(context).cancelAll();
        GdprHelper.INSTANCE.resetConsent(context);
        DaoUtil.INSTANCE.deleteAll(context);
        try {
            context.deleteDatabase("workout.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        long time = System.currentTimeMillis();
        DebugLogger.getInstance().debug("RemoveData", "删除本地数据库成功 cost:" + (time - startTime) + "ms");
    }

    /**
     * Adds each day's factor in order and returns the day count once the sum reaches baseCalories.
     * Otherwise the remainder is divided by the positive per-day average, rounded up. Example: two
     * entries summing to 300 with base 1000 and average 250 give 2 + ceil(700 / 250) = 5.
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
        int daysToGoal = (int) Math.ceil((baseCalories - totalCalories) / avgDailyCalories);
        return days + daysToGoal;
    }

    /**
     * With key_stride_from_height on (the default), the stride is 0.4 × the rounded height,
     * rounded, so 170 cm gives 68. Otherwise the stored stride is rounded.
     */
    public static float getStrideLength(Context context) {
        boolean isFollowHeight = getBooleanSafe(context, "key_stride_from_height", true);
        if (!isFollowHeight) {
            return getStepStrideRounded(context);
        } else {
            return roundScaled(context, getHeightRounded(context));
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

    /**
     * Runs after restoring backup data. It tells the service that syncing stopped, then reloads
     * today from the restored list and updates the first date, the best day and the week cache. It
     * forces the weight migration and adjusts plan flags. Finally it broadcasts config, unit and
     * plan refreshes and updates the widget.
     */
    public static void handleDataSync(Context context, BackupData backupData) {
        try {
            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE")
                    .putExtra("isStartSync", false)
                    .setPackage("pedometer.steptracker.calorieburner.stepcounter"));

            ArrayList<DailyUsage> recordList = backupData != null ? backupData.usageList : null;
            long triggerStartShowAdDate;
            if (recordList != null && recordList.size() > 0) {
                // Setting -1 makes the next initTodaySteps reload today instead of trusting the
                // values already in memory.
                lastLoadDate = -1;
                long todayDate = DateUtil.todayKey();

                DailyUsage todayRecord = recordList.get(0);
                // Index 0 is tried as today's record first. When that fails, a binary search by
                // day key runs with an ascending comparator, and a miss leaves no today record.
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
                    // counterIsQuit is true unless a deletion marker is set. The last two flags
                    // mark a database change and keep the notification from refreshing through the
                    // throttle path.
                    updateSteps(context, todayRecord.getTotalCount(), todayRecord.getTotalSeconds(), todayRecord.getTotalScoreA(), todayRecord.getAverageRate(), !isDeletingData(context), false, true, true);
                    triggerStartShowAdDate = todayRecord.getThresholdTime();
                } else {
                    triggerStartShowAdDate = -1;
                }

                // The last list element serves as the earliest record: its day replaces
                // key_first_date when none is stored or the stored one is later.
                DailyUsage firstRecord = recordList.get(recordList.size() - 1);

                SharedPreferences cvSP = getConfigPreferences(context);
                SharedPreferences.Editor cvEditor = cvSP.edit();

                long firstDate = cvSP.getLong("key_first_date", -1L);
                if (firstDate < 0 || (firstDate > firstRecord.day)) {
                    firstDate = firstRecord.day;
                    cvEditor.putLong("key_first_date", firstDate);
                }

                updateMaxStepFirstDate(recordList, firstDate, cvSP, cvEditor);
                // Zeroing the week-cache date makes getLastDaysInWeekStat recompute from the
                // restored records.
                cvEditor.putLong("key_last_days_in_week_record_date", 0);

                cvEditor.apply();

                context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST")
                        .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
            } else {
                triggerStartShowAdDate = -1;
            }

            updateWeightDataIfNeeded(context, true);

            setLastWeightTime(context, triggerStartShowAdDate);

            // The backup had the plan off but the plan can now show: the plan source is marked as
            // "other" and the reason as 2, unless a reason is already stored.
            if (backupData != null && !backupData.settings.planEnabled) {
                if (syncInt(context, "key_plan_showed", null, 0) != 0 || StepHelper.getTypeZeroValue(context, true) != 0) {
                    if (isNotRestricted()) {
                        Log.e("IAP>Plan>NewUI", "GAUtils 同步前无plan，同步后plan能出，需要标记下来源");
                    }
                    if (StepHelper.getTypeZeroValue(context, true) != 0) {
                        putStringSafe(context, "key_plan_goal_event_from", "other");
                    }

                    if (getOrSetInt(context, "key_plan_module_showed_reason", null, -1) == -1) {
                        getOrSetInt(context, "key_plan_module_showed_reason", 2, -1);
                    }
                }
            }
            // The backup had no goal type and the device now has one: the prepare page is treated
            // as the control group and the price test gets "-1", each only when not set yet.
            if (backupData != null && backupData.settings.typeZeroValue == 0
                    && StepHelper.getTypeZeroValue(context, true) != 0) {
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
                trackUpgradeSuccess(context);
                ServiceStateHelper.scheduleReminders(context);
            }

            LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN")
                    .putExtra("bundle_key_force_refresh", !FeatureFlags.isPlanEnabled(context)));

            if (backupData != null) {
                // A different week start in the backup changes the plan list layout, so the list
                // is asked to rebuild.
                if (backupData.settings.weekStartDay != AppSettings.getWeekStartDay(context)) {
                    LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                }
            }

            WeakReference<MainActivity> mainActivityWeakReference = MainActivity.instance;
            if (mainActivityWeakReference != null && mainActivityWeakReference.get() != null) {
                WidgetUpdater.INSTANCE.updateWidget(MainActivity.instance.get());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ---- from AppSettings.4.java ----

	private static WeakReference<StepDialog> dialogRef;
	private static WeakReference<StepDialog> secondDialogRef;
	public static boolean isInitialized;
	public static boolean isInForeground;
	public static boolean needsRefresh;
	public static int stepGoalCache;
	public static double distanceCache;
	public static int stepOffset;
	public static boolean isDebugEnabled;
	private static String cachedLanguage;
	public static boolean isFirstLaunch;

	/**
	 * Clears every preference file with synchronous commits and deletes the main database and the
	 * backup file. The account name is read first and written back afterward, with a fresh sync
	 * time, when only data is deleted. Marker 3 in the cleared nonsense_cache file tells
	 * handleDataDeletion that only step records may remain.
	 */
	public static void removeLocalData(Context context, boolean deleteAccount) {
		if (context == null) {
			return;
		}
		AppLogger.getLogger().debug("RemoveData", "\u5f00\u59cb\u5220\u9664\u672c\u5730sp");
		String accountName = !deleteAccount ? getGoogleDriveAccountName(context) : "";
		long startTime = System.currentTimeMillis();
		FileUtils.deletePath(context.getDatabasePath("pedometer.db").getPath());
		FileUtils.deletePath(BackupMerger.getBackupFilePath(context));
		// Mode 4 is MODE_MULTI_PROCESS, so the counter process sees the cleared service file.
		getDeviceProtectedContext(context, "service").getSharedPreferences("service", 4).edit().clear().commit();
		getConfigPreferences(context).edit().clear().commit();
		getConfigPrefs(context).edit().clear().commit();
		getConfigCachePreferences(context).edit().clear().commit();
		StepCache.getInstance(context).clear();
		SettingsStore.getPreferences(context).edit().clear().commit();
		LocalPrefs.get(context).edit().clear().commit();
		if (!deleteAccount) {
			getConfigPreferences(context).edit().putString("key_google_drive_account_name", accountName)
					.putLong("key_last_sync_time", System.currentTimeMillis()).commit();
		}
		getDefaultPrefs(context).edit().clear().commit();
		getDefaultPrefs(context).edit().putInt("key_delete_local_dataing", 3).commit();
		SyncPrefs.get(context).edit().clear().commit();
		if (deleteAccount) {
			Analytics.INSTANCE.track(context, "track_more", "delete_account_suc");
		} else {
			Analytics.INSTANCE.track(context, "track_more", "delete_data_suc");
		}
		AppLogger.getLogger().debug("RemoveData",
				"\u5220\u9664\u672c\u5730sp\u6210\u529f cost:" + (System.currentTimeMillis() - startTime) + "ms");
		AppLogger.getLogger().debug("RemoveData", "\u5f00\u59cb\u5220\u9664\u672c\u5730\u6570\u636e \u6210\u529f ");
	}

	public static void setGender(Context context, int gender,
			boolean showStatus) {
		SharedPreferences.Editor prefsEditor = (showStatus ? getConfigPreferences(context)
				: getConfigPrefs(context)).edit();
		prefsEditor.putInt("key_gender", gender);
		prefsEditor.apply();
	}

	public static String getGoogleDriveAccountName(Context context) {
		return getConfigPreferences(context).getString(
				"key_google_drive_account_name", "");
	}

	public static void setGoogleDriveAccountName(Context context, String str) {
		getConfigPreferences(context).edit()
				.putString("key_google_drive_account_name", str).apply();
	}

	/**
	 * Height is stored as given. On a unit change, the weight is converted from the other unit;
	 * when only the height changed, the weight is re-clamped in the same unit. The config
	 * broadcast goes out only when the stride follows the height, since only then does the height
	 * change the counter's input.
	 */
	public static void setHeightAndUnit(Context context, float paramFloat,
			int paramInt, boolean paramBoolean) {
		SharedPreferences localSharedPreferences = paramBoolean ? getConfigPreferences(context)
				: getConfigPrefs(context);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		boolean chnaged = false;
		if (paramFloat != localSharedPreferences.getFloat(
				"key_height", -1.0F)) {
			localEditor.putFloat("key_height", paramFloat);
			chnaged = true;
		}
		if (paramInt != localSharedPreferences.getInt("key_unit_type", -1)) {
			saveUnitType(context, localSharedPreferences, localEditor,
					paramInt, false, true);
			chnaged = true;
		} else if ( chnaged ){
			saveUnitConversion(context, localSharedPreferences, localEditor,
					paramInt, paramInt, false, false);
		}
		if (chnaged) {
			localEditor.apply();
			if (localSharedPreferences.getBoolean("key_stride_from_height", true))
				sendConfigBroadcast(context);
		}
	}

	public static int getSystemLocaleUnitType(Context context) {
		Locale sysLocale = LocaleUtils.getCurrentLocale();
		if (isNotRestricted())
            Log.e("getSystemLocaleUnitType", "sysLocaleCountry= "
               + sysLocale.getCountry());
		return getUnitTypeByCountry(sysLocale.getCountry());
	}

	/**
	 * Looks for a stored version date among the versions after currentVersion up to 164, taking
	 * the first one found; for example, 160 checks 161 through 164. When none is found, or the
	 * value is not positive, initVersionInfo runs and its first-use date is returned.
	 */
	public static long getVersionStatusTime(Context context, int currentVersion) {
		SharedPreferences vsPrefs = getPrefsForName(context,
				"version_status_cache");
		long statusTime = 0;
		for (int i = currentVersion + 1; i <= 164; i++) {
			String versionKey = versionDateKey(i);
			if (vsPrefs.contains(versionKey)) {
				statusTime = vsPrefs.getLong(versionKey, -1);
				break;
			}
		}
		return statusTime <= 0 ? initVersionInfo(context) : statusTime;
	}

	public static String getStringPref(Context context, String key) {
		return getStringPrefWithDefault(context, key, "");
	}

	public static String getStringPrefWithDefault(Context context, String key,
			String defaultValue) {
		SharedPreferences sharedPrefs = getConfigPreferences(context);
		try {
			return sharedPrefs.getString(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 * Returns -1 on a read failure, not defaultValue, so callers cannot tell a failure from a
	 * stored -1.
	 */
	public static int getIntPref(Context context, String key, int defaultValue) {
		SharedPreferences sharedPrefs = getConfigPreferences(context);
		try {
			return sharedPrefs.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static void setIntPref(Context context, String key, int value) {
		SharedPreferences sharedPrefs = getConfigPreferences(context);
		try {
			sharedPrefs.edit().putInt(key, value).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares each running service's class name with the given name; any error returns false.
	 * From API 26 the system lists only this app's own services, which is all this check needs.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName){
		try {
			ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			if (manager != null) {
				final ArrayList<ActivityManager.RunningServiceInfo> services = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(1000);
				for (int i = 0; i < services.size(); i++) {
					if (services.get(i).service.getClassName().equals(serviceClassName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * config_cache is authoritative when it has the key; config is read only as a fallback for
	 * older installs.
	 */
	public static boolean shouldStayAlive(Context context) {
		return getBooleanFromEither(getConfigPreferences(context), getConfigCachePreferences(context), "key_should_alive", false);
	}

    public static void stopStepCounting(Context context) {
        setShouldAlive(context, false);
        context.sendBroadcast(new Intent(
                "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_PAUSE_STEP_COUNTER").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        AppLogger.getLogger().info(context,
                "StepUtils stopCount");
    }

    /**
     * 删除数据
     */
    public static void stopCountingAndClear(Context context) {
        // A running counter service is asked to clear its data; otherwise the counter process is
        // asked to close. The stay-alive flag is cleared first in both cases.
        setShouldAlive(context, false);
        if(isCounterServiceRunning(context)){
            context.sendBroadcast(new Intent(
                    "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CLEAR_APP_DATA").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        }else {
            context.sendBroadcast(new Intent(
                    "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_CLOSE_PROCESS").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        }
        AppLogger.getLogger().warn(context,
                " stopCountAndClearData");
    }
	/**
	 * Caches the key_soft_freq_check_enable number for isSoftFreqCheckEnabled; clearCachedValues
	 * sets it back to null.
	 */
	private static Integer cachedHasClicked = null;
	/**
	 * Caches the key_soft_wakelock_enable number for isSoftWakelockEnabled; clearCachedValues sets
	 * it back to null.
	 */
	private static Integer cachedBirth = null;

	/**
	 * The next read of each cleared cache goes back to FeatureFlags; the other setting views and
	 * the ad config are reset too.
	 */
	public static void clearCachedValues() {
		cachedDailyGoal = null;
		aliveCheckInterval = null;
		cachedHasClicked = null;
		cachedFirstOfWeek = null;
		cachedBirth = null;
		cachedHardWakelock = null;
		cachedBoolean = null;

		BoolSettingsView.resetValues();
		IntSettingsView.resetValues();
		CountryDetector.reset();
		AdConfig.INSTANCE.reset();
	}

	/**
	 * Default 0, meaning off; any non-zero remote number turns the check on.
	 */
	public static boolean isHardFreqCheckEnabled(Context context) {
		if (cachedFirstOfWeek == null)
			cachedFirstOfWeek = FeatureFlags.getNumberConfig(context, "key_hard_freq_check_enable", 0);
		return cachedFirstOfWeek != 0;
	}

	public static boolean isHardWakelockEnabled(Context context) {
		if (cachedHardWakelock == null)
			cachedHardWakelock = FeatureFlags.getNumberConfig(context, "key_hard_wakelock_enable", 0);
		Integer enabled = cachedHardWakelock;
		return (enabled != null ? enabled : 0) != 0;
	}

    public static void requestServiceUpdate(Context context) {
        try {
            context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_SERVICE_UPDATE").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendStopDriveSyncBroadcast(Context mcontext) {
        LocalBroadcaster
                .getInstance(mcontext)
                .send(new Intent(
                                "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_STOP_DRIVE_SYNC")
				);
    }

	/**
	 * Raising the goal resets the consecutive and not-now counters and the near-goal marker, and
	 * it may re-allow today's goal report through clearOldEntries. Lowering keeps the counters.
	 * Any change is applied and broadcast twice so the services reload it.
	 */
	public static void setGoal(Context context, int newGoal) {
		SharedPreferences configPreferences = getConfigPreferences(context);
		SharedPreferences.Editor editor = configPreferences.edit();
		int currentGoal = configPreferences.getInt("key_goal", 6000);
		if (newGoal > currentGoal) {
			editor.putInt("key_con_not_now_counter", 0);
			editor.putInt("key_con_goal_counter", 0);
			editor.putLong("key_nearly_goal_date", -1L);
            clearOldEntries(configPreferences, editor, newGoal);
			AppLogger.getLogger().verbose(context, "Config",
					"new goal "+newGoal+", old goal "+currentGoal);
		}
		if (currentGoal != newGoal) {
			editor.putInt("key_goal", newGoal);
			editor.apply();
			context.sendBroadcast(new Intent(
					"pedometer.steptracker.calorieburner.stepcounter.BROADCAST_EXTRA_CONFIG").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
			sendConfigBroadcast(context);
		}
	}

	/**
	 * True while the used count in the config file is below the remote maximum, which defaults to
	 * 3.
	 */
	public static boolean hasRemainingCount(Context context) {
		return getUsedCount(context) < getMaxCount(context);
	}

	/**
	 * Removes the service's saved day snapshot so that loadStoredRecord returns null until the
	 * service writes a new one.
	 */
	public static void clearServiceStepInfo(Context context) {
		getDeviceProtectedContext(context, "service").getSharedPreferences("service", 4).edit().remove("step_date")
				.remove("step_info").remove("step_info_base").apply();
	}

	public static long getLastSyncTime(Context context) {
		return getConfigPreferences(context).getLong("key_last_sync_time", 0L);
	}

	public static boolean isSupported(Context context) {
		return true;
	}

	/**
	 * Reloads today at most once per day. The fresher of the service snapshot and the database
	 * record is chosen, and initSteps either asks the running service for data or publishes the
	 * values itself. It returns whether the service is running after a reload, and true when today
	 * was already loaded.
	 */
	public static boolean initTodaySteps(Context context) {
		long today = DateUtil.todayKey();
		if (isNotRestricted()) {
			Log.e("InitSteps", "load date " + AppSettings.lastLoadDate + ",now date " + today);
		}
		long loadDate = AppSettings.lastLoadDate;
		if (loadDate != today) {
			// A real earlier date means the day has changed while running
			boolean dateChanged = loadDate != 0L && loadDate != -1L;
			// Stamped before loading, so a reentrant call during the load does not start a second
			// reload.
			AppSettings.lastLoadDate = today;
			DailyUsage record = pickLatestRecord(context, today, null);
			boolean running = isCounterServiceRunning(context);
			initSteps(context, record, running);
			if (dateChanged) {
				handleDateChanged(context);
			}
			return running;
		}
		return true;
	}

	public static boolean isNewTodayEditStepClicked(Context context, Boolean sync) {
		return boolPref(context, "key_newtoday_clicked_edit_step", sync, false);
	}

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html, 0);
	}

	public static boolean isNotificationOn(Context context) {
		return getConfigPreferences(context).getBoolean("key_notification", true);
	}

	public static void setUpgradeEvent(Context context, String event) {
		AppLogger.getLogger().debug("UpgradeFeature", "setEvent = " + event);
		if (context != null) {
			getOrSetString(context, "KEY_UPGRADE_EVENT_INFO", event, null);
		}
	}

	/**
	 * The stored values are taken to be in the opposite unit: target 1 converts from 0, and any
	 * other target converts from 1.
	 */
	public static void saveUnitType(Context context,
			SharedPreferences prefs, SharedPreferences.Editor editor,
			int unitType, boolean isHeight, boolean notify) {
		int startUnitType = unitType == 1 ? 0 : 1;
		saveUnitConversion(context, prefs, editor, startUnitType, unitType,
				isHeight, notify);
	}

	/**
	 * startUnitType is the unit of the stored values and unitType the target. isHeight chooses
	 * height and stride over weight. Height is clamped to 25–250 cm, stride to 10–100 cm (or
	 * rounded inch equivalents), and weight to 15–300.9 kg (or pound equivalents). All writes go
	 * into the caller's editor, which the caller applies.
	 */
	public static void saveUnitConversion(Context context,
			SharedPreferences prefs, SharedPreferences.Editor editor,
			int startUnitType, int unitType, boolean isHeight, boolean notify) {
		float height = 0;
		float weight = 0;
		float stepStride = 0;
		if (unitType == 1) {
			if (startUnitType == 0) {
				if (!isHeight) {
					float kgWeight = prefs.getFloat("key_weight", 70f);
					weight = Math.min(Math.max(StepMetrics.kilogramsToPoundsFloat(kgWeight),
							StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(15f))),
							StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(300.9f)));
				} else {
					float centimetersHeightDefault = 170;
					float centimetersStepStrideDefault = 68;
                    float centimetersHeight = prefs.getFloat("key_height", centimetersHeightDefault);
                    float centimetersStepStride = prefs.getFloat("key_step_stride", centimetersStepStrideDefault);
					// The true flag converts centimetres to inches before clamping; for example, a
					// stored 170 cm becomes its rounded inch value.
					height = clampUnitValue(centimetersHeight, 0, true, 25, 250);
					stepStride = clampUnitValue(centimetersStepStride, 0, true, 10, 100);
				}
			} else {
				if (!isHeight) {
					float weightDefault = StepMetrics.kilogramsToPoundsFloat(70);
					float lbsWeight = prefs.getFloat("key_weight", weightDefault);
					weight = Math.min(Math.max(
							lbsWeight, StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(15f))),
							StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(300.9f)));
				} else {
					int inchesHeightDefault =Math.round(StepMetrics.centimetersToInches(170));
					int inchesStepStrideDefault = Math.round(StepMetrics.centimetersToInches(68));
					float inchesHeight = prefs.getFloat("key_height", inchesHeightDefault);
					float inchesStepStride = prefs.getFloat("key_step_stride", inchesStepStrideDefault);
					height = clampUnitValue(inchesHeight, 1, false, 25, 250);
					stepStride = clampUnitValue(inchesStepStride, 1, false, 10, 100);
				}
			}
		} else if (startUnitType == 1) {
			if (!isHeight) {
				float weightDefault = StepMetrics.kilogramsToPoundsFloat(70);
				float lbfWeight = prefs.getFloat("key_weight", weightDefault);
				float kgWeight = StepMetrics.poundsToKilogramsRaw(lbfWeight);
				weight = Math.min(Math.max(
						kgWeight, 15f), 300.9f);
			} else {
				int inchesHeightDefault =Math.round(StepMetrics.centimetersToInches(170));
				int inchesStepStrideDefault = Math.round(StepMetrics.centimetersToInches(68));
				float inchesHeight = prefs.getFloat("key_height", inchesHeightDefault);
				float inchesStepStride = prefs.getFloat("key_step_stride", inchesStepStrideDefault);
				height = clampUnitValue(inchesHeight, 1, true, 25, 250);
				stepStride = clampUnitValue(inchesStepStride, 1, true, 10, 100);
			}
		} else {
			if (!isHeight) {
				float centimetersWeight = prefs.getFloat("key_weight", 70);
				weight = Math.min(Math.max(
						centimetersWeight, 15f), 300.9f);
			} else {
				float centimetersHeightDefault = 170;
				float centimetersStepStrideDefault = 68;
				float centimetersHeight = prefs.getFloat("key_height", centimetersHeightDefault);
				float centimetersStepStride = prefs.getFloat("key_step_stride", centimetersStepStrideDefault);
				height = clampUnitValue(centimetersHeight, 0, false, 25, 250);
				stepStride = clampUnitValue(centimetersStepStride, 0, false, 10, 100);
			}
		}
		// Height and weight are written only when a value was stored before, so an unset profile
		// keeps showing defaults. Stride and the unit type are written every time.
		if (isHeight) {
			if (prefs.getFloat("key_height", -1f) != -1f)
				editor.putFloat("key_height", height);
			editor.putFloat("key_step_stride", stepStride);
		} else {
			if (prefs.getFloat("key_weight", -1f) != -1f)
				editor.putFloat("key_weight", weight);
		}
		editor.putInt("key_unit_type", unitType);
		if (notify)
			context.sendBroadcast(new Intent(
					"pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
	}

	/** Counts the set bits of the value. */
	public static int bitCount(int value) {
		int count = 0;
		// Each pass clears the lowest set bit: 0b1011 becomes 0b1010, then 0b1000, then 0, in
		// three passes. The loop needs value > 0, so a negative input, whose sign bit is set,
		// returns 0.
		while (value > 0) {
			value &= value - 1;
			count++;
		}
		return count;
	}

	/**
	 * A non-null lastShownTime is stored first and then compared with now. The interval is 5
	 * minutes unless a positive debug minute count is set. The absolute difference also lets the
	 * animation play after the clock is set back.
	 */
	public static boolean shouldShowSplashAnim(Context context, Long lastShownTime) {
		if (isDebugMode() && DebugSwitches.INSTANCE.getBoolean(context, "key_sw_splash_always_anim", false)) {
			return true;
		}
		long lastShown = getOrSetLong(context, "splash_anim_inv", lastShownTime, 0L);
		long currentTimeMillis = System.currentTimeMillis();
		int minutes;
		int interval;
		if (DebugConfig.enabled && (minutes = getOrSetInt(context, "splashAnimInterval", null, 0)) > 0) {
			interval = minutes * 60000;
		} else {
			interval = 300000;
		}
		return Math.abs(currentTimeMillis - lastShown) > interval;
	}

	/**
	 * Splits the time left of the given duration into the parts of TIME_UNIT_MILLIS.
	 */
	public static boolean splitRemainingTime(long startTime, long duration, int[] parts) {
		// This is a greedy split: each part is the remaining time divided by its unit, and the
		// remainder carries on to the next unit. Units must therefore run from largest to
		// smallest. It returns false when parts is null or shorter than TIME_UNIT_MILLIS, or when the
		// duration has already run out; in those cases parts is left untouched.
		long remaining = duration - (System.currentTimeMillis() - startTime);
		int i = 0;
		if (parts != null && parts.length >= TIME_UNIT_MILLIS.length && remaining >= 0L) {
			Arrays.fill(parts, 0);
			while (true) {
				int[] units = TIME_UNIT_MILLIS;
				if (i >= units.length) {
					return true;
				}
				// Example: 90,061,001 ms left fills parts with 1 day, 1 hour, 1 minute, 1 second
				// and 1 ms. When the guard fails, i stays 0 and the method returns false.
				remaining -= (long) ((parts[i] = (int) (remaining / units[i])) * units[i]);
				i++;
			}
		}
		return i != 0;
	}

	public static int getIntroGuideStep(Context context) {
		return getConfigPreferences(context).getInt("key_intro_guide_steps_1", 0);
	}

	/**
	 * Totals for the current week up to yesterday, cached per day in config. Steps are summed from
	 * getTotalCount and calories from getTotalScoreB. The cache is recomputed when its date is not
	 * today or a cached value is negative. Type 0 returns the Integer steps and any other type the
	 * Double calories.
	 */
	public static Number getLastDaysInWeekStat(Context context, int type) {
		long today = DateUtil.todayKey();
		SharedPreferences preferences = getConfigPreferences(context);
		long recordDate = preferences.getLong("key_last_days_in_week_record_date", 0L);
		int steps = preferences.getInt("key_last_days_in_week_step", -1);
		double calories = preferences.getFloat("key_last_days_in_week_calories", -1.0F);
		double calorieSum = 0.0;
		if (recordDate != today || steps < 0 || calories < 0.0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// DateUtil.weekStartOffset moves the calendar to the start of the current week;
			// records from that day to yesterday (today - 1) are summed.
			calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));
			DailyUsage[] records = StepRecordDao.getRecordsBetween(context, DateUtil.keyFromCalendar(calendar), today - 1L);
			int index = 0;
			if (records != null) {
				int length = records.length;
				steps = 0;
				for (; index < length; index++) {
					DailyUsage record = records[index];
					if (record != null) {
						int daySteps = record.getTotalCount();
						double dayCalories = record.getTotalScoreB();
						LogUtil.d("StepUtils", "day " + record.day + ": step " + daySteps + ", calorie " + dayCalories);
						steps += daySteps;
						calorieSum += dayCalories;
					}
				}
				calories = calorieSum;
			} else {
				steps = 0;
				calories = 0.0;
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("key_last_days_in_week_record_date", today);
			editor.putInt("key_last_days_in_week_step", steps);
			editor.putFloat("key_last_days_in_week_calories", (float) calories);
			editor.apply();
		}
		if (type == 0) {
			return steps;
		}
		return calories;
	}

	/**
	 * Compares today's key with key_last_start_date; with saveDate true, the first call of a new
	 * day stores today so later calls that day return false.
	 */
	public static boolean isNewDayStart(Context context, boolean saveDate) {
		SharedPreferences preferences = getConfigPreferences(context);
		long lastStartDate = preferences.getLong("key_last_start_date", 0L);
		long today = DateUtil.todayKey();
		boolean isNewDay;
		if (today != lastStartDate) {
			isNewDay = true;
		} else {
			isNewDay = false;
		}
		if (isNewDay && saveDate) {
			preferences.edit().putLong("key_last_start_date", today).apply();
		}
		return isNewDay;
	}

	public static void setIntroGuideStep(Context context, int step) {
		getConfigPreferences(context).edit().putInt("key_intro_guide_steps_1", step).apply();
	}

	public static void sendRefreshCounterNotify(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_COUNTER_NOTIFY");
		intent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the stored upgrade event, whose fields are separated by "_". When its fourth field is
	 * 164, the success event is logged once and the stored event is cleared. An event with fewer
	 * than three fields is cleared without logging.
	 */
	public static void trackUpgradeSuccess(Context context) {
		if (context != null) {
			String event = getOrSetString(context, "KEY_UPGRADE_EVENT_INFO", null, null);
			AppLogger.getLogger().debug("UpgradeFeature", "GAUtils = " + event);
			if (!TextUtils.isEmpty(event)) {
				String[] parts = event.split("_");
				if (parts.length < 3) {
					setUpgradeEvent(context, "");
					return;
				}
				int versionCode;
				try {
					versionCode = Integer.parseInt(parts[3]);
				} catch (Exception e) {
					e.printStackTrace();
					versionCode = 0;
				}
				if (versionCode == 164) {
					Analytics analytics = Analytics.INSTANCE;
					analytics.trackWithLabel(context, "track_update", "update_suc", event);
					analytics.track(context, "track_update", "update_suc_num");
					setUpgradeEvent(context, "");
				}
			}
		}
	}

	@SuppressLint("LongLogTag")
	public static void printDebugInfo(Context context) {}

	public static boolean isLanguageChanged(Context context) {
		return getConfigPreferences(context).getBoolean("key_language_changed", false);
	}

	public static Spanned underline(String text) {
		SpannableString string = new SpannableString(text);
		string.setSpan(new UnderlineSpan(), 0, text.length(), 33);
		return string;
	}

	/**
	 * A missing timestamp (-1) or one that is 0 or less counts as never edited.
	 */
	public static boolean isHeightNotEdited(Context context) {
		return getConfigPreferences(context).getLong("key_height_HSpEdit_TS", -1L) <= 0L;
	}

	public static void setLanguageChanged(Context context, boolean changed) {
		getConfigPreferences(context).edit().putBoolean("key_language_changed", changed).apply();
	}

	/**
	 * Stores 1 for zh, in, id, tr, de, it, ru, es and for Portuguese in Portugal. It stores 0 for
	 * other Portuguese and for Korean, and 6 for Arabic. Every other language leaves the setting
	 * unchanged.
	 */
	private static void setFirstDayOfWeekByLanguage(Context context, String language, String country) {
		String lang = language.toLowerCase();
		String countryCode = country.toLowerCase();
		if (!lang.equals("zh") && !lang.equals("in") && !lang.equals("id") && !lang.equals("tr") && !lang.equals("de")
				&& !lang.equals("it") && !lang.equals("ru") && !lang.equals("es")) {
			if (lang.equals("pt")) {
				if (countryCode.equals("pt")) {
					setFirstDayOfWeek(context, 1);
					return;
				}
				setFirstDayOfWeek(context, 0);
				return;
			}
			if (lang.equals("ko")) {
				setFirstDayOfWeek(context, 0);
				return;
			}
			if (lang.equals("ar")) {
				setFirstDayOfWeek(context, 6);
			}
			return;
		}
		setFirstDayOfWeek(context, 1);
	}

	/**
	 * With these keys gone, getUnitType2 falls back to the locale and the height and weight
	 * getters fall back to their defaults.
	 */
	public static void clearUnitHeightWeight(Context context) {
		SharedPreferences.Editor editor = getConfigPreferences(context).edit();
		editor.remove("key_unit_type")
		.remove("key_height")
		.remove("key_weight");
		editor.apply();
	}

	public static void sendUpdateSettingBroadcast(Context context) {
		if (context != null)
			if (LevelIconSet.announceIfChanged(context)) {
				LocalBroadcaster
						.getInstance(context)
						.send(new Intent(
								"pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_ACHI"));
			}
	}

	/**
	 * An active plan counts as ads removed whatever the stored flag says.
	 */
	public static boolean hasRemovedAds(Context context) {
		if (PlanStateTracker.getInstance(context).isActive()) return true;
		return getConfigPreferences(context).getBoolean("remove_ads", false);
	}

	/**
	 * A missing height defaults to 170 cm, or its inch equivalent for unit 1, and the result is
	 * rounded to a whole number.
	 */
	public static float getHeightRounded(Context paramContext) {
		float height = AppSettings.getConfigPreferences(paramContext)
				.getFloat("key_height", -1.0F);
		if (height < 0.0F) {
			height = getUnit(paramContext) == 0 ? 170.0f : StepMetrics.centimetersToInches(170.0F);
		}
		return Math.round(height);
	}

	public static float roundScaled(Context mcontext, float input) {
		float result;
		AppSettings.getWeekStartDay(mcontext);
		// Example: 170 gives Math.round(68.0) = 68, and 67 gives 26.8, which rounds to 27.
		result = Math.round(input * 0.400f);
		return result;
	}

	/**
	 * 是否显示每日活动
	 */
	public static boolean canShowDailyPage(Context context) {
		// All four must hold: the feature flag, a finished download, a language outside
		// SPECIAL_LANGUAGES, and a stored pay status other than the unset -1.
		boolean abDailyWorkout = FeatureFlags.isAlwaysAllowed(context);
		boolean dailyDownloadSuccess = isDailyDownloadSuccess(context, null);
		boolean isMaskLang = isLocaleRestricted(context);
		int savePayStatus = syncInt(context, "key_daily_save_pay_status", null, -1);

		Log.i("StepUtils", "canShowDailyPage: abDailyWorkout:" + abDailyWorkout + " -dailyDownloadSuccess " + dailyDownloadSuccess
				+ " -isMaskLang " + isMaskLang
				+ " -save_pay_status " + savePayStatus);

		AppLogger.getLogger().info(context, "canShowDailyPage: abDailyWorkout:" + abDailyWorkout + " -dailyDownloadSuccess " + dailyDownloadSuccess
						+ " -isMaskLang " + isMaskLang
						+ " -save_pay_status " + savePayStatus
		);
        return abDailyWorkout && dailyDownloadSuccess && !isMaskLang && savePayStatus != -1;

	}

	public static boolean isDailyDownloadSuccess(Context context, Boolean sync) {
		return boolPref(context, "key_daily_download_status", sync, false);
	}

	/**
	 * 显示邀请页面
	 */
	public static boolean canShowInvitedDialog(Context context) {
		// Beyond the daily page and an available ad id, the user must have used the app 7 days and
		// never checked the daily page. The download must have been recorded before today, in the
		// nonsense_cache file, and the dialog must not have been shown yet.
		long downloadSuccessDate = getOrSetLong(context, "key_download_success_date", null, 0L);
		long curDate = DateUtil.todayKey();
		return canShowDailyPage(context)
				&& AdIdUtils.isAvailable(context)
				&& isReached7Days(context)
				&& !boolPref(context, "key_has_check_daily", null, false)
				&& (0L != downloadSuccessDate)
                && curDate > (downloadSuccessDate)
				&& (getOrSetInt(context, "key_daily_showed_invited_dialog", null, 0) == 0);

	}

    // ---- from AppSettings.5.java ----
    private static WeakReference<PrefsWrapper> preferencesRef;;
    private static Integer cachedFirstInt = null;
    private static Integer cachedSecondInt = null;
    private static Long cachedLong = null;
    public static boolean flagT;
    public static boolean flagH;
    public static boolean flagV;

    /**
     * Returns the stored flag when value is null, otherwise stores value and returns it
     */
    public static boolean boolPref(Context context, String key, Boolean value, boolean defaultValue) {
        SharedPreferences preferences = getConfigPreferences(context);
        boolean current = preferences.getBoolean(key, defaultValue);
        if (value == null) {
            return current;
        }
        // Writes only when the value differs from the stored one and returns the new value either
        // way.
        if (value.booleanValue() != current) {
            preferences.edit().putBoolean(key, value).apply();
        }
        return value;
    }

    /**
     * Sets flagT and then works on a background thread. It sends message 1, logs record counts and
     * the Base64 forms of the Drive and Firebase names, then refreshes the sign-in session with
     * the same handler.
     */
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
            String firebaseName = user != null ? user.getDisplayName() : "";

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

    /**
     * Empty or null input gives "". Base64.DEFAULT adds a trailing newline, which ends up in the
     * debug log line.
     */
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

    /**
     * Unset (-1) falls back to the system locale's country through getUnitTypeByCountry, and the
     * result is not stored.
     */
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
            // The limit is checked after counting, so five qualifying days return 3 and an empty
            // list returns 0.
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
        // Returns whether any write was put into the caller's editor; the caller applies it. A
        // best day falling in the first week of use clears the stored best date.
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
        // The week end of the first record. With stored day 0 and a record on a Wednesday
        // (DAY_OF_WEEK 4), the offset is 0 + 7 - 4 = 3, giving the Saturday. An offset of 7 folds
        // to 0.
        int offset = firstDayOfWeek + 7 - cal.get(Calendar.DAY_OF_WEEK);
        if (offset >= 7) {
            offset -= 7;
        }
        cal.add(Calendar.DATE, offset);
        long weekEnd = DateUtil.keyFromCalendar(cal);
        long bestDay = Long.MAX_VALUE;
        int bestCount = 6000;
        DailyUsage best = null;
        // Records reaching the running maximum, which starts at 6000, raise it. Such a record
        // becomes best when its day is earlier than the last chosen best day and after the first
        // week. One that falls inside the first week clears best instead.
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
        // The stored maximum ends as the highest count seen, never below 6000.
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

    /**
     * Key is per user: the user key, or the user prefix plus a non-empty suffix. The setter below
     * builds its key the same way.
     */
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

    /**
     * Increments the stored count and returns the new value; the count is reset to 0 by
     * reportDailyKills on a day change.
     */
    public static long incrementIdleWakeCount(Context context, SharedPreferences sp) {
        long count = sp.getLong("key_idle_try_wake_count", 0L);
        sp.edit().putLong("key_idle_try_wake_count", 1 + count).apply();
        return count + 1;
    }

    /**
     * Index 0 holds the calorie goals title and index 1 the step goals title, both in lower case.
     */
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
        // Stored in the nonsense_cache file.
        int status = getOrSetInt(context, "key_daily_page_created", null, 0);
        if (status == 0) {
            getOrSetInt(context, "key_daily_page_created", 1, 0);
        }
        return status == 1;
    }

    /**
     * A true result is cached in flagV for the process, and a false one is checked again on the
     * next call. If the check throws, the user is treated as unlocked.
     */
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

    /**
     * Flags.settingsOpened is set before the screen opens. Before API 26 the app details screen
     * opens; otherwise the app's notification settings open. Start failures are only printed.
     */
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

    /**
     * Starts the notification service with the numbers to show. A null keepStatus leaves out the
     * quit extra; otherwise the extra is its negation. The throttle time is stored first, so even
     * a failed start counts for updateStepData's gap.
     */
    public static void updateNotification(Context context, int stepCount, double calorieCount,
                                          Boolean keepStatus) {
        AppSettings.lastNotifyTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("bundle_key_steps", stepCount);
        intent.putExtra("bundle_key_calorie", calorieCount);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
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

    /**
     * Year 1900 or later, month 1–12, day within the month, with February 29 allowed only in leap
     * years; for example, 1900-02-29 fails.
     */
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

    /**
     * Day 1 maps to bit 0 and day 7 to bit 6; the modulo wraps 8 to bit 0 and 0 to bit 6. This
     * matches bitmaskToDays, where bit i names dayNames[i].
     */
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

    /**
     * 0 gives "" and a negative time gives the "now" text. Otherwise a prefix string, the date and
     * the time of day are joined, with a year included when the time falls in another year.
     */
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

    /**
     * The dates list must be sorted ascending for the binary search. Today is handled at once by
     * resetTodayData and removed from the caller's list. On a worker, each remaining day's record
     * gets its hours rebuilt and its latest time set, then the week cache is reset and a local
     * broadcast sent.
     */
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

    /**
     * For German, every dot is replaced, grouping dots included; for example, "1.5" becomes "1,5".
     * A null string is returned as is.
     */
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
        // A negative stored total is treated as 0 before counting. The write goes into the
        // caller's editor, so nothing persists unless the caller applies it; checkGoalInternal
        // skips that in test mode.
        if (saved >= 0) {
            total = saved;
        }
        total++;
        editor.putInt("key_con_goal_counter_total", total);
        // Only the 3rd, 7th and 15th goal day are logged, with the total as label.
        if (total != 3 && total != 7 && total != 15) {
            return;
        }
        LogUtils.logFull(context, GOAL_ACCEPTED_CATEGORY, GOAL_ACCEPTED_EVENT, String.valueOf(total), null);
    }

    public static long getWeightEditTime(Context context) {
        return getConfigPreferences(context).getLong("key_weight_HSpEdit_TS", 0L);
    }

    private static String versionDateKey(int version) {
        return "verDate_" + version;
    }

    /**
     * Reverse of toLocalDecimal: the locale separator is turned back into a dot so the text can be
     * parsed.
     */
    public static String toDecimalPoint(Context context, String str) {
        if (str == null) return str;
        char sep = NumberFormatter.getDecimalSeparator(context);
        return sep != '.' ? str.replace(sep, '.') : str;
    }

    /**
     * Builds the "dayKey,type,…" record that parseStepData reads, with today's key, and puts the
     * summed factors in outCalorieDelta[0]. An empty list yields just the day key, and
     * parseStepData reads that as day 0 because it needs at least two fields.
     */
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

    /**
     * A null context falls back to the application context; with no context or no saved locale,
     * the result is "".
     */
    private static String getLanguageCode(Context context) {
        if (context == null) {
            context = MyApp.contextRef.get();
        }
        if (context == null) {
            return "";
        }
        Locale locale = LocaleUtils.getSavedLocale(context);
        if (locale == null) {
            return "";
        }
        return LocaleUtils.normalizeLanguage(locale.getLanguage());
    }

    /**
     * Returns a per-type amount from CalorieFactor: metricValue when the cup unit is 0,
     * imperialValue otherwise. A null unit reads the stored cup unit.
     */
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

    /**
     * Reads the counter service's day snapshot from the multi-process service file. The Base64
     * form is tried first and the JSON array second. A zero date, two empty fields, a failed
     * decode with no JSON, or malformed JSON all give null. Raw field values are appended to
     * debugLog when it is given.
     */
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

    /**
     * Reconciles the service snapshot (A) with today's database record (B). A snapshot from
     * another day is written to the database unless that day's stored record has as many steps or
     * a later time, and then B is returned. For today, B wins on steps or time, and otherwise A is
     * merged with B and returned.
     */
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

    /**
     * Accepting adds 1000 to the goal, capped at getMaxGoal, and resets the counters; for example,
     * 6000 becomes 7000 and 40000 stays 40000 with the default cap. Declining adds to the not-now
     * count and records the current streak, so getNotNowGoalCount can wait for two more days.
     */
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
        // Skips the write when the new file already holds the same value.
        if (newPrefs.contains(key) && value == newPrefs.getBoolean(key, defaultValue)) {
            return;
        }
        newPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns the volume of cup size volumeUnit: 250 + 250 × index capped at 5000 when the cup
     * unit is 0, else 16 + 8 × index capped at 160. For example, index 2 gives 750 or 32.
     * reportWaterIntake treats the non-zero unit's values as fluid ounces.
     */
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

    /**
     * With invert set, the value is converted to the other unit first. It is then rounded and
     * clamped: min and max are centimetres and are used directly for unit 0, while unit 1 uses
     * their rounded inch equivalents. For example, 260 in unit 0 gives 250.
     */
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

    /**
     * imperial false checks against the rounded inch equivalents of 25 and 250 cm; true checks
     * against 25 and 250 directly.
     */
    public static boolean isValidWeight(double weight, boolean imperial) {
        if (!imperial) {
            return weight <= Math.round(StepMetrics.centimetersToInches(250.0f))
                    && weight >= Math.round(StepMetrics.centimetersToInches(25.0f));
        } else {
            return weight <= 250.0 && weight >= 25.0;
        }
    }

    /**
     * imperial false checks against the one-decimal pound equivalents of 15 and 300.9 kg; true
     * checks against 15 and 300.9 directly.
     */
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

    /**
     * Stores the week end's day key shifted left by 7, with one bit per day below it (bit 0 for
     * Sunday). When the stored week has passed, a new week ending on Saturday starts and the old
     * week's day count is logged. Counts 1–4 are logged as themselves and 5 or more as "4+".
     */
    public static void recordWeekUsage(Context context, String badgeType, boolean usedToday) {
        SharedPreferences sp = getConfigPreferences(context);
        String key = "key_week_usage_" + badgeType;
        long combined = sp.getLong(key, 0L);

        Calendar cal = Calendar.getInstance();
        long todayKey = DateUtil.keyFromCalendar(cal);
        // Example: a stored value with Sunday and Tuesday set has dayBits 0b101. If today's key is
        // past the stored week end, bitCount gives 2, which is logged before the new week starts.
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

            int oldFreq = bitCount(dayBits);
            if (combined > 0 && oldFreq > 0) {
                String freqLabel = oldFreq < 5 ? String.valueOf(oldFreq) : "4+";
                LogUtils.logFull(context, "健康统计", badgeType + "周使用频率", freqLabel, null);
            }
        } else {
            // Within the same week, today's bit is OR-ed in, and the value is written only when
            // the bit was new.
            long merged = todayBit | combined;
            if (combined != merged) {
                sp.edit().putLong(key, merged).apply();
            }
        }
    }

    /**
     * Any record date before today clears the week cache so it is recomputed; rebuildHistory
     * passes -1 to force this.
     */
    public static void resetIfStale(Context context, long recordDate) {
        long todayKey = DateUtil.todayKey();
        if (recordDate < todayKey) {
            resetWeekRecordDate(context);
        }
    }

    /**
     * Runs rebuildHistory over 1095 days.
     */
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

    // ---- from AppSettings.6.java ----
    public static boolean hasPendingSync;

    // Set to stop a running history rebuild.
    public static boolean cancelRebuild;

    /**
     * Stores the used marker in the nonsense_cache file and clears the in-process first-show flag.
     */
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

    /**
     * The remote config holds a JSON array of model names compared without case. An empty config,
     * or one that fails to parse, allows the device.
     */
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

    /**
     * Goals above 40000 are reported once per uv key, with the goal in the event name.
     */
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

    /**
     * On a new thread, deletes every step record and builds one record per day for the given
     * number of days, counting back from today's midnight. It then stores the best and oldest days
     * and reloads today. days must be at least 1, because the best record is read after the loop.
     * cancelRebuild is checked before starting, between days and after the loop.
     */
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
                // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the
                // loop starts at today's midnight.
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

                DaoUtil.INSTANCE.generateTestData(ctx);
                System.out.println(StringDecoder.decode("", "") + maxDailyUsage.day);
                SharedPreferences config = getConfigPreferences(context);
                SharedPreferences.Editor edit = config.edit();

                edit.putLong(StringDecoder.decode("", ""), maxDailyUsage.day);
                // The oldest day is written only when it is earlier than the stored one, or when
                // none is stored (Long.MAX_VALUE).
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

    /**
     * minutesOfDay is packed as hhmm: 2130 gives hour 21 and minute 30.
     */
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
        achievementIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startService(achievementIntent);
        } catch (Exception exception) {
            LogUtils.logException(context, "showAlarm", exception, false);
        }
    }

    public static long getLongPref(Context context, String key) {
        return getLongSafe(context, key, -1L);
    }

    /**
     * The value 127, with all seven day bits set, is shown as a single fixed string; any other
     * value lists the day names.
     */
    public static String getDaysText(Context context, String key, String[] dayNames) {
        long daysValue = getLongSafe(context, key, 127L);
        return daysValue == 127L ? context.getString(2131886506) : bitmaskToDays(daysValue, dayNames);
    }

    public static String getReminderDaysText(Context context, String[] dayNames) {
        return getDaysText(context, "key_reminder_day", dayNames);
    }

    /**
     * dayNames needs 7 entries; for example, 0b0000101 gives dayNames[0] + ", " + dayNames[2], and
     * 0 gives "".
     */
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

    /**
     * Stride is stored as given. On a unit change, the weight is converted from the other unit;
     * when only the stride changed, the weight is re-clamped in the same unit. The config
     * broadcast goes out only when the stride is set manually, since only then does the stored
     * stride reach the counter.
     */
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

    /**
     * Read-or-write accessor on the config file. It matches getOrSetInt but on a different file,
     * so the same key name in each is a separate value.
     */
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

    /**
     * A context that is the CounterService with its config not yet loaded also asks for a
     * reconfigure. Send failures are logged, and a failure of the logging is printed.
     */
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
        broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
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
                LogUtils.logException(context, "notifyAllSteps", exception, false);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        }
    }

    public static void sendConfigBroadcast(Context context) {
        sendConfigBroadcastWithTs(context, -1L);
    }

    /**
     * The weight timestamp extra is attached only for values of 0 or more; sendConfigBroadcast
     * passes -1 to leave it out.
     */
    public static void sendConfigBroadcastWithTs(Context context, long weightTs) {
        Intent configIntent = new Intent("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG");
        configIntent.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        putSensorConfig(context, configIntent);
        if (weightTs >= 0L) {
            configIntent.putExtra("bundle_key_weight_ts", weightTs);
        }
        context.sendBroadcast(configIntent);
    }

    /**
     * Values outside 1–5 are stored as 2, the same default getSensitivity returns for an
     * out-of-range stored value.
     */
    public static void setSensitivity(Context context, int sensitivity) {
        if (sensitivity > 5 || sensitivity < 1) {
            sensitivity = 2;
        }
        getConfigPreferences(context).edit().putInt("key_sensitivity_new", sensitivity).apply();
        sendConfigBroadcast(context);
        AppLogger.getInstance().log(context, "Config", "setSensitivity " + sensitivity);
    }

    /**
     * The comparison uses hasRemovedAds, which includes an active plan, so the premium broadcast
     * follows that combined state and not the raw flag.
     */
    public static void setRemoveAds(Context context, boolean removeAds) {
        boolean changed = hasRemovedAds(context) != removeAds;
        getConfigPreferences(context).edit().putBoolean("remove_ads", removeAds).apply();
        if (changed) {
            LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
        }
    }

    /**
     * The start hhmm sits above bit 16 and the end in the low 16 bits; for example, (800 << 16) |
     * 1730 decodes to 800 and 1730. Values above 2359 become 900 or 2100. A result array with two
     * or more slots is reused; otherwise a new one is returned.
     */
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

    /**
     * Keeps the UTC day key × 1000 plus a count of 0–999 in one long. On the same day, a wake try
     * adds one, up to 999. On a new day, the previous day's kill count is logged, and with a wake
     * try so is the idle wake count, which is then reset. Device breakdowns follow when kills were
     * counted. The count then restarts at 0, or at 1 with a wake try.
     */
    public static String reportDailyKills(Context context, SharedPreferences prefs, boolean wakeTryStarted) {
        String wakeLog = "";
        long killKey = prefs.getLong("key_today_kill_count_utc", 0L);
        // Example: a stored value of D × 1000 + 4 splits into day D and count 4.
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
                    LogUtils.logFull(context, "daily_kill", String.valueOf(killDay), "", killCount);
                    LogUtils.logFull(context, "daily_wake", String.valueOf(killDay), "", killKey);
                    wakeLog = "" + killDay + ", " + killCount + "," + killKey;
                }
                if (killCount > 0) {
                    String deviceInfo = '\"' + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
                    LogUtils.logWithSuffix(context, "device_kill", deviceInfo, "");

                    LogUtils.logTag(context, "");
                    StringBuilder sb = new StringBuilder();
                    sb.append(Build.BRAND);
                    sb.append(" ,android ");
                    sb.append(Build.VERSION.RELEASE);
                    String brandAndAndroidVersion = sb.toString();

                    if (killCount < 10) {
                        LogUtils.logWithSuffix(context, "\u5355\u7528\u6237\u88ab\u6740\u6570", "" + killCount + "", "");
                        LogUtils.logWithSuffix(context, "\u54c1\u724c + \u7cfb\u7edf\u7684\u88ab\u6740\u6570", "" + killCount + "", brandAndAndroidVersion);
                        LogUtils.logWithSuffix(context, "", "" + killCount + "", deviceInfo);
                    } else {
                        LogUtils.logWithSuffix(context, "\u5355\u7528\u6237\u88ab\u6740\u6570", "" + killCount + "\u6b21\u4ee5\u4e0a\u7684\u7528\u6237\u6570", "");
                        LogUtils.logWithSuffix(context, "\u54c1\u724c + \u7cfb\u7edf\u7684\u88ab\u6740\u6570", "" + killCount + "", brandAndAndroidVersion);
                        LogUtils.logWithSuffix(context, "", "" + killCount + "\u6b21\u4ee5\u4e0a\u7684\u8bbe\u5907\u6570", deviceInfo);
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

    /**
     * Returns the plain year difference between now and the stored yyyymmdd birthday, so a
     * birthday later this year still counts. An unset, invalid or future birthday, or a difference
     * of 0, gives 25. Ages above 122 return 122.
     */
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

    /**
     * Applies only when the goal was reached today and today's steps are below the new target.
     * Today becomes the re-goal date, and the per-source re-goal dates are cleared so
     * checkGoalInternal can report each source again. resetTodayData passes Integer.MAX_VALUE, so
     * any goal reached today qualifies.
     */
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

    /**
     * Marker 0 means nothing pending. Marker 1 or 2 means an interrupted deletion, so both removal
     * steps run again; the second one leaves marker 3 for the next call. Marker 3 means the files
     * are cleared, so leftover step records are deleted and the marker goes back to 0.
     */
    public static void handleDataDeletion(Context context) {
        SharedPreferences defaults = getDefaultPrefs(context);
        int tag = defaults.getInt("key_delete_local_dataing", 0);
        if (tag == 0) {
            if (isTrackingEnabled()) {
                AppLogger.getInstance().debug("RemoveData", "");
                printDebugInfo(context);
            }
            return;
        }
        if (tag == 1 || tag == 2) {
            boolean deleteAll = tag == 1;
            AppLogger.getInstance().debug("RemoveData", "\u672a\u5220\u9664\u6210\u529f \u9700\u8981\u518d\u6b21\u5220\u9664 = " + deleteAll);
            removeLocalData(context);
            removeLocalData(context, deleteAll);
            return;
        }
        if (isTrackingEnabled()) {
            printDebugInfo(context);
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

    /**
     * Set once; a stored key, even a false one, is left untouched.
     */
    public static void markReached7Days(Context context) {
        SharedPreferences configPrefs = getConfigPreferences(context);
        if (configPrefs.contains("key_reached_7_days")) {
            return;
        }
        configPrefs.edit().putBoolean("key_reached_7_days", true).apply();
    }

    /**
     * Rounds the stored weight to one decimal in the stored unit, which is pounds when the unit
     * type is not 0.
     */
    public static float getWeightKg(Context context) {
        return StepMetrics.roundToOneDecimal(getStoredWeight(context));
    }

    /**
     * A missing weight defaults to 70 kg, or its pound equivalent when the unit type is not 0.
     */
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

    /**
     * Returns -1 on a read failure, not defValue.
     */
    public static long getLongSafe(Context context, String key, long defValue) {
        SharedPreferences sp = getConfigPreferences(context);
        try {
            return sp.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Any step duration that differs from 1.0 by 0.001 or more shows the second label.
     */
    public static String getStepStrideLabel(Context context, float strideAttr) {
        String defaultLabel = context.getString(2131887399);
        if (Math.abs(strideAttr - 1.0f) >= 0.001f) {
            return context.getString(2131886778);
        }
        return defaultLabel;
    }

    /**
     * The result is at least 40000. On the first read with no stored maximum, a goal above 40000
     * is stored as the maximum; for example, 50000 is stored and returned, while a goal of 10000
     * gives 40000 and stores nothing.
     */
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

    // ---- from StepUtils.java ----

    private static WeakReference<SharedPreferences> cachedPrefs;
    private static WeakReference<PrefsWrapper> cachedConfigListenerRef;
    public static boolean flagS;
    public static boolean flagI;
    private static Boolean cachedBoolU = null;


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
     * Returns the goal when steps reach it and this source suffix has not reported today, or when
     * a re-goal is allowed for it; otherwise it returns -1. The consecutive counter resets after a
     * gap of more than one day, grows on consecutive days, and restarts at 1 after a gap. With
     * isTest true nothing is applied.
     */
    public static int checkGoalInternal(Context con, int st, String type, boolean isTest) {
        SharedPreferences preferences = getConfigPreferences(con);
        boolean needApply = false;

        int goal = preferences.getInt("key_goal", 6000);
        long key_goal_date = preferences.getLong("key_goal_date", -1);
        long key_can_re_goal_date = preferences.getLong("key_can_re_goal_date", -1);
        long today = DateUtil.todayKey();
        int con_goal_counter = preferences.getInt("key_con_goal_counter", 0);
        if (con_goal_counter < 0) {
            con_goal_counter = 0;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The streak is cleared when no goal day is stored or the last one is more than a day ago,
        // even when today's steps are below the goal.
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
            // Example: goal reached first through "_source_ui" stores today for the shared and ui
            // dates. A later "_source_ribbon" call still fires once, because its own date (0)
            // differs from the shared date.
            if (today != key_goal_date || key_goal_date != date_now_type || (today == key_can_re_goal_date && today != last_date_now_type)) {
                needApply = true;
                if (today != key_goal_date) {
                    editor.putLong("key_goal_date", today);
                    int diff = DateUtil.daysBetweenKeys(key_goal_date, today);
                    if (diff == 1) {
                        editor.putInt("key_con_goal_counter", ++con_goal_counter);
                    } else {
                        editor.putInt("key_con_goal_counter", 1);
                    }
                    incrementGoalReachedTotal(con, preferences, editor);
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

        if (!isTest && needApply) {
            editor.apply();
        }
        return goal;
    }

    /**
     * When the context is not already device-protected, the named file is moved into
     * device-protected storage on each call. That lets it be read before the user unlocks; a
     * failed move only logs a warning.
     */
    public static Context getDeviceProtectedContext(Context context, String prefName) {
        if (!context.isDeviceProtectedStorage()) {
            Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
            if (!deviceProtectedContext.moveSharedPreferencesFrom(context, prefName)) {
                Log.w("StepUtils", "Failed to migrate shared preferences.");
            }
            return deviceProtectedContext;
        }
        return context;
    }

    /**
     * A second wrapper over the same config file, built with the false flag and cached separately
     * from getConfigPreferences.
     */
    public static SharedPreferences getConfigPrefs(Context context) {
        SharedPreferences prefs = null;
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

    /**
     * Zeroing both dates makes getLastDaysInWeekStat and the badge check recompute on their next
     * call.
     */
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

    /**
     * Stored genders outside 0–2 read as 0.
     */
    public static int getGender(Context context) {
        int gender = getConfigPreferences(context).getInt("key_gender", 0);
        if (gender >= 0 && gender <= 2) {
            return gender;
        }
        return 0;
    }

    /**
     * A missing stride defaults to 68 cm, or its inch equivalent for unit 1, and is rounded.
     */
    public static float getStepStrideRounded(Context context) {
        float stride = getConfigPreferences(context).getFloat("key_step_stride", -1.0F);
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
     * Tells the counter service to reset today. It allows today's goal to be reported again and
     * clears a near-goal marker that equals today with state 0. When the service is not running,
     * this method writes an empty day record, wipes the service snapshot and zeroes the StepUtils
     * totals. It then sends a zero status.
     */
    public static void resetTodayData(Context context) {
        long lastLoadDate = DateUtil.todayKey();
        Intent intent1 = new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_RESET_DATA");
        intent1.setPackage("pedometer.steptracker.calorieburner.stepcounter");
        intent1.putExtra("bundle_key_date", lastLoadDate);
        context.sendBroadcast(intent1);

        SharedPreferences configPreferences = getConfigPreferences(context);
        SharedPreferences.Editor editor = configPreferences.edit();
        boolean isChange = clearOldEntries(configPreferences, editor, Integer.MAX_VALUE);
        long key_nearly_goal_date = configPreferences.getLong("key_nearly_goal_date", -1);
        // Only the packed value with state 0 equals today's key; a marker whose state bit is set
        // stays.
        if (key_nearly_goal_date == lastLoadDate) {
            editor.putLong("key_nearly_goal_date", -1);
            isChange = true;
        }
        if (isChange) {
            editor.apply();
        }

        if (!isCounterServiceRunning(context)) {
            DailyUsage pedometer = new DailyUsage(context, -1L, lastLoadDate, null);
            pedometer.setLatestTime(System.currentTimeMillis());
            StepRecordDao.upsertRecord(context, pedometer);
            SharedPreferences prefs = getDeviceProtectedContext(context, "service").getSharedPreferences("service", Context.MODE_MULTI_PROCESS);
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

    /**
     * Returns without showing while key_setprofile is true, which is its default. A remote switch
     * selects the newer reminder; otherwise the notification service is asked to show it.
     */
    public static void showReminder(Context context) {
        if (isProfileSet(context)) {
            return;
        }
        if (FeatureFlags.isDailyStepReminderEnabled(context)) {
            ReminderNotification.Companion.showSafely(context);
            return;
        }

        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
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

    /**
     * Zeroes the ribbon dates so checkGoalRibbonsToday returns false again and the ribbon source
     * can report the goal again in checkGoalInternal.
     */
    public static void resetRibbonDates(Context context) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.putLong("key_goal_ribbons_date", 0);
        editor.putLong("key_goal_date_source_ribbon", 0);
        editor.putLong("key_can_re_goal_date_source_ribbon", 0);
        editor.apply();
    }

    /**
     * Tracks the best single day, never below 6000 steps. On the very first call the first date
     * and locale are stored and no record is announced; the first week of use is skipped the same
     * way. From then on, a new maximum, or a tie today for another source, is a new record. The
     * maximum count is raised whenever steps reach it, even when no record is announced.
     */
    public static boolean checkStepNewRecord(Context context, int steps, String type) {
        SharedPreferences prefs = getConfigPreferences(context);
        long today = DateUtil.todayKey();
        SharedPreferences.Editor editor = prefs.edit();
        boolean isNewRecord = false;
        int maxRecord = prefs.getInt("key_max_record", 0);
        long firstDate = prefs.getLong("key_first_date", -1L);
        long firstStepDate = prefs.getLong("key_first_step_date", -1L);
        if (firstStepDate > 0 && firstStepDate < firstDate) {
            firstDate = firstStepDate;
        }
        boolean skipCompare;
        boolean needApply;
        if (firstDate < 0) {
            editor.putLong("key_first_date", today);
            Locale locale = LocaleUtils.getConfigLocale(context);
            saveLocaleInfo(context, LocaleUtils.normalizeLanguage(locale.getLanguage()), locale.getCountry());
            skipCompare = true;
            needApply = true;
        } else if (DateUtil.isSameWeek(context, firstDate, today)) {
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
                // Example: the maximum is 8000 and steps are 9000 on a new day, so the record date
                // and this source's date become today and true is returned. A second source
                // reaching 9000 the same day is a tie with a different source date, so it is also
                // announced once.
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

    /**
     * The default follows the profile unit type, so a new user's cups match their unit until a
     * value is stored.
     */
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
        // binarySearch gives correct results only while SPECIAL_LANGUAGES stays sorted in the same order
        // String.compareTo uses.
        return Arrays.binarySearch(SPECIAL_LANGUAGES, lang) >= 0;
    }

    /**
     * Both the counter-service start and the config broadcast call this. Stride and weight are
     * sent in centimetres and kilograms, converted when the unit is not 0. StepMetrics gets the
     * same three factors so in-app numbers match the service.
     */
    public static void putSensorConfig(Context context, Intent intent) {
        float duration = getStepDuration(context);
        intent.putExtra("key_step_duration", duration);
        intent.putExtra("key_sensitivity_new", getSensitivity(context));
        intent.putExtra("key_notification", isNotificationOn(context));
        intent.putExtra("key_force_use_soft", isForceUseSoft(context));
        intent.putExtra("key_goal", getGoalSteps(context));
        intent.putExtra("key_should_alive", shouldStayAlive(context));

        float stride = getStrideLength(context);
        float weight = getWeightKg(context);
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
     * Writes each item's value and its "_HSpEdit_TS" timestamp into one editor. At the first item
     * whose type is unknown or whose value does not match its type, false is returned and nothing
     * is applied.
     */
    public static boolean saveConfigList(Context context, ArrayList<ConfigItem> configItems) {
        SharedPreferences prefs = getConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (ConfigItem item : configItems) {
            boolean written;
            try {
                written = true;
                switch (item.type) {
                    case INT:
                        editor.putInt(item.key, (Integer) item.value);
                        break;
                    case LONG:
                        editor.putLong(item.key, (Long) item.value);
                        break;
                    case BOOLEAN:
                        editor.putBoolean(item.key, (Boolean) item.value);
                        break;
                    case FLOAT:
                        editor.putFloat(item.key, (Float) item.value);
                        break;
                    case STRING:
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

    /**
     * The prompt stays allowed until the nonsense_cache marker reaches 2 or the config show count
     * reaches 2.
     */
    public static boolean shouldShowNotifyPrompt(Context context) {
        return getOrSetInt(context, "first_check_8notify", null, 0) != 2 && syncInt(context, "key_req_notify_showcount", null, 0) < 2;
    }

    /**
     * A non-activity context needs NEW_TASK to start an activity; start failures, including
     * Throwables, are logged instead of thrown.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable ex) {
            LogUtils.logException(context, "Utils-startActivity", ex, false);
        }
    }

    /**
     * Writes the int under KEY_BIRTH, which getBirthDate and getAgeFromBirthday read as a yyyymmdd
     * value.
     */
    public static void setBirthYear(Context context, int year) {
        if (context == null) {
            return;
        }
        setIntPref(context, "KEY_BIRTH", year);
    }

    public static void showReport(Context context, int length, boolean isShowLastWeek) {
        showReportDetail(context, length, isShowLastWeek, 0);
    }

    /**
     * The secondary file wins whenever it has the key, even when its value equals the default.
     */
    public static boolean getBooleanFromEither(SharedPreferences primary, SharedPreferences secondary,
                                               String key, boolean defaultValue) {
        return secondary.contains(key) ? secondary.getBoolean(key, defaultValue) : primary.getBoolean(key, defaultValue);
    }

    /**
     * Ensures a first-use date and a first version exist. When the active version is not 164, the
     * old one moves to key_last_version. The first date of version 164 is stored in
     * version_status_cache. Returns the first-use date.
     */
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
            int setVersion = stepCount > 0 ? 0 : 164;
            getOrSetInt(context, "key_first_version", setVersion, -1);
            log.append(", count ").append(stepCount).append(" as version ").append(setVersion);
        }

        int lastVersion = getOrSetInt(context, "key_active_version", null, -1);
        log.append("; activeVersion is ").append(lastVersion);
        if (lastVersion != 164) {
            getOrSetInt(context, "key_last_version", lastVersion, -1);
            getOrSetInt(context, "key_active_version", 164, -1);
            log.append("; lastVersion changed to ").append(lastVersion);
        } else {
            int activeVersion = getOrSetInt(context, "key_last_version", null, -1);
            log.append("; lastVersion is ").append(activeVersion);
        }

        String versionKey = versionDateKey(164);
        long statusTime = getOrSetVersionStatus(context, versionKey, null, -1);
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

    /**
     * True when the stay-alive key exists in either file, whatever its value; isPausedByUser
     * combines it with shouldStayAlive.
     */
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

    /**
     * A positive selectBarData both picks the chart's reference time and is passed on; otherwise
     * the chart uses now.
     */
    public static void showReportDetail(Context context, int length, boolean isShowLastWeek, long selectBarData) {
        long now = selectBarData > 0 ? selectBarData : System.currentTimeMillis();
        ChartData chartData = new ChartData(context, StepHistoryManager.ensureRecords(), false, now, 1, length);
        ReportDetailActivity.open(context, chartData, length, isShowLastWeek, selectBarData);
    }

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

    /**
     * Returns -1 when unset, and in that case also stores the current locale's language and
     * country as the origin values.
     */
    public static long getFirstDate(Context context) {
        SharedPreferences prefs = getConfigPreferences(context);

        long result = prefs.getLong("key_first_date", -1L);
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
        int flag = cachedBirth == null ? 1 : cachedBirth;
        return flag != 0;
    }

    /**
     * The remote switch result is cached on first use; the local permission value is used only if
     * the cache is still null.
     */
    public static boolean isFeatureFlagEnabled(Context context) {
        boolean permission = PermissionKeys.FEATURE_SWITCH.isEnabled(context);
        if (cachedBoolean == null) {
            cachedBoolean = FeatureFlags.isSwitchEnabled(context, PermissionKeys.FEATURE_SWITCH);
        }
        return cachedBoolean != null ? cachedBoolean : permission;
    }

    /**
     * The camera count from CameraManager is cached for the process. If that query throws, the
     * package manager's any-camera feature decides instead.
     */
    public static boolean hasCamera(Context context) {
        Context appContext = context.getApplicationContext();
        CameraManager manager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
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
     * Stores today as the first real date on the first read, so the day count used by
     * canShowPromotionDialog starts at that call.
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

    /**
     * Returns the streak since the last decline once it is at least two more than the decline
     * count, and while fewer than 3 declines are counted; otherwise 0. For example, streak 5,
     * saved 0 and 1 decline return 5. A saved streak that is negative or larger than the current
     * one is reset to 0.
     */
    public static int getNotNowGoalCount(Context context) {
        SharedPreferences prefs = getConfigPreferences(context);

        int notNowCounter = prefs.getInt("key_con_not_now_counter", 0);
        int goalCounter = prefs.getInt("key_con_goal_counter", 0);
        int savedNotNowGoal = prefs.getInt("key_con_not_now_goal", 0);

        if (notNowCounter < 0) notNowCounter = 0;
        if (goalCounter < 0) goalCounter = 0;
        if (savedNotNowGoal < 0 || savedNotNowGoal > goalCounter) {
            prefs.edit().putInt("key_con_not_now_goal", 0).apply();
            savedNotNowGoal = 0;
        }

        int diff = goalCounter - savedNotNowGoal;
        boolean canShow = diff - notNowCounter >= 2;
        if (canShow && notNowCounter < 3) {
            AppLogger.getInstance().log(context, "counter: goal " + diff + ", notNow " + notNowCounter);
            return diff;
        }
        return 0;
    }

    // ---- Names other screens and services use for the members above ----
    public static boolean backupRunning;
    public static boolean firstLaunch;
    public static boolean playCoreDialogShown;
    public static boolean weekStartChanged;
    /**
     * Refers to the same array as TIME_UNIT_MILLIS, so a write through either name changes both.
     */
    public static final int[] timeParts = TIME_UNIT_MILLIS;

    /**
     * Loads today from the database only, with no broadcast; the service snapshot is not
     * consulted.
     */
    public static void initSteps(Context context) {
        initSteps(context, StepRecordDao.getRecordByTime(context, DateUtil.todayKey()), null);
    }

    private static void handleDateChanged(Context context) {
        sendStatusWithDefaults(context, todaySteps, floorCount, calories, distanceKm, false, true, false);
    }

    public static boolean isDebugMode() {
        return Constants.DEBUG;
    }

    /**
     * Any non-zero marker counts, including 3, which the two-argument removeLocalData leaves
     * behind.
     */
    private static boolean isDeletingData(Context context) {
        return getDefaultPrefs(context).getInt("key_delete_local_dataing", 0) != 0;
    }

    private static void setLastWeightTime(Context context, long time) {
        putLongPref(context, "key_weight_HSpEdit_TS", time);
    }

    /** The daily workouts come in two sets: 0 for a male or unset gender, 1 otherwise. */
    private static boolean usesDefaultWeekStart(Context context) {
        return isNeutralGender(context);
    }

    private static boolean isRestrictedByVendor(Context context) {
        return !isDeviceAllowed(context);
    }

    private static boolean isRestrictedBySystem(Context context) {
        return !isUserUnlocked(context);
    }

    private static int getUsedCount(Context context) {
        return syncInt(context, "key_used_count", null, 0);
    }

    private static int getMaxCount(Context context) {
        return FeatureFlags.getNumberConfig(context, "key_max_count", 3);
    }

    private static void saveLocaleInfo(Context context, String language, String country) {
        getConfigPreferences(context).edit().putString("key_origin_language", language)
                .putString("key_origin_country", country).apply();
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        return getLongSafe(context, key, defaultValue);
    }

    public static void adjustGoal(Context context, boolean accepted) {
        updateNewGoal(context, accepted);
    }

    public static String buildWaterRecord(Context context, ArrayList<Integer> cups, long unit, float[] outVolume) {
        return buildRecordKey(context, cups, unit, outVolume);
    }

    public static float parseWaterRecord(Context context, String record, long unit, ArrayList<Integer> cups) {
        return parseStepData(context, record, unit, cups, null);
    }

    public static String waterRecord(Context context, String record) {
        return getWaterNowData(context, record);
    }

    public static void markWaterChanged(Context context) {
        reportWaterIntake(context);
    }

    public static int getCupSize(Context context, Long value) {
        return getWaterCupIndex(context, value);
    }

    public static long getWaterUnit(Context context, Long value) {
        return getWaterCupUnit(context, value);
    }

    public static float getCupVolume(Context context, int cupIndex, long unit) {
        return calcMaxCalories(context, cupIndex, unit);
    }

    public static int getWaterGoalCups(Context context, Long value) {
        return getWaterGoalIndex(context, value);
    }

    /** The day's water goal: one cup of the chosen size for each step of the goal index, plus one. */
    public static float getWaterGoal(Context context, int goalIndex, long unit) {
        // Example: goal index 1 with cup index 2 in unit 0 gives (1 + 1) × 750 = 1500.
        return (goalIndex + 1) * calcMaxCalories(context, getWaterCupIndex(context, null), unit);
    }

    public static int countGoalDays(Context context, ArrayList<Integer> cups, long unit, float average, float goal) {
        return calculateDaysToGoal(context, cups, unit, average, goal);
    }

    public static boolean canShowNotification(Context context) {
        return shouldShowNotifyPrompt(context);
    }

    public static String checkString(Context context, String key, String value, String defaultValue) {
        return getOrSetString2(context, key, value, defaultValue);
    }

    public static String stringPref(Context context, String key, String value, String defaultValue) {
        return getOrSetString2(context, key, value, defaultValue);
    }

    public static Spanned colorText(String text, int color) {
        return getColoredSpan(text, color);
    }

    public static int countSetBits(int value) {
        return bitCount(value);
    }

    public static boolean computeCountdown(long startTime, long duration, int[] parts) {
        return splitRemainingTime(startTime, duration, parts);
    }

    public static String formatBackupTime(Context context, long time) {
        return formatLastDateTime(context, time);
    }

    /**
     * Truncates to two decimals, then applies the German comma when that language is set.
     */
    public static String formatDistanceUnit(Context context, float value) {
        return toLocalDecimal(context, formatNumber(value, 2));
    }

    public static Spanned formatTag(String text) {
        return underline(text);
    }

    public static Spanned underlineText(String text) {
        return underline(text);
    }

    public static Spanned formatTitle(CharSequence text, String family) {
        return createTypefaceSpan(text, family);
    }

    public static Spanned makeTypefaceSpan(CharSequence text, String family) {
        return createTypefaceSpan(text, family);
    }

    public static Spanned toSpanned(String html) {
        return fromHtml(html);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBooleanSafe(context, key, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getBooleanSafe(context, key, defaultValue);
    }

    public static boolean isFlagSet(Context context, String key) {
        return getBooleanValue(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        saveBoolean(context, key, value);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        saveBoolean(context, key, value);
    }

    public static void markDirty(Context context, String key, boolean value) {
        saveBoolean(context, key, value);
    }

    public static boolean putValue(Context context, String key, Boolean value, boolean defaultValue) {
        return boolPref(context, key, value, defaultValue);
    }

    public static void setChoiceFlag(Context context, boolean value) {
        saveBoolean(context, "key_choice_flag", value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getIntPref(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        setIntPref(context, key, value);
    }

    public static void putIntPref(Context context, String key, int value) {
        setIntPref(context, key, value);
    }

    public static int readInt(Context context, String key, Integer value, int defaultValue) {
        return syncInt(context, key, value, defaultValue);
    }

    public static int intPref(Context context, String key, Integer value, int defaultValue) {
        return syncInt(context, key, value, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLongSafe(context, key, defaultValue);
    }

    public static long longPreference(Context context, String key, Long value, long defaultValue) {
        return getOrSetLong(context, key, value, defaultValue);
    }

    public static String getString(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getStringValue(Context context, String key) {
        return getStringPref(context, key);
    }

    public static void putString(Context context, String key, String value) {
        putStringSafe(context, key, value);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getConfigPreferences(context);
    }

    public static int getDefaultUnitType(int unitIndex) {
        return unitIndex == 0 ? 0 : 1;
    }

    public static int getUnitIndex(Context context) {
        return getUnit(context);
    }

    public static void setUnitIndex(Context context, int unitType, boolean fromConfig) {
        setUnitType(context, unitType, fromConfig);
    }

    public static String[] getUnitNames(Context context) {
        return new String[]{context.getString(2131887672), context.getString(2131887676)};
    }

    public static int getGoal(Context context) {
        return getGoalSteps(context);
    }

    public static int getStepGoal(Context context) {
        return getGoalSteps(context);
    }

    public static int stepGoal(Context context) {
        return getGoalSteps(context);
    }

    public static int getMaxStepGoal(Context context) {
        return getMaxGoal(context);
    }

    public static float getHeight(Context context) {
        return getHeightRounded(context);
    }

    public static float getStepStride(Context context) {
        return getStepStrideRounded(context);
    }

    /** The stride in centimetres, whatever unit it is shown in. */
    public static float getStepLength(Context context) {
        float stride = getStrideLength(context);
        return getUnit(context) != 0 ? StepMetrics.inchesToCentimeters(stride) : stride;
    }

    /** The weight in kilograms, whatever unit it is shown in. */
    public static float getWeight(Context context) {
        float weight = getWeightKg(context);
        return getUnitType(context) != 0 ? StepMetrics.poundsToKilogramsRaw(weight) : weight;
    }

    public static float getDistanceFactor(Context context) {
        return getStepDuration(context);
    }

    public static int getSensorType(Context context) {
        return isForceUseSoft(context) ? 1 : 0;
    }

    public static Number getWeekTotal(Context context, int type) {
        return getLastDaysInWeekStat(context, type);
    }

    public static String getWeightLabel(Context context) {
        return NumberFormatter.formatValueWithUnit(context);
    }

    public static String getWeightText(Context context) {
        return NumberFormatter.formatValueWithUnit(context);
    }

    public static long getWeightTimestamp(Context context) {
        return getWeightEditTime(context);
    }

    public static boolean isWeightSet(Context context) {
        return !isWeightUnset(context);
    }

    public static boolean isHeightNotSet(Context context) {
        return isHeightNotEdited(context);
    }

    /**
     * Keeps the caller's flags and adds IMMUTABLE, unlike getPendingIntentFlags, which replaces
     * them.
     */
    public static int getImmutableFlag(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int pendingIntentFlags(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int getIntroGuideSteps(Context context) {
        return getIntroGuideStep(context);
    }

    public static void setIntroGuideSteps(Context context, int step) {
        setIntroGuideStep(context, step);
    }

    public static int getItemMode(Context context) {
        return getGender(context);
    }

    public static long getLastDayKey(Context context) {
        return getLongSafe(context, "key_last_days_in_week_record_date", 0L);
    }

    public static String getReminderSummary(Context context, String[] dayNames) {
        return getReminderDaysText(context, dayNames);
    }

    public static boolean hasReminderDays(Context context) {
        return getLongSafe(context, "key_reminder_day", 127L) != 0L;
    }

    public static int getSettingFlag(Context context) {
        return syncInt(context, "key_setting_flag", null, 0);
    }

    public static int getShownSteps(Context context) {
        return getLastShowSteps(context);
    }

    public static void setShownSteps(Context context, int steps) {
        setLastShowSteps(context, steps);
    }

    public static void handleBackupAccountResult(Activity activity, boolean deleteAccount, MessageHandler handler) {
        sendDebugReport(activity, deleteAccount, handler);
    }

    /** The account session was refreshed: the data is deleted now. */
    public static void processWeightUpdate(Context context, MessageHandler handler, boolean deleteAccount) {
        deleteLocalData(context, handler, deleteAccount);
    }

    public static boolean hasEverStarted(Context context) {
        return boolPref(context, "key_ever_started", null, false);
    }

    public static void setEverStarted(Context context, boolean started) {
        boolPref(context, "key_ever_started", started, false);
    }

    /**
     * True until key_goal_dialog_shown is set to true through setGoalDialogShown.
     */
    public static boolean isGoalDialogEnabled(Context context) {
        return !boolPref(context, "key_goal_dialog_shown", null, false);
    }

    public static void setGoalDialogShown(Context context, Boolean shown) {
        boolPref(context, "key_goal_dialog_shown", shown, false);
    }

    public static boolean isAdEnabled(Context context) {
        return !hasRemovedAds(context);
    }

    public static boolean isAdRemoved(Context context) {
        return hasRemovedAds(context);
    }

    public static void setAdRemoved(Context context, boolean removed) {
        setRemoveAds(context, removed);
    }

    public static boolean isCounting(Context context) {
        return shouldStayAlive(context);
    }

    public static void startCounting(Context context) {
        startCounterService(context);
    }

    public static void pauseCounting(Context context) {
        stopStepCounting(context);
    }

    /** The counter was stopped by the user: the stay-alive flag is stored and off. */
    public static boolean isPausedByUser(Context context) {
        return isAliveEnabled(context) && !shouldStayAlive(context);
    }

    /**
     * Auto start needs the caller's permission and a stay-alive flag that the user has not
     * switched off.
     */
    public static boolean shouldAutoStart(Context context, boolean allowed) {
        return allowed && !isPausedByUser(context);
    }

    public static boolean isDebug() {
        return isTrackingEnabled();
    }

    public static boolean isLogEnabled() {
        return isTrackingEnabled();
    }

    public static boolean isDebugLogEnabled() {
        return isTrackingEnabled();
    }

    public static boolean isLoggingEnabled() {
        return isTrackingEnabled();
    }

    public static boolean isWeekReportEnabled() {
        return isTrackingEnabled();
    }

    public static boolean isPrefsOverrideEnabled() {
        return DebugConfig.enabled;
    }

    public static boolean isHeartRateAvailable(Context context) {
        return hasCamera(context);
    }

    public static boolean isRateEnabled(Context context) {
        return shouldShowRate(context);
    }

    public static boolean isStartPageProverbShown(Context context) {
        return isStartPageProverbEnabled(context);
    }

    public static boolean isUpgradeNeeded(Context context) {
        return !PlanStateTracker.getInstance(context).isActive();
    }

    public static void launch(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    /**
     * The source argument is not used; the report opens for the given length without last week.
     */
    public static void openDetail(Context context, int length, Object source) {
        showReport(context, length, false);
    }

    public static void recordEvent(Context context, String event) {
        LogUtils.logTag(context, event);
    }

    public static boolean refreshToday(Context context) {
        return initTodaySteps(context);
    }

    public static boolean refreshTodayData(Context context) {
        return initTodaySteps(context);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerNotExportedReceiver(context, receiver, filter);
    }

    public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerNotExportedReceiver(context, receiver, filter);
    }

    public static void requestPermissions(Fragment fragment, int requestCode) {
        requestPermissionsIfAdded(fragment, requestCode);
    }

    public static void resetGoalState(Context context) {
        resetRibbonDates(context);
    }

    /**
     * The context is not used; only the static needsRefresh field is set.
     */
    public static void setNeedRefresh(Context context, boolean refresh) {
        needsRefresh = refresh;
    }

    public static void setUserId(Context context, String userId) {
        putStringSafe(context, "key_user_id", userId);
    }

    public static void showNotificationAction(Context context, String action) {
        showReminderWater(context, action);
    }

    /** Today's record from the counter's store and the database, as the counter service keeps it. */
    public static DailyRecord loadStepRecord(Context context, long dateKey) {
        DailyUsage usage = pickLatestRecord(context, dateKey, null);
        if (usage == null) {
            return null;
        }
        try {
            return new DailyRecord(context, System.currentTimeMillis(), dateKey, new JSONArray(usage.toJsonString()));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String formatPercent(Context context, float percentage, int decimalPlaces, boolean rtlAware) {
        return formatPercentLocalized(context, percentage, decimalPlaces, rtlAware);
    }

    public static String getStringPref(Context context, String key, String value, String defaultValue) {
        return getOrSetString2(context, key, value, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanSafe(context, key, false);
    }

    public static int putIntPref(Context context, String key, Integer value, int defaultValue) {
        return syncInt(context, key, value, defaultValue);
    }

    /** The status broadcast of the counter service, without the notification-style extra. */
    public static void sendStatusBroadcast(Context context, int steps, int seconds, double calorie, double nowSpeed, boolean counterIsQuit, boolean dateChanged, boolean dbChanged) {
        sendStatusBroadcast(context, steps, seconds, calorie, nowSpeed, counterIsQuit, dateChanged, dbChanged, null);
    }

    public static String getOrSetString(Context context, String key) {
        return getStringPref(context, key);
    }
}
