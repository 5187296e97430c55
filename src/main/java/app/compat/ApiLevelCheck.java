package app.compat;

import android.content.Context;

/**
 * Tells a release build from a test build. Debug logging, debug menu rows and test ads run only
 * when these return false; the app is built for release, so they return true.
 */
public class ApiLevelCheck {

    public static final boolean RELEASE_BUILD = true;

    public static boolean isReleaseBuild() {
        return RELEASE_BUILD;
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
