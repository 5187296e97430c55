package app.util;

import android.content.Context;

/** Install-version checks. */
public final class CursorIds {
    private CursorIds() {
    }

    /** Users whose first installed version is 81 or later count as new users for ad ids. */
    public static boolean isFeature81(Context context) {
        return AppSettings.getFirstVersion(context) >= 81;
    }
}
