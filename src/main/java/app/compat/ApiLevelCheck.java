package app.compat;

import android.content.Context;

/**
 * Tells a release build from a test build. Debug logging, debug menu rows and test ads run only
 * when these return false; they return true unless the debug flag (DebugFlags.isDebug) is on.
 */
public class ApiLevelCheck {

    public static boolean isReleaseBuild() {
        return !config.DebugFlags.isDebug;
    }

    public static boolean isSupported() {
        return isReleaseBuild();
    }

    public static boolean isSupported(Context context) {
        return isReleaseBuild();
    }

    public static boolean isSupportedApi() {
        return isReleaseBuild();
    }

    public static boolean isActive() {
        return isReleaseBuild();
    }

    public static boolean isRestricted() {
        return isReleaseBuild();
    }

    public static boolean isSuppressed() {
        return isReleaseBuild();
    }

    public static boolean isLoggingDisabled() {
        return isReleaseBuild();
    }

    public static boolean isLowApi() {
        return isReleaseBuild();
    }
}
