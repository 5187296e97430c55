/*
 * Reads and writes the private SharedPreferences file "debug_prefs". Each call opens the file by
 * name, and the Companion forwards to the static methods, so both routes see the same values.
 */
package app.constants;

import android.content.Context;
import android.content.SharedPreferences;

/** The debug preferences ("debug_prefs"): values the debug pages set to override the app's own. */
public class Prefs {
    /** The Kotlin-style companion that Java callers reach the same store through. */
    public static final Companion companion = new Companion();

    /**
     * Instance methods that just forward to the static readers, so Java code holding companion
     * gets identical results.
     */
    public static class Companion {
        public String getString(Context context, String key, String defaultValue) {
            return readString(context, key, defaultValue);
        }

        public boolean getBoolean(Context context, String key, boolean defaultValue) {
            return Prefs.getBoolean(context, key, defaultValue);
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The context must not be null; Android hands back the same preferences object for the
        // same name within a process.
        return context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void writeString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, without reporting failure.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean readBoolean(Context context, String key) {
        // An absent key reads as false.
        return getBoolean(context, key, false);
    }
}
