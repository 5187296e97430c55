package common;

import android.content.Context;

import app.util.StatusHelper;

/** Checks of what the store lets the app offer. */
public class AdIdUtils {

    /** A rating can be asked for: the store app to rate in is installed. */
    public static boolean isEnabled(Context context) {
        return StatusHelper.isInstalled(context);
    }
}
