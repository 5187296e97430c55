package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import app.adconfig.AdConfig;
import app.broadcast.LocalBroadcaster;
import app.cache.StepCache;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.config2.StepRecordDao;
import app.data.DayRecord;
import app.debug.DebugConfig;
import app.debug.DebugSwitches;
import app.log.LogUtil;
import app.plan.PlanStateTracker;
import app.settings.SettingsStore;
import app.signal.LevelIconSet;
import app.storage.DataPaths;
import app.sync.SyncPrefs;
import app.widget.StepDialog;

public class AppSettings {

	private static WeakReference<StepDialog> dialogRef;
	private static WeakReference<StepDialog> secondDialogRef;
	public static double calorieAccumulator;
	/**
	 * -1 means no day has been loaded yet in this process; initTodaySteps treats 0 the same way.
	 */
	public static long lastLoadDate = -1L;
	public static boolean isInitialized;
	public static boolean isInForeground;
	public static boolean needsRefresh;
	public static int currentStepCount;
	public static double caloriesCache;
	public static int stepGoalCache;
	public static double distanceCache;
	public static long lastLoadTime;
	public static int stepOffset;
	public static boolean isDebugEnabled;
	private static String cachedLanguage;
	public static final int[] TIME_UNITS;
	public static boolean isFirstLaunch;

	/**
	 * Reads the Drive account name before any store is cleared, so it can be written back once the
	 * config store has been wiped. It is empty when the account itself is being deleted.
	 */
	public static void removeLocalData(Context context, boolean deleteAccount) {
		if (context == null) {
			return;
		}
		AppLogger.getLogger().debug("RemoveData", "\u5f00\u59cb\u5220\u9664\u672c\u5730sp");
		String accountName = !deleteAccount ? getGoogleDriveAccountName(context) : "";
		long startTime = System.currentTimeMillis();
		FileUtils.delete(DataPaths.getDatabaseFile(context));
		FileUtils.delete(DataPaths.getBackupFile(context));
		// Every store is cleared with commit() rather than apply(), so each one is empty on disk
		// before the next step and before the success event is tracked.
		getProcessContext(context, "service").getSharedPreferences("service", 4).edit().clear().commit();
		getConfigPreferences(context).edit().clear().commit();
		getConfigPrefs(context).edit().clear().commit();
		getConfigCachePreferences(context).edit().clear().commit();
		StepCache.getInstance(context).clear();
		SettingsStore.getPreferences(context).edit().clear().commit();
		LocalPrefs.get(context).edit().clear().commit();
		if (!deleteAccount) {
			// This must come after the config store is cleared, or the account name and sync time
			// written here would be wiped too.
			getConfigPreferences(context).edit().putString("key_google_drive_account_name", accountName)
					.putLong("key_last_sync_time", System.currentTimeMillis()).commit();
		}
		getStatePreferences(context).edit().clear().commit();
		// The marker is written after the clear on the line above; swapping the two would erase
		// it.
		getStatePreferences(context).edit().putInt("key_delete_local_dataing", 3).commit();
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
		// saveUnitConversion reads from prefs, not from this editor, so a height put into the
		// editor above is not yet visible to it. Both calls pass isHeight false, so it is the
		// stored weight that is converted or clamped here.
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
			// The broadcast is only sent when stride follows height, which is the default when the
			// key is absent.
			if (localSharedPreferences.getBoolean("key_stride_from_height", true))
				sendConfigBroadcast(context);
		}
	}

	public static int getSystemLocaleUnitType(Context context) {
		Locale sysLocale = LocaleUtils.getCurrentLocale();
		if (isNotRestricted())
            Log.e("getSystemLocaleUnitType", "sysLocaleCountry= "
               + sysLocale.getCountry());
		return isImperialCountry(sysLocale.getCountry());
	}

	public static long getVersionStatusTime(Context context, int currentVersion) {
		SharedPreferences vsPrefs = getPrefsForName(context,
				"version_status_cache");
		long statusTime = 0;
		// The first version above currentVersion that has a stored key wins. If currentVersion is
		// 164 or more, the loop never runs. A missing value or one that is zero or below falls
		// back to initVersionInfo.
		for (int i = currentVersion + 1; i <= 164; i++) {
			String versionKey = formatVersion(i);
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
			// A read failure, such as the key holding another type, returns defaultValue.
			return sharedPrefs.getString(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public static int getIntPref(Context context, String key, int defaultValue) {
		SharedPreferences sharedPrefs = getConfigPreferences(context);
		try {
			return sharedPrefs.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure returns -1, whatever defaultValue was, for example when the key
			// holds a non-int value.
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

	public static boolean isServiceRunning(Context context, String serviceClassName){
		try {
			// On current Android versions getRunningServices reports only the caller's own
			// services. Any exception is treated as "not running".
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

	public static boolean shouldStayAlive(Context context) {
		return getBooleanFromEither(getConfigPreferences(context), getConfigCachePreferences(context), "key_should_alive", false);
	}

    public static void stopStepCounting(Context context) {
        setShouldAlive(context, false);
        // setPackage limits delivery to receivers in this package.
        context.sendBroadcast(new Intent(
                "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_PAUSE_STEP_COUNTER").setPackage("pedometer.steptracker.calorieburner.stepcounter"));
        AppLogger.getLogger().info(context,
                "StepUtils stopCount");
    }

    /**
     * 删除数据
     */
    public static void stopCountingAndClear(Context context) {
        // The stay-alive flag is turned off first. A running counter service is then asked to
        // clear its data; otherwise the process is told to close.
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

	private static Integer cachedDailyGoal = null;
	private static Integer aliveCheckInterval = null;
	private static Integer cachedHasClicked = null;
	private static Integer cachedFirstOfWeek = null;
	private static Integer cachedBirth = null;
	private static Integer cachedHardWakelock = null;
	private static Boolean cachedBoolean = null;

	public static void clearCachedValues() {
		// Null means "not loaded"; each getter reloads its value from FeatureFlags on the next
		// call.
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

	public static void setGoal(Context context, int newGoal) {
		SharedPreferences configPreferences = getConfigPreferences(context);
		SharedPreferences.Editor editor = configPreferences.edit();
		int currentGoal = configPreferences.getInt("key_goal", 6000);
		// Only raising the goal resets the nudge counters and the nearly-goal date; lowering it
		// keeps them. Nothing is written or broadcast if the goal is unchanged.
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

	public static boolean hasRemainingCount(Context context) {
		// This is a strict comparison, so reaching the maximum leaves no count remaining.
		return getUsedCount(context) < getMaxCount(context);
	}

	public static void clearServiceStepInfo(Context context) {
		getProcessContext(context, "service").getSharedPreferences("service", 4).edit().remove("step_date")
				.remove("step_info").remove("step_info_base").apply();
	}

	public static long getLastSyncTime(Context context) {
		return getConfigPreferences(context).getLong("key_last_sync_time", 0L);
	}

	public static boolean isSupported(Context context) {
		return true;
	}

	public static boolean initTodaySteps(Context context) {
		long today = DateUtil.todayKey();
		if (isNotRestricted()) {
			Log.e("InitSteps", "load date " + AppSettings.lastLoadDate + ",now date " + today);
		}
		long loadDate = AppSettings.lastLoadDate;
		// Both -1, the initial value, and 0 mean nothing has been loaded yet in this process, so
		// only a real earlier date counts as a day change.
		if (loadDate != today) {
			// A real earlier date means the day has changed while running
			boolean dateChanged = loadDate != 0L && loadDate != -1L;
			// lastLoadDate is set before loading, so a call for the same day during or after the
			// load returns early.
			AppSettings.lastLoadDate = today;
			DayRecord record = loadDayRecord(context, today, null);
			boolean running = isCounterServiceRunning(context);
			loadTodaySteps(context, record, running);
			if (dateChanged) {
				handleDateChanged(context);
			}
			return running;
		}
		// When today is already loaded, the service is not checked again and true is returned.
		return true;
	}

	public static boolean isNewTodayEditStepClicked(Context context, Boolean sync) {
		return boolPref(context, "key_newtoday_clicked_edit_step", sync, false);
	}

	public static Spanned fromHtml(String html) {
		// Flag 0 is Html.FROM_HTML_MODE_LEGACY.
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

	public static void saveUnitType(Context context,
			SharedPreferences prefs, SharedPreferences.Editor editor,
			int unitType, boolean isHeight, boolean notify) {
		// The start unit is always the opposite system: a target of 1 converts from 0, and any
		// other target converts from 1.
		int startUnitType = unitType == 1 ? 0 : 1;
		saveUnitConversion(context, prefs, editor, startUnitType, unitType,
				isHeight, notify);
	}

	public static void saveUnitConversion(Context context,
			SharedPreferences prefs, SharedPreferences.Editor editor,
			int startUnitType, int unitType, boolean isHeight, boolean notify) {
		float height = 0;
		float weight = 0;
		float stepStride = 0;
		// Unit 0 holds kilograms and centimetres, and unit 1 holds pounds and inches. Weight is
		// kept within 15 to 300.9 kg, or those bounds converted to pounds and rounded. Height is
		// clamped with bounds 25 to 250 and stride with bounds 10 to 100.
		if (unitType == 1) {
			if (startUnitType == 0) {
				if (!isHeight) {
					float kgWeight = prefs.getFloat("key_weight", 70f);
					weight = Math.min(Math.max(StepMetrics.kilogramsToPoundsFloat(kgWeight),
							StepMetrics.roundWeight(StepMetrics.kilogramsToPoundsFloat(15f))),
							StepMetrics.roundWeight(StepMetrics.kilogramsToPoundsFloat(300.9f)));
				} else {
					float centimetersHeightDefault = 170;
					float centimetersStepStrideDefault = 68;
                    float centimetersHeight = prefs.getFloat("key_height", centimetersHeightDefault);
                    float centimetersStepStride = prefs.getFloat("key_step_stride", centimetersStepStrideDefault);
					height = clampUnitValue(centimetersHeight, 0, true, 25, 250);
					stepStride = clampUnitValue(centimetersStepStride, 0, true, 10, 100);
				}
			} else {
				if (!isHeight) {
					float weightDefault = StepMetrics.kilogramsToPoundsFloat(70);
					float lbsWeight = prefs.getFloat("key_weight", weightDefault);
					weight = Math.min(Math.max(
							lbsWeight, StepMetrics.roundWeight(StepMetrics.kilogramsToPoundsFloat(15f))),
							StepMetrics.roundWeight(StepMetrics.kilogramsToPoundsFloat(300.9f)));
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
		if (isHeight) {
			// A height still at the -1 "never set" sentinel stays unset, so readers keep using
			// their default. Stride is always written.
			if (prefs.getFloat("key_height", -1f) != -1f)
				editor.putFloat("key_height", height);
			editor.putFloat("key_step_stride", stepStride);
		} else {
			// Weight follows the same rule as height: it is only written if it was set before.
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
		// Each pass clears the lowest set bit, so the loop runs once per set bit; for example,
		// 0b1011 takes three passes. Zero or negative input returns 0.
		int count = 0;
		while (value > 0) {
			value &= value - 1;
			count++;
		}
		return count;
	}

	public static boolean shouldShowSplashAnim(Context context, Long lastShownTime) {
		if (isDebugMode() && DebugSwitches.INSTANCE.getBoolean(context, "key_sw_splash_always_anim", false)) {
			return true;
		}
		long lastShown = getOrSetLong(context, "splash_anim_inv", lastShownTime, 0L);
		long currentTimeMillis = System.currentTimeMillis();
		int minutes;
		int interval;
		// The default interval is 300000 ms, which is 5 minutes. In debug builds a positive
		// splashAnimInterval overrides it in minutes; for example, 3 becomes 180000 ms.
		if (DebugConfig.enabled && (minutes = getOrSetInt(context, "splashAnimInterval", null, 0)) > 0) {
			interval = minutes * 60000;
		} else {
			interval = 300000;
		}
		// abs() means a clock set backwards by more than the interval also lets the animation
		// show.
		return Math.abs(currentTimeMillis - lastShown) > interval;
	}

	/**
	 * Splits the time left of the given duration into the parts of TIME_UNITS.
	 */
	public static boolean splitRemainingTime(long startTime, long duration, int[] parts) {
		// This is a greedy split: each part is the remaining time divided by its unit, and the
		// remainder carries on to the next unit. Units must therefore run from largest to
		// smallest. It returns false when parts is null or shorter than TIME_UNITS, or when the
		// duration has already run out; in those cases parts is left untouched.
		long remaining = duration - (System.currentTimeMillis() - startTime);
		int i = 0;
		if (parts != null && parts.length >= TIME_UNITS.length && remaining >= 0L) {
			Arrays.fill(parts, 0);
			while (true) {
				int[] units = TIME_UNITS;
				if (i >= units.length) {
					return true;
				}
				remaining -= (long) ((parts[i] = (int) (remaining / units[i])) * units[i]);
				i++;
			}
		}
		return i != 0;
	}

	public static int getIntroGuideStep(Context context) {
		return getConfigPreferences(context).getInt("key_intro_guide_steps_1", 0);
	}

	public static Number getLastDaysInWeekStat(Context context, int type) {
		long today = DateUtil.todayKey();
		SharedPreferences preferences = getConfigPreferences(context);
		long recordDate = preferences.getLong("key_last_days_in_week_record_date", 0L);
		int steps = preferences.getInt("key_last_days_in_week_step", -1);
		double calories = preferences.getFloat("key_last_days_in_week_calories", -1.0F);
		double calorieSum = 0.0;
		// The result is cached for one day. It is recomputed when the date differs or a cached
		// value is negative, which is the sentinel for "not stored".
		if (recordDate != today || steps < 0 || calories < 0.0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.DAY_OF_YEAR, DateUtil.getWeekStartOffset(context, calendar.getTimeInMillis()));
			// The range runs from the start of the week up to yesterday, so today's live steps are
			// never included.
			DayRecord[] records = StepRecordDao.queryRange(context, DateUtil.toDateKey(calendar), today - 1L);
			int index = 0;
			if (records != null) {
				int length = records.length;
				steps = 0;
				for (; index < length; index++) {
					DayRecord record = records[index];
					if (record != null) {
						int daySteps = record.getSteps();
						double dayCalories = record.getCalories();
						LogUtil.d("StepUtils", "day " + record.date + ": step " + daySteps + ", calorie " + dayCalories);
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
			// Calories are stored as a float, so a cached read can differ slightly from the
			// freshly computed double.
			editor.putFloat("key_last_days_in_week_calories", (float) calories);
			editor.apply();
		}
		// Type 0 returns the step count as an Integer; any other type returns calories as a
		// Double.
		if (type == 0) {
			return steps;
		}
		return calories;
	}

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
		// Passing saveDate false lets a caller check for a new day without consuming it.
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

	public static void trackUpgradeSuccess(Context context) {
		if (context != null) {
			String event = getOrSetString(context, "KEY_UPGRADE_EVENT_INFO", null, null);
			AppLogger.getLogger().debug("UpgradeFeature", "GAUtils = " + event);
			if (!TextUtils.isEmpty(event)) {
				// The version is taken from the fourth underscore-separated part. With fewer than
				// three parts the event is dropped. With exactly three, the index error is caught
				// and the version becomes 0. Any version other than 164 leaves the event stored
				// for a later call.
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
		// 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE: text inserted at either edge is not underlined.
		string.setSpan(new UnderlineSpan(), 0, text.length(), 33);
		return string;
	}

	public static boolean isHeightNotEdited(Context context) {
		// A missing timestamp, or one that is zero or below, counts as "not edited".
		return getConfigPreferences(context).getLong("key_height_HSpEdit_TS", -1L) <= 0L;
	}

	public static void setLanguageChanged(Context context, boolean changed) {
		getConfigPreferences(context).edit().putBoolean("key_language_changed", changed).apply();
	}

	private static void setFirstDayOfWeekByLanguage(Context context, String language, String country) {
		String lang = language.toLowerCase();
		String countryCode = country.toLowerCase();
		// These languages use 1. Portuguese uses 1 only for country PT and 0 otherwise, Korean
		// uses 0 and Arabic uses 6. Any other language leaves the stored value unchanged. A null
		// language or country throws.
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

	public static boolean hasRemovedAds(Context context) {
		if (PlanStateTracker.getInstance(context).isActive()) return true;
		getConfigPreferences(context).getBoolean("remove_ads", false);
		return true;
	}

	public static float getHeightRounded(Context paramContext) {
		float height = AppSettings.getConfigPreferences(paramContext)
				.getFloat("key_height", -1.0F);
		// A missing height, the -1 sentinel, falls back to 170 cm, or its inch equivalent when the
		// unit is 1, before rounding.
		if (height < 0.0F) {
			height = getUnit(paramContext) == 0 ? 170.0f : StepMetrics.centimetersToInches(170.0F);
		}
		return Math.round(height);
	}

	public static float roundScaled(Context mcontext, float input) {
		float result;
		AppSettings.getWeekStartDay(mcontext);
		// For example, 68 gives 27.2, which rounds to 27.
		result = Math.round(input * 0.400f);
		return result;
	}

	/**
	 * 是否显示每日活动
	 */
	public static boolean canShowDailyPage(Context context) {
		// All four must hold. A pay status of -1 means it was never saved.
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
		// A download date of 0 means there was never a download. The dialog can appear from the
		// day after the download onwards, and only while the "showed" counter is still 0.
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
}
