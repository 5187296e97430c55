package app.permission.rom;

import android.content.Context;
import android.provider.Settings;

import data.PermissionInfo;
import data.PermissionResponse;

/**
 * Any phone: no auto-start screen, Android's battery-optimization list for protection, and the
 * usage-access screen.
 */
public class BaseRomSettings extends ManufacturerStrategy {

    public BaseRomSettings() {
        this(null);
    }

    public BaseRomSettings(PermissionResponse response) {
        super(response, new String[0], new String[0]);
    }

    public PermissionInfo usageAccess(Context context) {
        PermissionInfo info = new PermissionInfo(PermissionInfo.TYPE_USAGE_ACCESS);
        info.intent = firstResolvable(context, new String[]{Settings.ACTION_USAGE_ACCESS_SETTINGS});
        return info;
    }
}
