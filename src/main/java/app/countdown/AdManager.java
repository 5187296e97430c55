package app.countdown;

/**
 * Settings of the exercise player's video and countdown pages: the player configuration handed to
 * the video view, and the delay before the countdown starts.
 */
public class AdManager {
    public static final AdManager instance = new AdManager();

    private final String config = "";
    private int delay;

    public String getConfig() {
        return config;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
