package app.speech2;

/** One text for VoiceOutput to speak, with the number of times to say it. */
public class SpeechRequest {
    public final String text;
    public final int repeat;

    public SpeechRequest(String text, int repeat) {
        this.text = text;
        this.repeat = repeat;
    }
}
