package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether some app is playing music right now.
 */
public class AudioState {

    public static boolean isPlaying(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager != null && manager.isMusicActive();
    }
}
