package app.debug;

/** Whether the debug overrides apply; off in this release build. */
public class DebugConfig {
    public static boolean enabled = false;
}
