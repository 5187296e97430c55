package app.permission.rom;

import android.content.Context;

import app.system.SystemProperties;
import data.PermissionResponse;

/**
 * Huawei phones. getEmuiVersion gives the major EMUI version the phone runs (0 when it runs
 * none), read from ro.build.version.emui ("EmotionUI_9.1.0" gives 9). Screens: the startup
 * manager and the protected apps list of the system manager.
 */
public class HuaweiSettings extends ManufacturerStrategy {

    public HuaweiSettings(PermissionResponse response) {
        super(response, new String[]{"com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                new String[]{"com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity"});
    }

    @Override
    public boolean isSupported(Context context) {
        return getEmuiVersion() > 0 || super.isSupported(context);
    }

    public static int getEmuiVersion() {
        String version = SystemProperties.get("ro.build.version.emui");
        int start = version.indexOf('_');
        String number = start >= 0 ? version.substring(start + 1) : version;
        int end = 0;
        while (end < number.length() && Character.isDigit(number.charAt(end))) {
            end++;
        }
        try {
            return end > 0 ? Integer.parseInt(number.substring(0, end)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
