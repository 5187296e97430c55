/*
 * Handles the finish. The alternate tick hook reuses the base countdown. onEnd speaks the END text
 * when not muted and holds busy until that text is reported back ignoring case.
 */
package app.countdown;

import android.content.Context;
import app.callback.StringCallback;
import config.StringIds;
import app.workout.TimerSettings;
import app.voice.VoiceOutput;

public class FinishAnnouncer extends BaseAnnouncer {

    public FinishAnnouncer(TimerSettings settings) {
        super(settings);
    }

    @Override
    public void onTickAlt(Context ctx, int step, int total, boolean flag, boolean logStep, boolean skipSound) {
        // Arguments keep their positions, so flag becomes speak and logStep becomes countdown.
        onCountdownTick(ctx, step, total, flag, logStep, skipSound);
    }

    @Override
    public void onEnd(Context ctx, boolean flag) {
        try {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                final String message = ctx.getString(StringIds.END);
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
