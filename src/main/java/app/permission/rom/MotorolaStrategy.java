/*
 * Empty screen lists: auto-start needs a config entry, and protection falls back to
 * battery-optimization settings.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Motorola: Android's own screens only. */
public class MotorolaStrategy extends ManufacturerStrategy {

    public MotorolaStrategy(PermissionResponse response) {
        super(response, new String[]{}, new String[]{});
    }
}
