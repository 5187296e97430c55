package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.ads.AdUserGroup;
import app.analytics.Analytics;
import app.billing.PlanStateTracker;
import app.broadcast.LocalBroadcaster;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepHistoryManager;
import app.config2.StepRecordDao;
import app.constants.Prefs;
import app.dialog4.MessageHandler;
import app.lottie.LottieResourceManager;
import app.lottie.PrefsWrapper;
import app.system.ApiLevelCheck;
import app.timeline2.CardType2;
import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;
import app.ui.PlanType;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.billing.plan.PlanOffBillingActivity;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.NotificationService;

public class AppSettings {
    public static String[] keysToSort;

    private static WeakReference<PrefsWrapper> configPrefsRef;
    private static WeakReference<PrefsWrapper> configCachePrefsRef;
    public static int todaySteps;
    public static long lastCheckTime;
    public static int goal;
    public static boolean isDeleting;
    public static boolean stateFlag;
    public static double cachedDoubleValue;
    public static int cachedIntValue;
    public static int stateValue;
    private static Integer cachedIntegerValue = null;
    private static Long cachedLongValue = null;
    private static Long cachedTimeValue = null;
    private static int[] cachedIntArray;

    public static void sendRefreshPlanBroadcast(Context context) {
        // Sent only while the main activity is active. Otherwise the refresh is dropped, not
        // queued.
        if (!MainActivity.isActive) {
            return;
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN").putExtra("bundle_key_force_refresh", true).putExtra("bundle_key_is_check_today", false));
    }

    public static double distanceKm = 0.0d;
    private static long cachedTs = 0;

    public static void initNewUserFlags(Context context) {
        checkDailyStepReset(context);
        isNewUserForAd = CursorIds.isFeature81(context);
        if (isNotRestricted()) Log.e("NewUserFor", "newUserForAdId: " + isNewUserForAd);
        // isAppActive is updated only when the banner-first flag is on. Otherwise it keeps its
        // current value.
        if (FeatureFlags.isNewUserBannerNewFirst(context)) {
            if (isNewUserBannerIdSwitchOn(context)) {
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

    public static boolean checkGoalRibbonsToday(Context context, boolean update) {
        SharedPreferences sp = getConfigPreferences(context);
        long ts = sp.getLong("key_goal_ribbons_date", -1);
        long currentTime = DateUtil.todayKey();
        // When update is true, the first call of a day records today and returns false. Every
        // later call that day returns true.
        if (ts != currentTime) {
            if (update) {
                sp.edit().putLong("key_goal_ribbons_date", currentTime).apply();
            }
            return false;
        }
        return true;
    }

    public static void removeViewIfSmallScreen(Activity activity, int viewId) {
        View view;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The height is measured in dp. For example, 1440 px at density 3.0 is 480 dp, which is
        // small enough for the view to be removed. A missing view, or a parent that is not a
        // ViewGroup, is left alone.
        if (displayMetrics.heightPixels / displayMetrics.density <= 480.0f && (view = activity.findViewById(viewId)) != null && view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void saveHeightWeight(Context context, int unitType, float weight, float height) {
        SharedPreferences sharedPreferences = getConfigPreferences(context);
        float clampedHeight = clampUnitValue(height, unitType, false, 25, 250);
        // Pound bounds are the kilogram bounds 15 and 300.9 converted and rounded to one decimal,
        // so both unit systems clamp to the same range.
        float clampedWeight = unitType == 1 ?
                Math.min(Math.max(
                        StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(15f)),
                        weight), StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(300.9f))) :
                Math.min(Math.max(15f, weight), 300.9f);
        // Saved before the broadcasts below go out.
        sharedPreferences.edit()
                .putFloat("key_height", clampedHeight)
                .putFloat("key_weight", clampedWeight)
                .putInt("key_unit_type", unitType)
                .apply();
        // The per-date weight is always stored in kilograms.
        float weightKg = unitType != 0 ? StepMetrics.poundsToKilogramsRaw(clampedWeight) : clampedWeight;
        setWeightForDate(context, DateUtil.todayKey(), weightKg, true);
        context.sendBroadcast(new Intent(
                "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
                .setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        sendConfigBroadcastWithTs(context, System.currentTimeMillis());
    }

    public static void setUnitType(Context context, int unitType, boolean fromConfig) {
        SharedPreferences sharedPreferences = fromConfig
                ? getConfigPreferences(context) : getConfigPrefs(context);

        int currentUnitType = sharedPreferences.getInt("key_unit_type", -1);
        // Only a real change rewrites height, weight and unit and sends the change broadcast.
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

    public static void startNotificationService(Context context) {
        Intent intent;
        if (context == null || !NotificationService.showReminderPending) {
            return;
        }
        // The flag is cleared before starting, so a second call does nothing. It stays cleared
        // even if startService throws.
        NotificationService.showReminderPending = false;
        intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_SHOW_REMINDER");
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.reportCrash(e);
        }
    }

    public static ArrayList<ConfigItem> getPreferenceEntries(Context context) {
        SharedPreferences sharedPreferences = getConfigPrefs(context);
        Map<String, ?> map = sharedPreferences.getAll();
        ArrayList<ConfigItem> list = new ArrayList<>();
        for (String key : keyNames) {
            ConfigItem.ValueType valueType = ConfigItem.ValueType.UNKNOWN;
            Object value = map.get(key);
            // Only these keys get defaults. Any other missing key stays null and is dropped as
            // UNKNOWN. Stored types outside the five below, such as Double, are dropped too.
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
            // The companion "_HSpEdit_TS" entry gives the edit time when it is stored as a Long,
            // and 0 otherwise.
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
            // Entries keep the order of keyNames.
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
        try {
            // The match is by substring against every analytics key. If iterating throws, the page
            // is treated as never shown.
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
        int diffDay = DateUtil.daysBetweenKeys(getFirstVersionKey(context), DateUtil.todayKey()) + 1;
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

    public static void saveWeight(Context context, float weight, int unitType, boolean fromConfig) {
        updateWeight(context, weight, unitType, fromConfig, true);
    }

    public static void saveLeaveAppTime(Context context, long leaveTimeMillis) {
        if (context == null) {
            return;
        }

        if (!ApiLevelCheck.isReleaseBuild()) {
            // A positive time marks leaving the app, and 0 or less marks entering. Only
            // non-release builds log.
            if (leaveTimeMillis > 0) {
                AppLogger.getInstance().d("ReminderUtils-Alive", "标记用户离开了程序～" + DateUtil.keyFromMillis(leaveTimeMillis));
            } else {
                AppLogger.getInstance().d("ReminderUtils-Alive", "标记用户进入了程序～");
            }
        }

        // Stored unchanged, including 0 or negative values.
        putLongPref(context, "key_last_leave_app_time", leaveTimeMillis);
    }

    public static boolean isCounterServiceRunning(Context context) {
        return isServiceRunning(context, CounterService.class.getName());
    }

    private static void deleteLocalData(Context context, MessageHandler messageHandler, boolean isDeleteAccount) {
        if (context == null) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(3);
            }
            return;
        }
        // Sent before any data is touched.
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_STOP_DRIVE_SYNC"));
        final SharedPreferences sharedPreferences = getDefaultPrefs(context);
        // commit() writes the flag synchronously before the worker starts. 1 marks an account
        // deletion and 2 a local-only wipe. Nothing here clears it.
        sharedPreferences.edit().putInt("key_delete_local_dataing", isDeleteAccount ? 1 : 2).commit();
        // The three clean-up steps run in this order on a background thread. The handler gets
        // what=2 with the Boolean when they finish, or what=3 at once if there is no context.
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
     * A null receiver only resets the statics. true asks the service for fresh data. false pushes
     * the local values into history and status at once.
     */
    public static void initSteps(Context context, DailyUsage dailyUsage, Boolean receiver) {
        if (dailyUsage != null) {
            todaySteps = dailyUsage.getTotalCount();
            lastCheckTime = DateUtil.todayKey();
            floorCount = dailyUsage.getTotalSeconds();
            distance = dailyUsage.getTotalScoreA();
            calories = dailyUsage.getTotalScoreB();
            // goal is 1 once today's steps reach the goal, otherwise 0.
            goal = todaySteps >= getGoalSteps(context) ? 1 : 0;
        } else {
            todaySteps = 0;
            lastCheckTime = DateUtil.todayKey();
            floorCount = 0;
            distance = 0.0;
            calories = 0;
            goal = 0;
        }
        // distanceKm is reset on every call, whatever dailyUsage holds.
        distanceKm = 0.0;
        if (receiver != null) {
            if (receiver) {
                context.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REQ_DATA").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
                if (isNotRestricted()) {
                    Log.e("InitSteps", "req data");
                }
            } else {
                StepHistoryManager.getInstance(context)
                        .recordSteps(context, todaySteps, floorCount, distanceKm, distance, false, null);
                sendStatusWithDefaults(context,
                        todaySteps, floorCount, distance, distanceKm, true, true, false);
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

    public static String formatPercentForContext(Context context, float percentage, int decimalPlaces, boolean isPercent) {
        Locale locale = LanguageUtils.getLocale(context);
        // isPercent puts the sign first, as in "%12.3"; otherwise it follows, as in "12.3%".
        return String.format(locale, isPercent ? "%%%s" : "%s%%",
                new BigDecimal(percentage * 100).setScale(decimalPlaces, RoundingMode.HALF_UP).toString());
    }

    public static void setLastStartDate(Context context, boolean started) {
        SharedPreferences.Editor editor = getConfigPreferences(context).edit();
        if (started) {
            editor.putLong("key_last_start_date", DateUtil.todayKey());
        } else {
            // 0 clears the start date, so it matches no day key.
            editor.putLong("key_last_start_date", 0L);
        }
        editor.apply();
    }

    public static int ratePoint(Context context, Integer value) {
        return getOrSetInt(context, "key_rate_point", value, 0);
    }

    public static SharedPreferences getConfigCachePreferences(Context context) {
        // The wrapper is held only weakly. Once it is collected, a new one is built on the next
        // call. Mode 0 is MODE_PRIVATE.
        PrefsWrapper wrapper = configCachePrefsRef != null ? configCachePrefsRef.get() : null;
        if (wrapper == null) {
            SharedPreferences sharedPreferences = getStorageContext(context, "config_cache").getSharedPreferences("config_cache", 0);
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

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        // With any null argument, nothing is registered and no error is reported. If registration
        // throws, the receiver is not registered.
        if (context != null && receiver != null && filter != null) {
            int flags = exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED;
            try {
                ContextCompat.registerReceiver(context, receiver, filter, flags);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.reportError(context, "registerReceiver", e, false);
            }
        }
    }

    public static SharedPreferences getConfigPreferences(Context context) {
        // Same weak caching as the config_cache wrapper, over the "config" file.
        PrefsWrapper wrapper = configPrefsRef != null ? configPrefsRef.get() : null;
        if (wrapper == null) {
            SharedPreferences sharedPreferences = getStorageContext(context, "config").getSharedPreferences("config", 0);
            wrapper = new PrefsWrapper(sharedPreferences);
            configPrefsRef = new WeakReference<>(wrapper);
        }
        return wrapper;
    }

    // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
    public static int getPendingIntentFlags(int flags) {
        return 201326592;
    }

    public static boolean isGoalSoundSourceDefault(Context context) {
        return getOrSetConfigInt(context, "key_source_goal_sound", null, 0) == 0;
    }

    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiverCompat(context, receiver, filter, true);
    }

    public static void checkDailyStepReset(Context context) {
        // Runs only while key_first_version is negative. It writes 0 when step records already
        // exist and 164 for a fresh install, so the value is set once.
        if (getOrSetConfigInt(context, "key_first_version", null, -1) < 0) {
            int allStepCount = StepRecordDao.getAllStepCount(context);
            AppLogger.getInstance().d("RemoveData", "getAllStepCount = " + allStepCount);
            getOrSetConfigInt(context, "key_first_version", allStepCount > 0 ? 0 : 164, -1);
        }
    }

    public static int getMainProcessPid(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService("activity");
            if (activityManager != null) {
                // Any failure, including a null process list, falls through to -1. -1 is also
                // returned when no ":main" process is running.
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
        // The default of 0 is never treated as today, so a missing entry counts as not shown.
        return DateUtil.isSameDay(getLongPref(context, "key_alive_notification_show_date", 0L), Calendar.getInstance().getTimeInMillis());
    }

    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiverCompat(context, receiver, filter, false);
    }

    public static Integer checkNearlyGoal(Context context, int steps, int mode) {
        return checkNearlyGoalAndSave(context, steps, mode, true);
    }

    public static int getUnitTypeByCountry(String country) {
        String lower = country.toLowerCase();
        // The match ignores case. Listed codes give 1 and every other code gives 0. A null country
        // throws from toLowerCase().
        if (!lower.equals("us") && !lower.equals("gb") && !lower.equals("ca") && !lower.equals("au") && !lower.equals("nz")
                && !lower.equals("ie") && !lower.equals("in") && !lower.equals("my") && !lower.equals("lk") && !lower.equals("hk")) {
            return 0;
        }
        return 1;
    }

    public static String formatPercentLocalized(Context context, float percentage, int decimalPlaces, boolean rtlAware) {
        Locale locale = LanguageUtils.getLocale(context);
        String format;
        if (rtlAware) {
            String language = LanguageUtils.normalizeLanguage(locale.getLanguage());
            if ("ar".equals(language) || "fa".equals(language)) {
                format = "%%%s";
            } else {
                format = "%s%%";
            }
        } else {
            format = "%s%%";
        }
        // HALF_UP is applied to the exact binary value of the float product, so a half that a
        // float cannot represent exactly may round down. 0.1234f with one decimal gives "12.3%",
        // or "%12.3" for Arabic and Persian.
        return String.format(locale, format, new BigDecimal(percentage * 100.0f).setScale(decimalPlaces, RoundingMode.HALF_UP).toString());
    }

    public static void updateWeight(Context context, float weight, int unitType, boolean fromConfig, boolean saveForToday) {
        SharedPreferences preferences = fromConfig ? getConfigPreferences(context) : getConfigPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        float oldWeight = preferences.getFloat("key_weight", -1.0f);
        boolean changed = true;
        boolean weightChanged;
        // Float equality: only an exact match counts as unchanged.
        if (weight != oldWeight) {
            editor.putFloat("key_weight", weight);
            weightChanged = true;
        } else {
            weightChanged = false;
        }
        // A unit change always forces a write, even if the weight is the same. With the same unit,
        // prefs are written only if the weight changed.
        if (unitType != preferences.getInt("key_unit_type", -1)) {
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
            setWeightForDate(context, DateUtil.todayKey(), weight, fromConfig);
        }
        // The broadcasts below go out whether or not anything was written.
        if (changed) {
            editor.apply();
        }
        long ts = fromConfig ? System.currentTimeMillis() : 0L;
        // -1 when nothing was saved for today, 0 when not from config, otherwise the current time.
        sendConfigBroadcastWithTs(context, !saveForToday ? -1L : ts);
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }

    public static Integer checkNearlyGoalAndSave(Context context, int steps, int mode, boolean save) {
        SharedPreferences preferences = getConfigPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        int goalSteps = preferences.getInt("key_goal", 6000);
        // The window is 15% of the goal, truncated to an int. With the default goal of 6000, the
        // window is 900 steps, so 5100 to 6000 steps counts as nearly reached.
        int nearlyRange = (int) (goalSteps * 0.15f);
        long today = DateUtil.todayKey();
        long saved = preferences.getLong("key_nearly_goal_date", -1L);
        // low 28 bits hold the date key, the next 3 bits the state
        long savedDate = 0xfffffffL & saved;
        long state = saved >> 28 & 7L;
        // A state left over from another day does not carry over, so each day starts again at
        // state 0.
        if (state != 0L && savedDate != today) {
            state = 0L;
        }
        if (mode == 0) {
            // With goal 6000 and 5200 steps, the first call of the day stores today and returns
            // 800. Later calls that day return -800, so the sign tells a first hit from a repeat.
            // At exactly the goal, both calls return 0.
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
        // Null means outside the window, above the goal, or already past state 0 today.
        return null;
    }

    public static long getDailyFullAdLastShowMillis(Context context) {
        return getConfigPreferences(context).getLong("key_daily_full_ad_last_show_mills" + AdUserGroup.instance.getKeySuffix(context), 0L);
    }

    private static boolean hasRatePoint(Context context) {
        return ratePoint(context, null) > 0;
    }

    public static void requestPermissionsIfAdded(Fragment fragment, int requestCode) {
        if (fragment != null && fragment.s0() && !fragment.z0()) {
            fragment.requestPermissions(getRequiredPermissions(), requestCode);
        }
    }

    public static void showItemGuide(Context context, CardType2 type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("ACTION_SHOW_ITEM_GUIDE");
        // The receiver gets the ordinal, so reordering CardType2 changes which card is meant.
        intent.putExtra("bundle_key_type", type.ordinal());
        // Required when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    public static char getDecimalSeparator(Context context) {
        // A comma is used only for German. Every other locale gets a dot.
        if (isGermanLocale(context)) {
            return ',';
        }
        return '.';
    }

    public static void resetGoalSoundSource(Context context) {
        getOrSetConfigInt(context, "key_source_goal_sound", 0, 0);
    }

    public static int floorCount = 0;
    public static double distance = 0.0;
    public static double calories = 0.0;

    private static Map<String, WeakReference<SharedPreferences>> prefsCache = new HashMap<>();
    private static Integer cachedDailyGoal = null;
    public static boolean isNewUserForAd = false;
    public static boolean isAppActive = true;
    private static String[] keyNames;
    private static Boolean cachedBoolean = null;
}
