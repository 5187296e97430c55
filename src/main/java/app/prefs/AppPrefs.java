package app.prefs;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

import app.font.FontManager;
import app.util.AppSettings;

/**
 * Small app-wide lookups of the home and report screens: the downloaded images, the report fonts,
 * whether the user is premium, and the pending-page flag of the lifecycle observer.
 */
public class AppPrefs {
    public static final AppPrefs instance = new AppPrefs();
    private boolean pendingFlag;

    /** The file of a downloaded image, kept under the app's files folder. */
    public static String getImagePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static boolean hasImage(Context context, String name) {
        return new File(getImagePath(context, name)).isFile();
    }

    public static Typeface getNumberTypeface(Context context) {
        return FontManager.getInstance().getNumberTypeface(context);
    }

    public static Typeface getTextTypeface(Context context) {
        return FontManager.getInstance().getRegularTypeface(context);
    }

    public boolean isPremium(Context context) {
        return AppSettings.hasRemovedAds(context);
    }

    public void setPendingFlag(boolean pending) {
        pendingFlag = pending;
    }
}
