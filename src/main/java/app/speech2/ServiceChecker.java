/*
 * Asks the package manager about one fixed text-to-speech package. isDataInstalled reports whether
 * it is installed at all, and isServiceEnabled reports whether it is also enabled; a missing
 * package makes both false.
 */
package app.speech2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Checks on the Google text-to-speech package. */
public class ServiceChecker {

    private static final String GOOGLE_TTS = "com.google.android.tts";

    public static boolean isDataInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_TTS, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_TTS, 0);
            // An installed but disabled package gives false here, while isDataInstalled still
            // gives true for it.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
