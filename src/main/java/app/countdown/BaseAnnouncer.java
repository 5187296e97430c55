/*
 * Base voice announcer for a workout timer. It speaks an intro for the current item, counts down
 * the last steps and posts delayed utterances on a Handler. Subclasses override the empty hooks
 * and the text getters. The shared busy flag is set when an utterance is queued and cleared by a
 * StringCallback once the speech layer reports matching text ignoring case; subclasses check it to
 * skip counts that would overlap other speech.
 */
package app.countdown;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import app.base.StringDecoder;
import app.callback.StringCallback;
import app.speech2.Analytics;
import app.speech2.SpeechRequest;
import config.StringIds;
import app.workout.TimerSettings;
import app.voice.VoiceOutput;

public class BaseAnnouncer {

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that builds the
     * announcer, so that thread must have one.
     */
    protected Handler handler = new Handler();
    protected TimerSettings settings;
    /**
     * Shared with subclasses and AnnounceCallback. It is true while a queued utterance has not yet
     * been matched by its callback.
     */
    protected boolean busy;

    public BaseAnnouncer(TimerSettings settings) {
        this.settings = settings;
    }

    /**
     * speakText calls this hook just before speaking; the base version ignores addPauseHeader and
     * returns text unchanged.
     */
    protected String prepareText(boolean addPauseHeader, String text) {
        return text;
    }

    protected String getPauseText(Context ctx) {
        return ctx.getString(StringIds.PAUSE);
    }

    protected String getHeaderText(Context ctx) {
        return ctx.getString(StringIds.HEADER);
    }

    protected String getUnitText(Context ctx) {
        return ctx.getString(StringIds.UNIT);
    }

    protected String getAnnounceText(Context ctx) {
        return ctx.getString(StringIds.ANNOUNCE);
    }

    public void cancelPending() {
        // Drops every runnable still waiting on this handler, including delayed texts and
        // TickAnnouncer's AnnounceTask. It does not touch VoiceOutput.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void announce(Context ctx) {
        VoiceOutput.instance.speak(ctx, getAnnounceText(ctx), true);
    }

    public void announceWithCallback(final Context ctx, final StringCallback callback) {
        // There are three routes. When analytics opt-out, a network block or a consent block
        // applies, nothing is spoken and the callback fires after 1000 ms. When the engine is
        // ready, the text is spoken and the callback still fires on the fixed 1000 ms timer.
        // Otherwise the callback fires only on a matching report.
        if (Analytics.isOptedOut(ctx) || Analytics.isNetworkBlocked() || Analytics.getConsentManager().isBlocked(ctx)) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    callback.onMessage(getAnnounceText(ctx));
                }
            }, 1000L);
        } else if (VoiceOutput.instance.getEngine().isReady()) {
            VoiceOutput.instance.speak(ctx, getAnnounceText(ctx), true);
            handler.postDelayed(new Runnable() {
                public void run() {
                    callback.onMessage(getAnnounceText(ctx));
                }
            }, 1000L);
        } else {
            VoiceOutput.instance.speakWithCallback(ctx, getAnnounceText(ctx), true, new StringCallback() {
                public void onMessage(String text) {
                    if (TextMatcher.sameText(text, getAnnounceText(ctx))) {
                        callback.onMessage(text);
                    }
                }
            });
        }
    }

    public void onTick(Context ctx, int elapsed, int total, boolean speak, TextView tv) {
    }

    public void onStep(Context ctx, int step, boolean logStep, boolean isLast, boolean speak, BaseAnnouncer.ProgressListener cb) {
    }

    public void onPhase(Context ctx, int step, boolean logStep, boolean speak) {
    }

    public void startAnnounce(Context ctx, boolean appendExtra) {
        announceIntro(ctx, appendExtra, true);
    }

    /**
     * Speaks, in order: the header, the duration, the unit when the header setting is on, and the
     * item name. For an item with a tip it then speaks half the duration and the pause text, so
     * duration 30 gives "30" and then "15". The name and the pause text share cb.
     */
    public void announceIntro(final Context ctx, final boolean appendExtra, final boolean speak) {
        try {
            if (!VoiceOutput.instance.isMuted(ctx)) {
                StringCallback cb = new StringCallback() {
                    public void onMessage(String text) {
                        // The null check is needed because sameText dereferences its first
                        // argument.
                        if (text != null) {
                            // Fires only when speak is set and the item's last utterance is
                            // reported: the name when there is no tip, or the pause text when
                            // there is one. delayedText then follows after one second, but only
                            // when appendExtra is set and there are items.
                            if (speak && (!settings.getCurrent().hasTip && TextMatcher.sameText(text, settings.getCurrent().name)
                                    || settings.getCurrent().hasTip
                                    && TextMatcher.sameText(text, getPauseText(ctx)))) {
                                busy = false;
                                if (!appendExtra) return;
                                if (settings.items != null && settings.items.size() > 0) {
                                    speakDelayed(ctx, settings.delayedText, false, 1000L);
                                }
                            }
                            // This clears busy for the same last utterance even when speak is
                            // false, which is how silent intros release the flag.
                            if (settings.getCurrent().hasTip) {
                                if (TextMatcher.sameText(text, getPauseText(ctx))) {
                                    busy = false;
                                }
                            } else if (TextMatcher.sameText(text, settings.getCurrent().name)) {
                                busy = false;
                            }
                            if (TextMatcher.sameText(text, settings.delayedText)) {
                                busy = false;
                                VoiceOutput.instance.speakWithCallback(ctx, " ", false, null);
                            }
                        }
                    }
                };
                busy = true;
                VoiceOutput.instance.speak(ctx, getHeaderText(ctx), false);
                VoiceOutput.instance.speak(ctx, "" + settings.getDuration().time, false);
                if (settings.isHeaderEnabled())
                    VoiceOutput.instance.speak(ctx, getUnitText(ctx), false);
                VoiceOutput.instance.speakWithCallback(ctx, settings.getCurrent().name, false, cb);
                if (settings.getCurrent().hasTip) {
                    VoiceOutput.instance.speak(ctx, "" + settings.getDuration().time / 2, false);
                    VoiceOutput.instance.speakWithCallback(ctx, getPauseText(ctx), false, cb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void announceDelayed(final Context ctx, final int delay, final BaseAnnouncer.CompletionListener listener) {
    }

    public void onCountdownTick(final Context ctx, final int elapsed, int total, final boolean speak, boolean countdown, boolean skipSound) {
        // At elapsed == total - 1 the intro starts, with the extra text only when total is 15 or
        // more; total 10 calls startAnnounce(ctx, false) at elapsed 9.
        if (elapsed == total - 1) {
            startAnnounce(ctx, total >= 15);
        }
        // Elapsed values 3, 2 and 1 are spoken and logged as 1, 1 and 2. Values above 3 log 0, and
        // 0 logs nothing.
        if (elapsed <= 3 && elapsed > 0) {
            if (!VoiceOutput.instance.isMuted(ctx))
                VoiceOutput.instance.speak(ctx, "" + elapsed, false);
            if (elapsed == 1) {
                logStep(ctx, 2);
            } else {
                logStep(ctx, 1);
            }
        }
        if (elapsed > 3) {
            logStep(ctx, 0);
        }
    }

    public void onBegin(Context ctx) {
    }

    public void onTickAlt(Context ctx, int elapsed, int total, boolean flag, boolean countdown, boolean skipSound) {
    }

    public void onEnd(Context ctx, boolean flag) {
    }

    public void speakDelayed(final Context context, final String text, final boolean flag, final long delairedMillis) {
        speakText(context, text, false, flag, delairedMillis);
    }

    public void speakText(final Context ctx, final String text, final boolean addPauseHeader, final boolean flag, final long delayMillis) {
        // Empty or null text schedules nothing. busy is set when the runnable runs, not when it is
        // posted, and is cleared only when the report matches the prepared message.
        if (!TextUtils.isEmpty(text)) {
            try {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        busy = true;
                        final String message = prepareText(addPauseHeader, text);
                        VoiceOutput.instance.speakRequest(ctx, new SpeechRequest(message, 1), flag, new StringCallback() {
                            public void onMessage(String text) {
                                if (TextMatcher.sameText(text, message)) {
                                    busy = false;
                                }
                            }
                        }, true);
                    }
                }, delayMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void logStep(Context ctx, int step) {
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + step);
    }

    public interface ProgressListener {
        void onProgress(int target);
    }

    public interface CompletionListener {
        void onComplete();
    }
}
