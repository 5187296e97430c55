package app.tts;

import android.content.Context;

import app.speech2.TtsManager;

/** Brings the voice coach's text-to-speech manager up ahead of its first announcement. */
public class TTSHelper {
    public static void prepare(Context context) {
        TtsManager.getInstance(context.getApplicationContext());
    }
}
