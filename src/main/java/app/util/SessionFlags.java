/*
 * Clears two pending flags and sends a notification-update broadcast for each one that was set,
 * given a context. Both flags are cleared even with a null context, so pending work is dropped in
 * that case. When both flags are set, two broadcasts are sent.
 */
package app.util;

import android.content.Context;

import app.base.StringDecoder;

public class SessionFlags {

    public static final String tag = StringDecoder.decode("", "");
    public static boolean pendingResetA = false;
    public static boolean pendingResetB = false;

    public static void resetPending(Context context) {
        if (pendingResetA && context != null) {
            AppSettings.sendNotificationUpdateBroadcast(context);
        }
        pendingResetA = false;
        if (pendingResetB && context != null) {
            AppSettings.sendNotificationUpdateBroadcast(context);
        }
        pendingResetB = false;
    }
}
