/*
 * One auto-start screen; with no protect screen named, protection falls back to
 * battery-optimization settings.
 */
package app.permission.rom;

import data.PermissionResponse;

/** ZTE: the auto-run manager. */
public class ZteStrategy extends ManufacturerStrategy {

    public ZteStrategy(PermissionResponse response) {
        super(response, new String[]{"com.zte.heartyservice/com.zte.heartyservice.autorun.AppAutoRunManager"}, new String[]{});
    }
}
