package config;

/** Run-time debug switches; off in this release build, the debug page flips some of them. */
public class DebugFlags {
    public static boolean enabled = false;
    public static boolean isDebug = false;
    public static boolean uvSwitch = false;
}
