/*
 * Gives one auto-start screen; with no protect screens, protection falls back to Android's
 * battery-optimization settings.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Lenovo: the pure background list. */
public class LenovoSettings extends ManufacturerStrategy {

    public LenovoSettings(PermissionResponse response) {
        super(response, new String[]{"com.lenovo.security/com.lenovo.security.purebackground.PureBackgroundActivity"}, new String[]{});
    }
}
