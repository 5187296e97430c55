/*
 * Names one auto-start and one protect screen; protection uses Android's battery-optimization
 * settings only when the protect screen doesn't resolve.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Meizu (Flyme): smart background, power permission. */
public class MeizuSettings extends ManufacturerStrategy {

    public MeizuSettings(PermissionResponse response) {
        super(response, new String[]{"com.meizu.safe/com.meizu.safe.permission.SmartBGActivity"}, new String[]{"com.meizu.safe/com.meizu.safe.powerui.PowerAppPermissionActivity"});
    }
}
