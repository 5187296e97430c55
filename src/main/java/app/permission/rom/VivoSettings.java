/*
 * Two auto-start screens, tried in order, and one protect screen; the generic battery-optimization
 * settings serve protection only when that screen doesn't resolve.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Vivo: background start-up manager, excessive power manager. */
public class VivoSettings extends ManufacturerStrategy {

    public VivoSettings(PermissionResponse response) {
        super(response, new String[]{"com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"}, new String[]{"com.vivo.abe/com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"});
    }
}
