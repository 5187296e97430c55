package app.speech2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The voice settings' second store: the same tts_sp file in device-protected storage, readable
 * before the user unlocks the phone. Null when there is no context.
 */
public class PrefsProvider {
    private static final String FILE_NAME = "tts_sp";

    public static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        Context storage = context.createDeviceProtectedStorageContext();
        return storage.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
