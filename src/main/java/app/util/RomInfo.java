/*
 * Reads ROM details at class load from a system properties file (below API 26 only) and through a
 * method looked up by reflection. The results are stored as lowercase strings in static fields.
 * All failures are swallowed, so those fields may stay null. It also caches the SDK level lazily,
 * and holds the brand and lookup key constants.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

import app.base.StringDecoder;

@SuppressLint("PrivateApi")
public class RomInfo {
    private static final String romVersionKey = StringDecoder.decode("", "");
    private static final String romNameKey = StringDecoder.decode("", "");
    private static final String romBuildKey = StringDecoder.decode("", "");
    private static final String romDisplayKey = StringDecoder.decode("", "");
    private static final String romHardwareKey = StringDecoder.decode("", "");
    private static final String romManufacturerKey = StringDecoder.decode("", "");
    private static final String romModelKey = StringDecoder.decode("", "");
    private static final String[] romKeyList = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    private static boolean isMiuiChecked = false;
    private static boolean isEmuiChecked = false;
    private static final String brandLower = Build.BRAND.toLowerCase();
    private static String romVersion;
    private static String romDisplayVersion;
    private static int sdkLevelCache;

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A value found in the loaded file wins. Otherwise the reflected static method is called with
     * the key. The result is lowercased, and null passes through as null.
     */
    private static String readProperty(Properties properties, Method valueOfMethod, String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            try {
                value = (String) valueOfMethod.invoke(null, key);
            } catch (Exception ignored) {
            }
        }
        return value != null ? value.toLowerCase() : value;
    }

    public static boolean isAboveAndroid7() {
        // The static block sets -1, so the first call caches SDK_INT.
        if (-1 == sdkLevelCache) {
            sdkLevelCache = Build.VERSION.SDK_INT;
        }
        // True for SDK levels above 23.
        return sdkLevelCache > 23;
    }

    /**
     * Compares both brand and model case-insensitively, so both must match.
     */
    public static boolean isSpecificDevice() {
        return StringDecoder.decode("", "").equalsIgnoreCase(Build.BRAND)
                && StringDecoder.decode("", "").equalsIgnoreCase(Build.MODEL);
    }

    static {
        Properties properties = new Properties();
        // The file is read only below API 26. On newer levels the properties object stays empty,
        // and every lookup goes to the reflected method.
        if (Build.VERSION.SDK_INT < 26) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(Environment.getRootDirectory(), StringDecoder.decode("", "")));
                properties.load(inputStream);
            } catch (Exception ignored) {
            } finally {
                closeQuietly(inputStream);
            }
        }
        try {
            // The method must be static and take one String. readProperty invokes it with a null
            // receiver.
            Class<?> propertiesClass = Class.forName(StringDecoder.decode("", ""));
            Method valueOfMethod = propertiesClass.getDeclaredMethod(StringDecoder.decode("", ""), String.class);
            romVersion = readProperty(properties, valueOfMethod, StringDecoder.decode("", ""));
            romDisplayVersion = readProperty(properties, valueOfMethod, StringDecoder.decode("", ""));
        } catch (Exception ignored) {
        }
        // Runs after the static field initializers, so this -1 marks the cache as unread.
        sdkLevelCache = -1;
    }
}
