/*
 * Wraps one private SharedPreferences file behind a lazily created process-wide instance. The file
 * is opened through the context returned by ContextUtils.getDeviceProtectedContext and wrapped in
 * a PrefsWrapper. Getters pass keys and defaults straight through. Putters write with apply, while
 * clear writes with commit.
 */
package util.prefs;

import common.ContextUtils;

import app.lottie.PrefsWrapper;

import app.base.StringDecoder;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static final String DECODED_CONSTANT = StringDecoder.decode("", "");

    private static PrefsStore instance;

    private SharedPreferences prefs;


    /**
     * The context passed on the first call is the one used, and contexts passed on later calls are
     * ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }

        return instance;
    }

    /**
     * Replaces the given context with the one from ContextUtils before opening the preferences
     * file in private mode.
     */
    protected PrefsStore(Context context) {
        context = ContextUtils.getDeviceProtectedContext(context, StringDecoder.decode("", ""));
        prefs = new PrefsWrapper(context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE));
    }

    /**
     * commit writes the cleared file before returning, unlike the apply used by the put methods.
     */
    public void clear() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    /**
     * Returns the PrefsWrapper rather than the preferences object it wraps.
     */
    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * apply returns before the write reaches disk, and every putter below works the same way.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
