package config;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The kind of device the app runs on, from the system configuration. Settings keys get a suffix
 * by kind, and the exercise player picks animations or still images by it.
 */
public class DeviceType {

    private static Configuration configuration() {
        return Resources.getSystem().getConfiguration();
    }

    public static boolean isTv() {
        return (configuration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isWatch() {
        return (configuration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;
    }

    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    /** Lottie animations play on phones and tablets; a watch or TV shows still frames. */
    public static boolean isLottieSupported() {
        return !isWatch() && !isTv();
    }

    public static boolean isPrimaryDevice() {
        return isLottieSupported();
    }

    public static boolean isSecondaryDevice() {
        return !isPrimaryDevice();
    }
}
