package app.callback;

/** Told the outcome when the user leaves the text-to-speech engine screens. */
public interface TtsEngineResult {
}
