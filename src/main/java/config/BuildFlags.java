package config;

/** Compile-time switches of this release build: the debug-only views and texts are off. */
public class BuildFlags {
    public static final boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean popupEnabled = false;
    public static final boolean SHOW_TEXT = false;
    public static final boolean SHOW_START_BUTTON = false;
}
