/*
 * Only a protect screen is named, so auto-start lookups resolve nothing and rely on the guide
 * config's own entry.
 */
package app.permission.rom;

import data.PermissionResponse;

/** Nokia (HMD): the power saver exception list. */
public class NokiaSettings extends ManufacturerStrategy {

    public NokiaSettings(PermissionResponse response) {
        super(response, new String[]{}, new String[]{"com.evenwell.powersaving.g3/com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"});
    }
}
