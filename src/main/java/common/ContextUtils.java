package common;

import android.content.Context;
import android.os.Build;

/** Context helpers. */
public class ContextUtils {

    /**
     * The device-protected storage context (readable before the first unlock, as the step
     * service needs after a reboot), with the named preferences moved there from the
     * credential-protected storage if they were still kept there.
     */
    public static Context getDeviceProtectedContext(Context context, String prefsName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context;
        }
        Context deviceContext = context.createDeviceProtectedStorageContext();
        try {
            deviceContext.moveSharedPreferencesFrom(context, prefsName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceContext;
    }
}
