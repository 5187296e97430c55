package keepalive;

import android.content.Context;

import app.config2.FeatureFlags;
import app.util.DeviceChecks;

/** Which devices get the lock-screen keep-alive guides: Xiaomi's own guide, or the system page of the other supported ROMs. */
public class DeviceChecker {

    /** A Xiaomi (MIUI / HyperOS) device, whose lock screen kills background apps. */
    public static boolean isSpecialDevice() {
        String manufacturer = DeviceChecks.getLowerManufacturer();
        return manufacturer.contains("xiaomi") || manufacturer.contains("redmi") || manufacturer.contains("poco");
    }

    public static boolean isTargetDevice(Context context) {
        return context != null && isSpecialDevice();
    }

    /** Xiaomi's keep-alive guide is on for this user's remote test group. */
    public static boolean isXiaomiLockPermEnabled(Context context) {
        return isTargetDevice(context) && FeatureFlags.getXiaomiLockGroup(context) != 0;
    }

    /** A ROM whose keep-alive permission the app can guide the user to. */
    public static boolean isSupportedRom(Context context) {
        return isXiaomiLockPermEnabled(context) || KeepAliveGuide.isDeviceHasKeepAlivePermission(context);
    }

    public static boolean isKeepAliveSupported(Context context) {
        return FeatureFlags.isKeepAliveAllowed(context) && isSupportedRom(context);
    }
}
