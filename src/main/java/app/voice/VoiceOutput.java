/*
 * Speaks texts through one lazily created TextToSpeech engine. speakWithCallback creates the
 * engine through start, then either speaks the text at once or, until onEngineInit reports
 * success, holds it in the waiting list. say gives each utterance an id and files the Pending
 * under that id when it has a callback. The progress listener's onDone or onError takes it back
 * out and posts the callback to the main thread. waiting, callbacks and nextId are shared between
 * caller threads and the engine's callbacks, so they are touched only under the instance lock.
 */
package app.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.StringCallback;
import app.speech2.Analytics;
import app.speech2.SpeechRequest;

/**
 * The voice of the exercise player: speaks the announcers' texts through the system
 * TextToSpeech, queued or flushing what is queued, and tells a caller when its text has been
 * spoken (the callback gets the text back). Texts asked for before the engine is ready wait for
 * it.
 */
public class VoiceOutput {

    /**
     * Both names refer to the same object, so callers using either one share one engine and one
     * queue.
     */
    public static final VoiceOutput instance = new VoiceOutput();
    public static final VoiceOutput INSTANCE = instance;

    private final Engine engine = new Engine();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Pending> callbacks = new HashMap<>();
    private final List<Pending> waiting = new ArrayList<>();
    /**
     * Counts up for each utterance to make its id. It is only changed inside say, which runs under
     * the lock.
     */
    private int nextId;

    /** The TextToSpeech engine and whether it has started. */
    public static class Engine {
        TextToSpeech tts;
        /**
         * volatile because isReady reads the flag without taking the lock.
         */
        volatile boolean ready;

        public boolean isReady() {
            return ready;
        }
    }

    private static class Pending {
        final String text;
        final boolean flush;
        final StringCallback callback;

        Pending(String text, boolean flush, StringCallback callback) {
            this.text = text;
            this.flush = flush;
            this.callback = callback;
        }
    }

    public Engine getEngine() {
        return engine;
    }

    /** The voice is muted while the settings dialog's mute switch (Analytics.isOptedOut) is on. */
    public boolean isMuted(Context context) {
        return Analytics.isOptedOut(context);
    }

    public void speak(Context context, String text, boolean flush) {
        speakWithCallback(context, text, flush, null);
    }

    public void speakRequest(Context context, SpeechRequest request, boolean flush, StringCallback callback, boolean queue) {
        // A repeat of zero or less still speaks once. Only the first round may flush, and only
        // when queue is false; only the last round carries the callback. With repeat 3, flush true
        // and queue false, the text is spoken with QUEUE_FLUSH, QUEUE_ADD, QUEUE_ADD, and the
        // callback fires once, after the third.
        for (int i = 0; i < Math.max(1, request.repeat); i++) {
            speakWithCallback(context, request.text, flush && i == 0 && !queue, i == Math.max(1, request.repeat) - 1 ? callback : null);
        }
    }

    public synchronized void speakWithCallback(Context context, String text, boolean flush, StringCallback callback) {
        // A null text is dropped, and its callback never fires.
        if (text == null) {
            return;
        }
        Pending pending = new Pending(text, flush, callback);
        // Starts the engine before checking ready, so the first text waits for initialization.
        start(context);
        if (engine.ready) {
            say(pending);
        } else {
            // A flushing text drops the texts still waiting, as QUEUE_FLUSH would drop the
            // engine's queue.
            if (flush) {
                waiting.clear();
            }
            waiting.add(pending);
        }
    }

    private void start(Context context) {
        // The engine is created only once. With a null context nothing starts, and texts stay
        // waiting until a later call supplies one.
        if (engine.tts != null || context == null) {
            return;
        }
        engine.tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        // Both done and error end an utterance, so a caller's callback fires even when speaking
        // failed.
        engine.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                finished(utteranceId);
            }
        });
    }

    private synchronized void onEngineInit(int status) {
        // On failure tts is set back to null so the next speak tries a new engine. The waiting
        // texts are dropped and their callbacks never fire.
        if (status != TextToSpeech.SUCCESS) {
            engine.tts = null;
            waiting.clear();
            return;
        }
        engine.ready = true;
        // Waiting texts are spoken in the order they came, each with its own flush mode.
        for (Pending pending : waiting) {
            say(pending);
        }
        waiting.clear();
    }

    private void say(Pending pending) {
        String id = "voice_" + (nextId++);
        if (pending.callback != null) {
            callbacks.put(id, pending);
        }
        int mode = pending.flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
        engine.tts.speak(pending.text, mode, new Bundle(), id);
    }

    private void finished(String utteranceId) {
        final Pending pending;
        // Only the map removal holds the lock. The callback then runs on the main looper, outside
        // the lock.
        synchronized (this) {
            pending = callbacks.remove(utteranceId);
        }
        if (pending != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pending.callback.onMessage(pending.text);
                }
            });
        }
    }

    /** Stops speaking and drops what is queued. */
    public synchronized void stop(Context context) {
        // Clearing callbacks means utterances cut off by this stop never report back. ready is
        // left set.
        waiting.clear();
        callbacks.clear();
        if (engine.tts != null) {
            engine.tts.stop();
        }
    }
}
