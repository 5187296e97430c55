package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local store of the values that the remote configuration hands the app (a value per key, kept
 * as text in the "remote_config" preferences). The fetchers write it with putString; every reader
 * falls back to its default while a key has never been fetched.
 */
public class PrefsReader {
    private static final String NAME = "remote_config";

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            return getPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        String value = getString(context, key, "");
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** An int field of a JSON object stored under remoteKey, or defaultValue. */
    public static int getIntFrom(Context context, String remoteKey, String key, int defaultValue) {
        try {
            JSONObject object = new JSONObject(getString(context, remoteKey, ""));
            return object.optInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The value for one ad placement: a JSON object stored under key, field placementId. */
    public static int getPlacementInt(Context context, String placementId, String key, int defaultValue) {
        return getIntFrom(context, key, placementId, defaultValue);
    }

    /** A config stored under configName, read from the object stored under payloadKey first. */
    public static String getPrefFromStore(Context context, String payloadKey, String configName, String defaultValue) {
        try {
            JSONObject object = new JSONObject(getString(context, payloadKey, ""));
            if (object.has(configName)) {
                return object.getString(configName);
            }
        } catch (Exception ignored) {
        }
        return getPref(context, configName, defaultValue);
    }

    public static String getPref(Context context, String configName, String defaultValue) {
        return getString(context, configName, defaultValue);
    }

    public static int getReportLevel(Context context) {
        return getInt(context, "report_level", 0);
    }

    public static String getReportUrl(Context context) {
        return getString(context, "report_url", "");
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
    }

    public static int getMemoryThresholdPercent(Context context) {
        return getInt(context, "memory_threshold_percent", 0);
    }

    public static int getMinFreeMemoryMb(Context context) {
        return getInt(context, "min_free_memory_mb", 0);
    }

    public static boolean isVolumeAdjustDisabled(Context context) {
        return getInt(context, "volume_adjust_disabled", 0) != 0;
    }

    /** Whether text holds one of the words of the stored ad filter list (a JSON array). */
    public static boolean isFiltered(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JSONArray words = new JSONArray(getString(context, "ad_filter_words", "[]"));
            String lower = text.toLowerCase();
            for (int i = 0; i < words.length(); i++) {
                String word = words.optString(i);
                if (!TextUtils.isEmpty(word) && lower.contains(word.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static int readInt(Context context, String key, int defaultValue) {
        return getInt(context, key, defaultValue);
    }

    // Settings the ad SDK initializer keeps between starts.
    public static void setChannelId(Context context, String channelId) {
        getPreferences(context).edit().putString("sdk_channel_id", channelId).apply();
    }

    public static void setRetryLimit(Context context, int retryLimit) {
        getPreferences(context).edit().putInt("sdk_retry_limit", retryLimit).apply();
    }

    public static void setAppId(Context context, String appId) {
        getPreferences(context).edit().putString("sdk_app_id", appId).apply();
    }

    public static void setConsent(Context context, Boolean consent) {
        getPreferences(context).edit().putBoolean("sdk_consent", consent != null && consent).apply();
    }

    public static int getLogLevel(Context context) {
        return getPreferences(context).getInt("sdk_log_level", -1);
    }

    public static void setLogLevel(Context context, int logLevel) {
        getPreferences(context).edit().putInt("sdk_log_level", logLevel)
                .putLong("sdk_last_update_time", System.currentTimeMillis()).apply();
    }

    public static long getLastUpdateTime(Context context) {
        return getPreferences(context).getLong("sdk_last_update_time", 0L);
    }

    /** True when the stored consent is a refusal. */
    public static boolean isRestrictedByUser(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.contains("sdk_consent") && !preferences.getBoolean("sdk_consent", true);
    }

    public static boolean isRestrictedByRegion(Context context) {
        return getInt(context, "sdk_region_restricted", 0) != 0;
    }
}
