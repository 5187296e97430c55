package util;

import android.content.Context;

/** Tells MIUI 12 and later, whose notification shade gets its own notification layouts. */
public class MiuiUtil {

    /** MIUI 12 reports version code 10. */
    private static final int MIUI_12_CODE = 10;
    private static Boolean miui12;

    public static synchronized boolean isMiui12(Context context) {
        if (miui12 == null) {
            int code = -1;
            try {
                Class<?> properties = Class.forName("android.os.SystemProperties");
                String value = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.code");
                code = Integer.parseInt(value);
            } catch (Exception e) {
                // no MIUI
            }
            miui12 = code >= MIUI_12_CODE;
        }
        return miui12;
    }
}
