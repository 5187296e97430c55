package app.signal;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import app.context.AppContextProvider;

/**
 * The version code of the installed app: tables stored with another version code are built
 * again after an update.
 */
public class VersionCodes {

    private static int current;

    public static int current() {
        if (current == 0) {
            try {
                Context context = AppContextProvider.getContext();
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                current = (int) PackageInfoCompat.getLongVersionCode(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return current;
    }
}
