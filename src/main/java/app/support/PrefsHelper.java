/*
 * Stores three string values in one private SharedPreferences file, with keys adjusted by device
 * type. Each getter and setter passes its base key through withVariantSuffix, so TV, tablet and
 * watch devices keep values apart from other devices. All public methods are static synchronized
 * on the class, so calls from different threads run one at a time.
 */
package app.support;

import config.DeviceType;
import app.base.StringDecoder;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static final String KEY_PRIMARY = StringDecoder.decode("", "");
    public static final String KEY_SECONDARY = StringDecoder.decode("", "");
    public static final String KEY_TERTIARY = StringDecoder.decode("", "");

    /**
     * Checks run in the order TV, tablet, watch, and the first match decides the suffix; a device
     * that matches none keeps the base key.
     */
    public static String withVariantSuffix(String base) {
        if (DeviceType.isTv()) {
            return base + StringDecoder.decode("", "");
        }
        if (DeviceType.isTablet()) {
            return base + StringDecoder.decode("", "");
        }
        if (DeviceType.isWatch()) {
            return base + StringDecoder.decode("", "");
        }
        return base;
    }

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
    }

    public static synchronized String getPrimaryValue(Context context) {
        return getString(context, withVariantSuffix(KEY_PRIMARY), "");
    }

    public static synchronized String getSecondaryValue(Context context, String defValue) {
        return getString(context, withVariantSuffix(KEY_SECONDARY), defValue);
    }

    public static synchronized void setSecondaryValue(Context context, String value) {
        putStringSync(context, withVariantSuffix(KEY_SECONDARY), value);
    }

    /**
     * Primary and secondary values are written with commit, which writes to disk before returning.
     */
    public static synchronized void setPrimaryValue(Context context, String value) {
        putStringSync(context, withVariantSuffix(KEY_PRIMARY), value);
    }

    public static synchronized String getTertiaryValue(Context context) {
        return getString(context, withVariantSuffix(KEY_TERTIARY), "");
    }

    public static synchronized void setTertiaryValue(Context context, String value) {
        // The tertiary value is written with apply, which updates memory at once and writes to
        // disk in the background.
        putStringAsync(context, withVariantSuffix(KEY_TERTIARY), value);
    }

    /**
     * Returns def when the key is missing.
     */
    public static synchronized String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static synchronized void putStringAsync(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static synchronized void putStringSync(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
