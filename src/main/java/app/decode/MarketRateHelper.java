package app.decode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shows a dialog that cannot be dismissed, and both of its buttons end the process. The positive
 * button first opens the given URL, aimed at the com.android.vending package when it is installed.
 * The process ends through Process.killProcess on its own pid, followed by System.exit(0).
 */
class MarketRateHelper {
    private static String MARKET_PACKAGE = "com.android.vending";

    static void closeApp() {
        killProcess();
    }

    /**
     * Only ActivityNotFoundException is caught here. Other exceptions from startActivity go back
     * to the click handler. FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity
     * context.
     */
    private static void openStoreLink(Context context, String url) {
        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(url));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // open the link in the Play Store app when it is installed
            if (isMarketInstalled(context)) {
                launchIntent.setPackage(MARKET_PACKAGE);
            }
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Any exception is printed and gives false, including the one thrown when the package is not
     * installed.
     */
    private static boolean isMarketInstalled(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 8192);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        }
        return packageInfo != null;
    }

    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Returns false right after show(), before any button is pressed, so the caller never learns
     * which button was chosen.
     */
    public static boolean showRateDialog(Activity activity, String url) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(DialogStringIds.stringId3);
        builder.setPositiveButton(DialogStringIds.stringId2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or null url skips the link but still closes the app.
                if (!TextUtils.isEmpty(url)) {
                    openStoreLink(activity, url);
                }
                closeApp();
            }
        });
        builder.setNegativeButton(DialogStringIds.stringId1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeApp();
            }
        });
        // The back key and taps outside the dialog cannot dismiss it, so the user can leave only
        // through one of the two buttons.
        builder.setCancelable(false);
        builder.show();

        return false;
    }
}
