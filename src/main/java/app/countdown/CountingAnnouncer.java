/*
 * Counts repetitions. It raises and speaks a count every fourth step and runs the intro without a
 * header. In phase mode it speaks the done text after the midpoint and counts down the last three
 * steps. count starts at zero, and this class only ever increments it.
 */
package app.countdown;

import android.content.Context;
import app.callback.StringCallback;
import config.StringIds;
import app.workout.TimerSettings;
import app.voice.VoiceOutput;

public class CountingAnnouncer extends BaseAnnouncer {

    public int count;

    public CountingAnnouncer(TimerSettings settings) {
        super(settings);
    }

    @Override
    protected String getHeaderText(Context ctx) {
        return "";
    }

    @Override
    public void onStep(Context ctx, int step, boolean flag, boolean logStep, boolean speak, ProgressListener progress) {
        if (step == 1) {
            announceIntroSilently(ctx, speak);
        }
        if (flag) {
            advanceCount(ctx, step, logStep, speak, progress);
        } else {
            announceFinalAt(ctx, step, logStep, speak);
        }
    }

    @Override
    public void onPhase(final Context ctx, int step, boolean flag, boolean speak) {
        // Example with time 30: step 7 speaks speechText if speak is set. Step 16 speaks the done
        // text and logs 3, then also 0. Steps 28, 29 and 30 speak 3, 2 and 1 and log 1, 1 and 2.
        // Steps past 30 do nothing.
        int time = settings.getDuration().time;
        if (step == 1) {
            announceIntroSilently(ctx, speak);
        }
        if (step == time / 2 + 1 && time >= 30) {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                busy = true;
                VoiceOutput.instance.speakWithCallback(ctx, getDoneText(ctx), false, new StringCallback() {
                    @Override
                    public void onMessage(String text) {
                        if (TextMatcher.sameText(text, getDoneText(ctx))) busy = false;
                    }
                });
            }
            logStep(ctx, 3);
        }
        if (time >= 15 && step == 7 && speak) {
            speakDelayed(ctx, settings.speechText, false, 0);
        }
        if (step > time - 3 && step <= time) {
            if (!VoiceOutput.instance.isMuted(ctx))
                VoiceOutput.instance.speak(ctx, "" + (time - step + 1), false);
            if (step == time) {
                logStep(ctx, 2);
            } else {
                logStep(ctx, 1);
            }
        } else if (step <= time) {
            logStep(ctx, 0);
        }
    }

    @Override
    public void announceDelayed(Context ctx, int step, CompletionListener listener) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    protected String getDoneText(Context ctx) {
        return ctx.getString(StringIds.DONE);
    }

    protected void announceCount(Context ctx, int count) {
        // Speaks the field, not the parameter; the only caller passes the same value.
        VoiceOutput.instance.speak(ctx, "" + this.count, true);
    }

    public void announceIntroSilently(Context ctx, boolean countdown) {
        // With speak false the intro callback skips its delayedText branch, so countdown has no
        // effect.
        announceIntro(ctx, countdown, false);
    }

    protected void advanceCount(final Context ctx, final int elapsed, boolean logStep, boolean skipSound, final BaseAnnouncer.ProgressListener progress) {
        int time = settings.getDuration().time;
        // Every fourth step advances the spoken count.
        if (elapsed % 4 == 1) {
            // Steps 1, 5, 9 and so on give counts 1, 2, 3. progress receives every count, but a
            // count reached while busy is neither spoken nor logged. With time 10, counts 7 to 9
            // log 1 and count 10 logs 2.
            count += 1;
            if (progress != null) progress.onProgress(count);
            if (count < time + 1) {
                if (!busy) {
                    if (count == time) {
                        logStep(ctx, 2);
                    } else if (count >= time - 3) {
                        logStep(ctx, 1);
                    } else {
                        logStep(ctx, 0);
                    }
                    if (!VoiceOutput.instance.isMuted(ctx)) {
                        announceCount(ctx, count);
                    }
                }
            } else {
                // This return occurs only when elapsed % 4 == 1, which is never step 7.
                return;
            }
        }
        if (time >= 4 && elapsed == 7 && logStep && skipSound) {
            speakDelayed(ctx, settings.speechText, false, 0);
        }
    }

    protected void announceFinalAt(Context ctx, int step, boolean logStep, boolean speak) {
        if (logStep && speak && step == 7) {
            speakDelayed(ctx, settings.speechText, true, 0);
        }
    }
}
