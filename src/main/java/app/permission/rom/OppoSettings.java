/*
 * Three auto-start screens are tried in order, and the first that resolves on the phone wins; with
 * no protect screens, protection falls back to battery-optimization settings.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Oppo, Realme, OnePlus (ColorOS): the startup app list. */
public class OppoSettings extends ManufacturerStrategy {

    public OppoSettings(PermissionResponse response) {
        super(response, new String[]{"com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
                "com.coloros.safecenter/com.coloros.safecenter.startupapp.StartupAppListActivity",
                "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity"}, new String[]{});
    }
}
