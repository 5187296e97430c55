package steptracker.stepcounter.pedometer.utils;

import android.content.Context;

import java.io.File;

/**
 * Where pictures made for sharing are written: a folder in the app's cache, which the app's file
 * provider serves to the app the picture is shared with.
 */
public class StorageUtils {

    public static String getShareDir(Context context) {
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
