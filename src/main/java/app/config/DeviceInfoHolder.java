/*
 * A lazily created single instance whose getDeviceInfo hands back whatever
 * ActionCacheStore.loadInfo reads for the supplied context.
 */
package app.config;

import android.content.Context;

import app.action.CalendarHelper.ActionCacheStore;

public class DeviceInfoHolder {

    private static DeviceInfoHolder instance;

    private DeviceInfoHolder() {}

    public static DeviceInfoHolder getInstance() {
        if (instance == null) {
            instance = new DeviceInfoHolder();
        }
        return instance;
    }

    public String getDeviceInfo(Context context) {
        return ActionCacheStore.loadInfo(context);
    }
}
