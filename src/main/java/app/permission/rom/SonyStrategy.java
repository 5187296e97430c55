/*
 * No maker screens here, so protection falls back to Android's battery-optimization settings and
 * auto-start needs config.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Sony: Android's own screens only. */
public class SonyStrategy extends ManufacturerStrategy {

    public SonyStrategy(PermissionResponse response) {
        super(response, new String[]{}, new String[]{});
    }
}
