/*
 * Sends app events to Firebase Analytics, gated by a preference flag that is read once and then
 * cached. logEvent, logParam and logParamAndSync all end in logEventAndSync, which copies and
 * truncates the parameters and can count the event through EventLogger. The deprecated logArrays
 * and logPair build their bundle directly and never touch the counter. Event and key names are cut
 * to 40 characters and String values to 100 before sending.
 */
package ads.policy;

import app.base.StringDecoder;
import prefs.PrefsReader;
import app.util.EventLogger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    /**
     * Same as logEventAndSync with countEvent true, so every event sent this way is also counted.
     */
    public static void logEvent(Context context, String eventName, Bundle params) {
        logEventAndSync(context, eventName, params, true);
    }

    /**
     * Builds a new Bundle rather than sending params as given, so the caller's bundle is left
     * unchanged. Only String, Integer, Long, Float, Double and Boolean values are copied, and
     * other types are dropped without notice. A null context returns at once, a null params sends
     * the event with no parameters, and any exception from Firebase or the counter is printed and
     * swallowed.
     */
    public static synchronized void logEventAndSync(Context context, String eventName, Bundle params, boolean countEvent) {
        synchronized (AnalyticsLogger.class) {
            if (context == null) {
                return;
            }
            if (isEnabled(context)) {
                try {
                    Bundle truncated = new Bundle();
                    if (params != null) {
                        for (String key : params.keySet()) {
                            Object value = params.get(key);
                            if (value instanceof String) {
                                truncated.putString(truncateName(key), truncateValue((String) value));
                            } else if (value instanceof Integer) {
                                truncated.putInt(truncateName(key), ((Integer) value).intValue());
                            } else if (value instanceof Long) {
                                truncated.putLong(truncateName(key), ((Long) value).longValue());
                            } else if (value instanceof Float) {
                                truncated.putFloat(truncateName(key), ((Float) value).floatValue());
                            } else if (value instanceof Double) {
                                truncated.putDouble(truncateName(key), ((Double) value).doubleValue());
                            }
                            if (value instanceof Boolean) {
                                truncated.putBoolean(truncateName(key), ((Boolean) value).booleanValue());
                            }
                        }
                    }
                    FirebaseAnalytics.getInstance(context).logEvent(truncateName(eventName), truncated);
                    if (countEvent) {
                        EventLogger.onEventLogged(context);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    public static void logParam(Context context, String eventName, String paramName, String paramValue) {
        logParamAndSync(context, eventName, paramName, paramValue, false);
    }

    public static void logParamAndSync(Context context, String eventName, String paramName, String paramValue, boolean logPair) {
        // A null or empty paramName cannot serve as a bundle key, so the event goes out without
        // parameters.
        if (TextUtils.isEmpty(paramName)) {
            logEvent(context, eventName, null);
            if (logPair) {
                logEvent(context, StringDecoder.decode("", ""), null);
                return;
            }
            return;
        }
        Bundle bundle = new Bundle();
        // The value is not cut here; logEventAndSync later truncates it to 100 characters and the
        // key to 40.
        bundle.putString(paramName, paramValue);
        logEvent(context, eventName, bundle);
        if (logPair) {
            // The companion event holds the name and the value as two separate String entries of
            // one event.
            Bundle pair = new Bundle();
            pair.putString(StringDecoder.decode("", ""), truncateValue(paramName));
            pair.putString(StringDecoder.decode("", ""), truncateValue(paramValue));
            logEvent(context, StringDecoder.decode("", ""), pair);
        }
    }

    @Deprecated
    public static void logArrays(Context context, String eventName, String[] names, Object[] values) {
        // Only String and Long values are kept. Values are read by index up to names.length, so
        // values must be at least as long as names; an index error lands in the Throwable handler
        // and the event is dropped.
        if (context != null && isEnabled(context)) {
            try {
                Bundle bundle = new Bundle();
                if (values != null) {
                    if (names != null) {
                        int i = 0;
                        while (i < names.length) {
                            if (values[i] instanceof String) {
                                bundle.putString(truncateName(names[i]), truncateValue((String) values[i]));
                            } else if (values[i] instanceof Long) {
                                bundle.putLong(truncateName(names[i]), ((Long) values[i]).longValue());
                            }
                            i++;
                        }
                    }
                }
                FirebaseAnalytics.getInstance(context).logEvent(truncateName(eventName), bundle);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Deprecated
    public static void logPair(Context context, String first, String second) {
        // Wraps the two strings in a two-element array so logArrays stores them under two fixed
        // keys.
        logArrays(context, StringDecoder.decode("", ""), new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")}, new String[]{first, second});
    }

    /**
     * -1 means the preference has not been read yet. After the first read the field holds the
     * stored number, so later changes to the preference are not seen.
     */
    private static int enabledState = -1;

    private static boolean isEnabled(Context context) {
        if (enabledState == -1) {
            // The default of 1 keeps logging on; any other stored number turns it off.
            enabledState = PrefsReader.getInt(context, StringDecoder.decode("", ""), 1);
        }
        return enabledState == 1;
    }

    private static String truncateName(String name) {
        if (name == null) {
            return null;
        }
        // A 50-character name comes back as its first 40 characters; shorter names come back
        // unchanged.
        return name.substring(0, Math.min(40, name.length()));
    }

    private static String truncateValue(String value) {
        if (value == null) {
            return null;
        }
        return value.substring(0, Math.min(100, value.length()));
    }
}
