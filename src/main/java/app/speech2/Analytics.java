package app.speech2;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import app.callback.StringCallback;
import app.context.AppContextProvider;
import app.ui.PlanType;
import app.util.EventLogger;

/**
 * The voice coach's switches and reports: the sound switches kept in TtsPreferences, the paid
 * state, speaking through TtsManager, and its events sent as analytics events.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /** Paid users see no ads in the player; unpaid without a confirmed purchase. */
    public static boolean isPremium(Context context) {
        return PlanType.hasActivePurchase(context);
    }

    /** "Mute all": nothing is spoken. */
    public static boolean isOptedOut(Context context) {
        return TtsPreferences.INSTANCE.isAllSoundMute();
    }

    public static void setOptedOut(Context context, boolean mute) {
        TtsPreferences.INSTANCE.setAllSoundMute(mute);
    }

    /** The voice is muted. */
    public static boolean isNetworkBlocked() {
        return TtsPreferences.INSTANCE.isVoiceMute();
    }

    public static Analytics getConsentManager() {
        return INSTANCE;
    }

    /** No usable text-to-speech engine. */
    public boolean isBlocked(Context context) {
        return !TtsSettings.getInstance().isAvailable(context);
    }

    /** The coach's tips are off (the speaker is muted). */
    public boolean isDisabled(Context context) {
        return TtsPreferences.INSTANCE.isSpeakerMute();
    }

    public void setDisabled(Context context, boolean disabled) {
        TtsPreferences.INSTANCE.setSpeakerMute(disabled);
    }

    public void setDefaultEngine(Context context, TextToSpeech.EngineInfo engineInfo) {
        if (engineInfo == null) {
            return;
        }
        TtsPreferences.INSTANCE.setTtsEngineName(engineInfo.name);
        TtsPreferences.INSTANCE.setTtsEngineLabel(engineInfo.label);
    }

    /** The user is sent to install the voice data of this engine, which becomes the default. */
    public void logInstall(Context context, TextToSpeech.EngineInfo engineInfo) {
        logEvent("TTS install data", engineInfo.name);
        setDefaultEngine(context, engineInfo);
    }

    public void reportRetry(Context context) {
        logEvent("TTS retry", TtsPreferences.INSTANCE.getTtsEngineName());
    }

    public void logEvent(String title, String detail) {
        Context context = AppContextProvider.getContext();
        if (context != null) {
            EventLogger.log(context, title, detail);
        }
    }

    public void speak(Context context, String text, boolean flush, StringCallback callback) {
        TtsManager.getInstance(context).speakWithCallback(context, text, flush, callback);
    }

    /** Stops what is being spoken and speaks this text at once. */
    public void speakNow(Context context, String text, boolean flush, StringCallback callback) {
        TtsManager manager = TtsManager.getInstance(context);
        manager.stopTts();
        manager.speakWithCallback(context, text, flush, callback);
    }
}
