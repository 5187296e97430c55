/*
 * Holds one process-wide switch in a single eagerly created instance. The switch starts false and
 * keeps its value only until the process ends.
 */
package settings;

/** Switches the ad SDK was started with. */
public class InitFlags {
    private static final InitFlags instance = new InitFlags();
    private boolean captureEnabled;

    public static InitFlags getInstance() {
        return instance;
    }

    public void setCaptureEnabled(boolean captureEnabled) {
        this.captureEnabled = captureEnabled;
    }

    public boolean isCaptureEnabled() {
        return captureEnabled;
    }
}
