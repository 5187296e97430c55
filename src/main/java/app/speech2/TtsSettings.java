package app.speech2;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the text-to-speech set-up shared by the voice screens: whether the engine can speak
 * (kept in {@link TtsPreferences}), and the engines tried one after another while looking for one
 * with a voice in the device language.
 */
public class TtsSettings {

    private static final TtsSettings INSTANCE = new TtsSettings();

    /** Engines still to try, and the one being tried. */
    public final List<TextToSpeech.EngineInfo> engines = new ArrayList<>();
    public int engineIndex = 0;

    /** The system Pico engine, kept as the last resort while other engines are tried. */
    public boolean picoFallback = false;
    public String picoLabel = "";
    public JSONArray picoVoices = new JSONArray();

    /** Debug switches: speak every text, and pick texts in turn instead of at random. */
    public boolean enabled = false;
    public boolean rotationEnabled = false;

    public static TtsSettings get() {
        return INSTANCE;
    }

    public static TtsSettings getInstance() {
        return INSTANCE;
    }

    public void update(Context context, boolean available) {
        TtsPreferences.INSTANCE.setTtsCanUse(available);
    }

    public boolean isAvailable(Context context) {
        return TtsPreferences.INSTANCE.isTtsCanUse();
    }
}
