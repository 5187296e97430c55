package app.permission.rom;

import data.PermissionResponse;

/** Xiaomi, Redmi, Poco (MIUI): security center auto start, power keeper app list. */
public class XiaomiSettings extends ManufacturerStrategy {

    public XiaomiSettings(PermissionResponse response) {
        super(response, new String[]{"com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"}, new String[]{"com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity"});
    }
}
