package app.permission.rom;

import data.PermissionResponse;

/** Infinix, Tecno, itel (Transsion): the phone master auto start list. */
public class InfinixStrategy extends ManufacturerStrategy {

    public InfinixStrategy(PermissionResponse response) {
        super(response, new String[]{"com.transsion.phonemaster/com.cyin.himgr.autostart.AutoStartActivity"}, new String[]{});
    }
}
