package app.util;

import android.content.Context;
import android.os.Build;

/** Which notification permission model the device has. */
public class PermissionChecker {
    public static final PermissionChecker instance = new PermissionChecker();

    /** Before Android 13 notifications need no runtime permission: they are on unless the user turned them off. */
    public boolean isLegacyPermissionModel(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }
}
