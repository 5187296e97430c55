package system;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether the phone is set to silent or vibrate, so that sound would not be heard.
 */
public class SystemAudioUtils {

    public static boolean isAudioActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager != null && manager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
