package bj;

import android.content.Context;
import android.media.AudioManager;

/** The volume of the goal cheer: the media stream's current level, from 0 to 1. */
public class SoundSettings {
    public static float getVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 1.0F;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0F / max : 1.0F;
    }
}
