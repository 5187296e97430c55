package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "settings" preferences: sound and time-mode switches of the workout screens, the saved
 * states of the privacy dialog's switches, and text settings such as the TTS filter. INSTANCE
 * reads through the application context it was last given; before that it answers defaults.
 */
public class SettingsStore {
    public static final SettingsStore INSTANCE = new SettingsStore(null);
    private static Context appContext;
    private final Callback callback;

    /** Told when the settings change. */
    public interface Callback {
        void onSettingsChanged();
    }

    private SettingsStore(Callback callback) {
        this.callback = callback;
    }

    public static SettingsStore create(Callback callback) {
        return new SettingsStore(callback);
    }

    public static SettingsStore getInstance(Context context) {
        remember(context);
        return INSTANCE;
    }

    private static void remember(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        remember(context);
        return appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        return appContext == null ? null : getPreferences(appContext);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
            if (callback != null) {
                callback.onSettingsChanged();
            }
        }
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    /** The workout settings dialog's "mute all" switch, the one the player pages read (Analytics.isOptedOut). */
    public boolean isSoundEnabled() {
        return !app.speech2.TtsPreferences.INSTANCE.isAllSoundMute();
    }

    public boolean isTimeMode() {
        return getBoolean("time_mode", false);
    }

    public void setTimeMode(boolean timeMode) {
        putBoolean("time_mode", timeMode);
    }

    public void saveSwitchTwoState(boolean checked) {
        putBoolean("switch_two_state", checked);
    }

    public void saveSwitchThreeState(boolean checked) {
        putBoolean("switch_three_state", checked);
    }

    public boolean getSavedSwitchTwoState() {
        return getBoolean("switch_two_state", false);
    }

    public boolean getSavedSwitchThreeState() {
        return getBoolean("switch_three_state", false);
    }
}
