/*
 * Handles the start. The per-step countdown is the base one. onBegin speaks the BEGIN text when
 * not muted and sets busy until that text is reported back ignoring case.
 */
package app.countdown;

import android.content.Context;
import app.callback.StringCallback;
import config.StringIds;
import app.workout.TimerSettings;
import app.voice.VoiceOutput;

public class StartAnnouncer extends BaseAnnouncer {

    public StartAnnouncer(TimerSettings settings) {
        super(settings);
    }

    @Override
    public void onCountdownTick(Context ctx, int step, int total, boolean flag, boolean logStep, boolean skipSound) {
        // Delegates unchanged, so this behaves exactly like the base method.
        super.onCountdownTick(ctx, step, total, flag, logStep, skipSound);
    }

    @Override
    public void onBegin(Context ctx) {
        try {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                final String message = ctx.getString(StringIds.BEGIN);
                busy = true;
                VoiceOutput.instance.speakWithCallback(ctx, message, true, new StringCallback() {
                    public void onMessage(String text) {
                        if (TextMatcher.sameText(message, text)) busy = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
