/*
 * Called once per elapsed step with the total time. It speaks round elapsed marks, a quarter and a
 * half text when flag is set, a warning seven steps before the end, and a countdown of the last
 * five steps. announceDelayed defers to AnnounceTask.
 */
package app.countdown;

import config.BuildFlags;
import config.StringIds;
import app.workout.TimerSettings;
import app.voice.VoiceOutput;
import app.callback.StringCallback;

import android.content.Context;
import android.widget.TextView;

public class TickAnnouncer extends BaseAnnouncer {

    public TickAnnouncer(TimerSettings settings) {
        super(settings);
    }

    @Override
    protected String getAnnounceText(Context ctx) {
        return ctx.getString(StringIds.TICK_ANNOUNCE);
    }

    @Override
    public void onTick(final Context ctx, int step, final int time, final boolean flag, final TextView tv) {
        // Marks fall every 10 steps below 60, every 60 below 3600 and every 3600 after that,
        // except at the half and final steps. With time 120 this speaks 10 through 50, skipping 60
        // and 120.
        if (!VoiceOutput.instance.isMuted(ctx) && (step < 60 && step % 10 == 0 || step < 3600 && step % 60 == 0 || step % 3600 == 0) && step != time / 2 && step != time) {
            final String message = TimeFormatter.formatSeconds(ctx, step);
            busy = true;
            VoiceOutput.instance.speakWithCallback(ctx, message, true, new StringCallback() {
                public void onMessage(String text) {
                    if (TextMatcher.sameText(text, message)) busy = false;
                }
            });
        }
        // Integer division applies: time 45 puts the quarter at step 11 and the half at step 22.
        if (step == time / 4 && time >= 30 && flag) {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                busy = true;
                if (BuildFlags.SHOW_TEXT) tv.setText(tv.getText() + "\n" + getMidText(ctx));
                VoiceOutput.instance.speakWithCallback(ctx, getMidText(ctx), false, new StringCallback() {
                    public void onMessage(String text) {
                        if (TextMatcher.sameText(text, getMidText(ctx))) busy = false;
                    }
                });
            }
        }
        if (step == time / 2 && time >= 20 && flag) {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                busy = true;
                if (BuildFlags.SHOW_TEXT) tv.setText(tv.getText() + "\n" + getHalfText(ctx));
                VoiceOutput.instance.speakWithCallback(ctx, getHalfText(ctx), false, new StringCallback() {
                    public void onMessage(String text) {
                        if (TextMatcher.sameText(text, getHalfText(ctx))) busy = false;
                    }
                });
                logStep(ctx, 3);
            }
        }
        if (!VoiceOutput.instance.isMuted(ctx) && step == time - 7) {
            busy = true;
            final String message = getEarlyText(ctx);
            if (BuildFlags.SHOW_TEXT) tv.setText(tv.getText() + "\n" + message);
            VoiceOutput.instance.speakWithCallback(ctx, message, true, new StringCallback() {
                public void onMessage(String text) {
                    if (TextMatcher.sameText(text, message)) busy = false;
                }
            });
        }
        // With time 120, steps 115 to 119 speak 5 down to 1 and step 120 logs 2. This happens only
        // once earlier speech, such as the warning at step 113, is reported back; busy steps log
        // nothing.
        if (!busy && step >= time - 5 && step <= time) {
            if (step != time) {
                if (!VoiceOutput.instance.isMuted(ctx))
                    VoiceOutput.instance.speak(ctx, "" + (time - step), false);
                logStep(ctx, 1);
            } else {
                logStep(ctx, 2);
            }
        } else if (!busy) {
            logStep(ctx, 0);
        }
    }

    @Override
    public void announceDelayed(final Context ctx, final int delay, final BaseAnnouncer.CompletionListener listener) {
        // The 20 ms delay means a cancelPending call made before then drops the task.
        handler.postDelayed(new AnnounceTask(this, ctx, delay, listener), 20L);
    }

    public String getEarlyText(Context ctx) {
        return ctx.getString(StringIds.EARLY);
    }

    public String getMidText(Context ctx) {
        return ctx.getString(StringIds.MID);
    }

    public String getHalfText(Context ctx) {
        return ctx.getString(StringIds.HALF);
    }
}
