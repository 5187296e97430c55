/*
 * Acts as a front for analytics logging in which nearly every public method is an alias. Most
 * aliases funnel into logFull, which merges an optional value, suffix and number into one string.
 * logMessage then sends that string to AnalyticsLogger and, when StepUtils.isNotRestricted is
 * true, also to Logcat and AppLogger. The exception helpers log the message as an event and print
 * the stack trace; reportCrash records to Firebase Crashlytics, and logFormatted forwards
 * key/value arrays to EventLogger. Most failures raised while logging are caught and printed
 * rather than thrown to the caller.
 */
package app.util;

import app.base.StringDecoder;
import ads.policy.AnalyticsLogger;
import app.util.EventLogger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

public class LogUtils {
    public static void logSimple(Context context, String key, String value) {
        logFullAlt2(context, key, value, null, null);
    }

    public static void logTag(Context context, String key) {
        logWithExtra(context, key, "");
    }

    public static void logWithExtra(Context context, String key, String keyValue) {
        logFull(context, key, keyValue, "", null);
    }

    public static void logWithSuffix(Context context, String key, String keyValue, String suffix) {
        logFull(context, key, keyValue, suffix, null);
    }

    /**
     * Builds the logged value from up to three pieces joined by a decoded separator. With keyValue
     * "a", key2 "b" and value 5 the result is "a", separator, "b", separator, "5". With keyValue
     * "" and key2 "b" it is just "b". With key2 empty it is keyValue alone, and with every piece
     * empty or null logMessage receives null.
     */
    public static void logFull(Context context, String key, String keyValue, String key2, Long value) {
        if (TextUtils.isEmpty(keyValue)) {
            keyValue = null;
        }
        if (!TextUtils.isEmpty(key2)) {
            if (!TextUtils.isEmpty(keyValue)) {
                key2 = keyValue + StringDecoder.decode("", "") + key2;
            }
        } else {
            key2 = keyValue;
        }
        if (value != null) {
            if (TextUtils.isEmpty(key2)) {
                key2 = String.valueOf(value);
            } else {
                key2 = key2 + StringDecoder.decode("", "") + value;
            }
        }
        logMessage(context, key, key2);
    }

    /**
     * Identical to logFull, as is logFullAlt below.
     */
    public static void logFullAlt2(Context context, String key, String keyValue, String key2, Long value) {
        logFull(context, key, keyValue, key2, value);
    }

    public static void logFullAlt(Context context, String key, String keyValue, String key2, Long value) {
        logFull(context, key, keyValue, key2, value);
    }

    /**
     * An empty or null value sends the event key with an empty name and value. Otherwise the value
     * goes under a decoded parameter name.
     */
    public static void logMessage(Context context, String key, String keyValue) {
        try {
            if (TextUtils.isEmpty(keyValue)) {
                AnalyticsLogger.logParam(context, key, "", "");
            } else {
                AnalyticsLogger.logParam(context, key, StringDecoder.decode("", ""), keyValue);
            }
            if (StepUtils.isNotRestricted()) {
                // The decoded format string receives the key first and the value second, the same
                // arguments as the AppLogger line.
                Log.e(StringDecoder.decode("", ""), String.format(Locale.getDefault(), StringDecoder.decode("", ""), key, keyValue));
                AppLogger.getInstance().log(context, String.format(Locale.getDefault(), StringDecoder.decode("", ""), key, keyValue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void logException(Context context, String key, Throwable throwable, boolean b) {
        try {
            logWithExtra(context, StringDecoder.decode("", ""), key + StringDecoder.decode("", "")
                    + throwable.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            throwable.printStackTrace();
        }
        throwable.printStackTrace();
    }

    /**
     * A null throwable returns early. Otherwise it is recorded to Crashlytics and its trace is
     * printed locally as well.
     */
    public static void reportCrash(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            throwable.printStackTrace();
        }
        throwable.printStackTrace();
    }

    /**
     * Sends the event with a single decoded key and value pair.
     */
    public static void logEvent(Context context, String key) {
        logFormatted(context, key, new String[]{StringDecoder.decode("", "")}, new String[]{StringDecoder.decode("", "")});
    }

    /**
     * A null or empty key skips EventLogger entirely.
     */
    public static void logFormatted(Context context, String key, String[] keys, Object[] values) {
        try {
            if (!TextUtils.isEmpty(key)) {
                EventLogger.log(context, key, keys, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the text as the value of a fixed decoded event name; logInfo and logDebug both end here
     * with identical behaviour.
     */
    private static void logInternal(Context context, String keyValue) {
        try {
            logWithExtra(context, StringDecoder.decode("", ""), keyValue);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void logInfo(Context context, String key) {
        logInternal(context, key);
    }

    public static void logDebug(Context context, String key) {
        logInternal(context, key);
    }

    public static void logEvent(Context context, String key, String keyValue) {
        logWithExtra(context, key, keyValue);
    }

    /**
     * key2 passes through String.valueOf, so a null becomes the text "null" and is appended as the
     * suffix.
     */
    public static void logEvent(Context context, String key, String keyValue, Object key2) {
        logWithSuffix(context, key, keyValue, String.valueOf(key2));
    }

    public static void logEvent(Context context, String key, String keyValue, String key2, Long value) {
        logFull(context, key, keyValue, key2, value);
    }

    public static void log(Context context, String key) {
        logTag(context, key);
    }

    public static void log(Context context, String key, String keyValue) {
        logWithExtra(context, key, keyValue);
    }

    public static void logPage(Context context, String page) {
        logTag(context, page);
    }

    public static void logAction(Context context, String key, String keyValue, String key2) {
        logWithSuffix(context, key, keyValue, key2);
    }

    public static void logDetail(Context context, String key, String keyValue, String key2, Long value) {
        logFull(context, key, keyValue, key2, value);
    }

    public static void logWithParams(Context context, String key, String keyValue, String key2, Long value) {
        logFull(context, key, keyValue, key2, value);
    }

    public static void reportEvent(Context context, String key, String keyValue, String key2) {
        logWithSuffix(context, key, keyValue, key2);
    }

    public static void reportEventName(Context context, String key) {
        logTag(context, key);
    }

    /**
     * The long primitive is boxed and never null here, so logFull always appends the number.
     */
    public static void reportValue(Context context, String key, String keyValue, String key2, long value) {
        logFull(context, key, keyValue, key2, value);
    }

    public static void report(Context context, String key, String keyValue, String key2) {
        logWithSuffix(context, key, keyValue, key2);
    }

    /**
     * logError, reportError and reportException are all plain aliases of logException.
     */
    public static void logError(Context context, String key, Throwable throwable, boolean b) {
        logException(context, key, throwable, b);
    }

    public static void reportError(Context context, String key, Throwable throwable, boolean b) {
        logException(context, key, throwable, b);
    }

    public static void reportException(Context context, String key, Throwable throwable, boolean b) {
        logException(context, key, throwable, b);
    }

    /**
     * Both report overloads ignore any context and go straight to reportCrash.
     */
    public static void report(Throwable throwable) {
        reportCrash(throwable);
    }

    public static void report(Context context, Throwable throwable) {
        reportCrash(throwable);
    }
}
