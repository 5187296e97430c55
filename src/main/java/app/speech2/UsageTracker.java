package app.speech2;

import android.content.Context;

import app.util.EventLogger;

/** Sends the voice coach's counted events at once, as TtsManager does when the engine or the language changes. */
public class UsageTracker {
    private final Context context;

    private UsageTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UsageTracker get(Context context) {
        return new UsageTracker(context);
    }

    public void flush() {
        EventLogger.send(context);
    }
}
