/*
 * Small package-manager helpers: read this app's version code, check whether another package is
 * installed, and open a URI in an external app.
 */
package ads.policy;

import app.base.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class PackageUtil {
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Before API 28 only the int versionCode field exists; after that, the long value is
            // cast down to int. A failed lookup returns 0.
            if (Build.VERSION.SDK_INT >= 28) {
                return (int) packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String str) {
        PackageInfo packageInfo = null;
        try {
            // Any failure leaves packageInfo null, which is logged and reported as not installed.
            packageInfo = context.getPackageManager().getPackageInfo(str, 8192);
        } catch (Throwable unused) {
        }
        if (packageInfo == null) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + str);
            return false;
        }
        return true;
    }

    public static void openUri(Context context, String str) {
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(str));
            // NEW_TASK allows starting the activity from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(StringDecoder.decode("", ""));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The retry drops the package restriction so any matching app can handle the URI. An
            // exception here is not caught and reaches the caller.
            Intent intent2 = new Intent(StringDecoder.decode("", ""), Uri.parse(str));
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }
}
