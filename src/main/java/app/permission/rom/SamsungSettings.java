/*
 * Two battery screens are tried in order; auto-start has none, and protection reaches the generic
 * battery-optimization settings only if neither resolves.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Samsung: device care battery screen. */
public class SamsungSettings extends ManufacturerStrategy {

    public SamsungSettings(PermissionResponse response) {
        super(response, new String[]{}, new String[]{"com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity",
                "com.samsung.android.sm/com.samsung.android.sm.ui.battery.BatteryActivity"});
    }
}
