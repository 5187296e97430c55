package util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Sound volume for the cheer and whistle sounds of the result and workout screens.
 */
public class DisplayUtils {

    /** The media volume the user set, from 0 (muted) to 1 (loudest), as SoundPool.play takes it. */
    public static float getVolume(Context context) {
        if (context == null) return 1f;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return 1f;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) return 1f;
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }
}
