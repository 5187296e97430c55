package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.content.Context;
import android.media.SoundPool;

import java.lang.ref.WeakReference;

import util.DisplayUtils;

/**
 * Plays the celebration sound once it is loaded, at the media volume the user set. The screen is
 * held weakly, so a late load does not keep a closed screen alive.
 */
public class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    private final WeakReference<Context> contextRef;

    public SoundLoadListener(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Context context = contextRef.get();
        if (context == null || status != 0) return;
        float volume = DisplayUtils.getVolume(context);
        soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
    }
}
