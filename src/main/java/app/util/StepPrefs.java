/*
 * Stores and reads app state in a SharedPreferences file kept in device-protected storage, reached
 * through a weakly cached PrefsWrapper. One record is a pending share, made of three ints and a
 * timestamp: saveState writes it, and restoreAndReport reads it, optionally launches ShareActivity
 * and clears it. A second record is a four-value sample, written by saveValues and read back as an
 * array by getSavedSample. Two static elapsed-time markers limit logging of each read to once,
 * until the matching save resets its marker to zero. The remaining methods keep single flags and
 * long values, writing only when the value changes.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.base.StringDecoder;
import app.config2.DateUtil;
import app.lottie.PrefsWrapper;
import app.billing.PlanStateTracker;

import steptracker.stepcounter.pedometer.activity.ShareActivity;

public class StepPrefs {
    private static final String tag = StringDecoder.decode("", "");
    /**
     * Zero means the next read logs its values. Each read sets its marker to elapsedRealtime after
     * logging, and saveState or saveValues sets it back to zero.
     */
    private static long lastLogElapsed;
    private static long lastSampleLogElapsed;
    private static WeakReference<SharedPreferences> preferencesRef;
    /**
     * Held weakly, so the wrapper can be collected and rebuilt on a later getPreferences call.
     */
    private static WeakReference<PrefsWrapper> prefsWrapperRef;

    static {
        lastLogElapsed = 0L;
        lastSampleLogElapsed = 0L;
        StepPrefs.preferencesRef = null;
        StepPrefs.prefsWrapperRef = null;
    }

    public static boolean restoreAndReport(final Context context, final boolean openShare, final boolean userHasStepped) {
        final SharedPreferences preferences = getPreferences(context);
        final int shareFirst = preferences.getInt(StringDecoder.decode("", ""), -1);
        final int shareSecond = preferences.getInt(StringDecoder.decode("", ""), -1);
        final int shareThird = preferences.getInt(StringDecoder.decode("", ""), -1);
        final long shareTime = preferences.getLong(StringDecoder.decode("", ""), 0L);
        // A share counts as pending only when all three ints are non-negative and the time is
        // non-zero. The defaults -1 and 0 written when clearing fail this test.
        final boolean hasPending = shareTime != 0L && shareFirst >= 0 && shareSecond >= 0 && shareThird >= 0;
        if (hasPending) {
            if (openShare) {
                PlanStateTracker.getInstance(context).update(context);
                StepHelper.initSetting(context);
                ShareActivity.launch(context, shareFirst, shareSecond, shareThird, shareTime, true, true);
            }
            // Clearing goes through saveState, which also zeroes lastLogElapsed. Because of that,
            // the logging check below always fires on a call that clears.
            if (userHasStepped) {
                saveState(context, -1, -1, -1, 0L);
            }
        }
        if (StepPrefs.lastLogElapsed == 0L) {
            AppLogger.getInstance().log(context, String.format(Locale.getDefault(), StringDecoder.decode("", ""), hasPending, shareFirst, shareSecond, shareThird, shareTime));
            StepPrefs.lastLogElapsed = SystemClock.elapsedRealtime();
        }
        return hasPending;
    }

    public static boolean initUnitFlag(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        // A stored 0 means no decision yet. Once 1 or -1 is written, every later call returns
        // false.
        if (preferences.getInt(StringDecoder.decode("", ""), 0) != 0) {
            return false;
        }
        // true only when the recorded first date matches today's key. For example, a first call on
        // the first day writes 1 and returns true once.
        final boolean isFirstDay = StepUtils.getFirstDate(context) == DateUtil.todayKey();
        preferences.edit().putInt(StringDecoder.decode("", ""), (int) (isFirstDay ? 1 : -1)).apply();
        return isFirstDay;
    }

    public static boolean setFlagValue(final Context context, final Boolean b) {
        final SharedPreferences preferences = getPreferences(context);
        final boolean current = preferences.getBoolean(StringDecoder.decode("", ""), false);
        // A null argument makes this a pure read that returns the stored flag, defaulting to
        // false.
        if (b == null) {
            return current;
        }
        // Writes only on change and returns the requested value, not the previous one.
        if (current != b) {
            preferences.edit().putBoolean(StringDecoder.decode("", ""), (boolean)b).apply();
        }
        return b;
    }

    /**
     * Same read-or-write pattern as setFlagValue, on the key StringDecoder returns here.
     */
    public static boolean setFlagValueAlt(final Context context, final Boolean b) {
        final SharedPreferences preferences = getPreferences(context);
        final boolean current = preferences.getBoolean(StringDecoder.decode("", ""), false);
        if (b == null) {
            return current;
        }
        if (b != current) {
            preferences.edit().putBoolean(StringDecoder.decode("", ""), (boolean)b).apply();
        }
        return b;
    }

    public static boolean restoreState(final Context context) {
        // Launches any pending share and clears it in the same call.
        return restoreAndReport(context, true, true);
    }

    public static void reset(final Context context) {
        // A null array writes time 0 and -1 for the other sample values, so getSavedSample returns
        // null afterwards. With no StringBuilder, the values are logged through AppLogger.
        saveValues(context, null, null);
    }

    public static SharedPreferences getPreferences(final Context context) {
        final WeakReference<PrefsWrapper> prefsWrapperRef = StepPrefs.prefsWrapperRef;
        PrefsWrapper referent = (prefsWrapperRef != null) ? prefsWrapperRef.get() : null;
        if (referent == null) {
            // Mode 0 is Context.MODE_PRIVATE. Each rebuild goes through getProtectedContext again,
            // so the migration is attempted again too.
            final SharedPreferences sharedPreferences = getProtectedContext(context, StringDecoder.decode("", "")).getSharedPreferences(StringDecoder.decode("", ""), 0);
            StepPrefs.prefsWrapperRef = new WeakReference<PrefsWrapper>(referent = new PrefsWrapper(sharedPreferences));
        }
        // PrefsWrapper is returned as the SharedPreferences every other method uses.
        return referent;
    }

    // Keeps the preferences in device-protected storage so they can be read before unlock.
    public static Context getProtectedContext(final Context context, final String s) {
        if (!context.isDeviceProtectedStorage()) {
            final Context deviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
            // A failed move only logs a warning. The protected context is still returned, so reads
            // may then find an empty file.
            if (!deviceProtectedStorageContext.moveSharedPreferencesFrom(context, s)) {
                Log.w(StepPrefs.tag, StringDecoder.decode("", ""));
            }
            return deviceProtectedStorageContext;
        }
        return context;
    }

    public static long getStoredTimestamp(final Context context) {
        // Returns 0 when the value was never written.
        return getPreferences(context).getLong(StringDecoder.decode("", ""), 0L);
    }

    public static long[] getSavedSample(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        final long sampleTime = preferences.getLong(StringDecoder.decode("", ""), 0L);
        final int sampleIndex = preferences.getInt(StringDecoder.decode("", ""), -1);
        final long sampleFirst = preferences.getLong(StringDecoder.decode("", ""), -1L);
        final long sampleSecond = preferences.getLong(StringDecoder.decode("", ""), -1L);
        if (StepPrefs.lastSampleLogElapsed == 0L) {
            AppLogger.getInstance().log(context, String.format(Locale.getDefault(), StringDecoder.decode("", ""), sampleTime, sampleIndex, sampleFirst, sampleSecond));
            StepPrefs.lastSampleLogElapsed = SystemClock.elapsedRealtime();
        }
        // Any missing or negative part makes the whole sample invalid, so callers get null rather
        // than a partial array.
        if (sampleTime == 0L || sampleIndex < 0 || sampleFirst < 0L || sampleSecond < 0L) {
            return null;
        }
        // The order is time, index, first, second. This matches what saveValues expects, so the
        // array can be passed back unchanged. The int index is widened to long.
        return new long[] { sampleTime, sampleIndex, sampleFirst, sampleSecond };
    }

    public static void saveState(final Context context, final int i, final int j, final int k, final long l) {
        // Zeroing the marker makes the next restoreAndReport log the new state.
        StepPrefs.lastLogElapsed = 0L;
        AppLogger.getInstance().log(context, String.format(Locale.getDefault(), StringDecoder.decode("", ""), i, j, k, l));
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor putLong = preferences.edit().putInt(StringDecoder.decode("", ""), i).putInt(StringDecoder.decode("", ""), j).putInt(StringDecoder.decode("", ""), k).putLong(StringDecoder.decode("", ""), l);
        // The extra boolean is set only when all values are strictly positive, and nothing here
        // clears it. A zero int still counts as pending in restoreAndReport but does not set this
        // flag.
        if (i > 0 && j > 0 && k > 0 && l > 0L) {
            putLong.putBoolean(StringDecoder.decode("", ""), true);
        }
        putLong.apply();
    }

    public static void saveValues(final Context context, final long[] array, final StringBuilder sb) {
        long sampleTime = 0L;
        StepPrefs.lastSampleLogElapsed = 0L;
        int sampleIndex;
        long sampleFirst;
        long sampleSecond;
        // Any array that is not exactly four long is treated as a clear.
        if (array != null && array.length == 4) {
            sampleTime = array[0];
            // The cast keeps only the low 32 bits, so indexes beyond the int range change value.
            sampleIndex = (int)array[1];
            sampleFirst = array[2];
            sampleSecond = array[3];
        } else {
            sampleIndex = -1;
            sampleFirst = -1L;
            sampleSecond = -1L;
        }
        final String format = String.format(Locale.getDefault(), StringDecoder.decode("", ""), sampleTime, sampleIndex, sampleFirst, sampleSecond);
        // A caller-supplied builder collects the log text instead of AppLogger.
        if (sb != null) {
            sb.append(format);
        }
        else {
            AppLogger.getInstance().log(context, format);
        }
        getPreferences(context).edit().putLong(StringDecoder.decode("", ""), sampleTime).putInt(StringDecoder.decode("", ""), sampleIndex).putLong(StringDecoder.decode("", ""), sampleFirst).putLong(StringDecoder.decode("", ""), sampleSecond).apply();
    }

    public static void setLongValue(final Context context, final long n) {
        final SharedPreferences preferences = getPreferences(context);
        // Compared against a default of 0, so writing 0 to an absent key stores nothing.
        if (n != preferences.getLong(StringDecoder.decode("", ""), 0L)) {
            preferences.edit().putLong(StringDecoder.decode("", ""), n).apply();
        }
    }

    public static void setLongValueAlt(final Context context, final long n) {
        final SharedPreferences preferences = getPreferences(context);
        if (n != preferences.getLong(StringDecoder.decode("", ""), 0L)) {
            preferences.edit().putLong(StringDecoder.decode("", ""), n).apply();
        }
    }
}
