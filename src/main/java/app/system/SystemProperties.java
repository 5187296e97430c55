package app.system;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

/**
 * Reads an Android system property (android.os.SystemProperties is hidden from apps, so it is
 * reached by reflection). An unknown key, or a system that refuses the call, gives "".
 */
public class SystemProperties {

    @SuppressLint("PrivateApi")
    public static String get(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value != null ? value.toString() : "";
        } catch (Throwable t) {
            return "";
        }
    }
}
