/*
 * Runs one delayed announcement for a TickAnnouncer. When not muted, it marks the parent busy,
 * speaks the label name, queues one second of silence, then speaks delaySecs formatted as a time.
 * The formatted text goes to an AnnounceCallback, so busy and the listener settle only when that
 * utterance is reported back.
 */
package app.countdown;

import app.voice.VoiceOutput;
import app.speech2.TtsManager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

class AnnounceTask implements Runnable {

    final TickAnnouncer parent;
    final Context ctx;
    final int delaySecs;
    final BaseAnnouncer.CompletionListener completionListener;

    AnnounceTask(TickAnnouncer parent, Context ctx, int delaySec, BaseAnnouncer.CompletionListener cListener) {
        this.parent = parent;
        this.ctx = ctx;
        this.delaySecs = delaySec;
        this.completionListener = cListener;
    }

    public void run() {
        try {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                parent.busy = true;
                VoiceOutput.instance.speak(ctx, "" + parent.settings.label.name, false);
                String timeExerciseText = TimeFormatter.formatSeconds(ctx, delaySecs);
                TtsManager.getInstance(ctx).tts.playSilence(1000L, TextToSpeech.QUEUE_ADD, null);
                VoiceOutput.instance.speakWithCallback(ctx, "" + timeExerciseText, false, new AnnounceCallback(this, timeExerciseText));
            } else if (completionListener != null) {
                completionListener.onComplete();
            }
        } catch (Exception e) {
            // An exception is only printed, and the listener is not called from here.
            e.printStackTrace();
        }
    }
}
