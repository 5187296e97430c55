/*
 * Checks install state through AppUtils, always passing the application context instead of the
 * caller's context.
 */
package app.util;

import android.content.Context;

import guide.AppUtils;

public class StatusHelper {

    public static boolean isInstalled(Context context) {
        context = context.getApplicationContext();
        return AppUtils.isInstalled(context);
    }

}
