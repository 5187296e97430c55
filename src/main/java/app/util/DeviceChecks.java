/*
 * Classifies the running Android device by comparing Build fields, the SDK level, a queried EMUI
 * version, screen size, a system property and the first line of a shell command's output against
 * decoded constant strings. Several checks normalise the manufacturer the same way: when it equals
 * a decoded value, Build.BRAND is used instead, and the result is lower-cased with Locale.ENGLISH.
 * Cached checks keep their result in static fields that start at -1 or null, so their probe runs
 * once per process until reset. Two checks instead persist per-model results in a
 * SharedPreferences supplied by the caller.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.base.StringDecoder;
import app.config.DensityUtils;
import app.permission.rom.HuaweiSettings;
import app.system.SystemProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 设备特征检测工具类，通过多种方式（系统属性、命令查询、机型信息）判断当前设备特征
 *
 */
public class DeviceChecks {
    /**
     * Regular expression that isPatternDevice applies to the command output; String.matches
     * requires the whole line to match, not just a part of it.
     */
    private static String matchPattern = StringDecoder.decode("", "");
    /**
     * Tri-state caches: -1 means not yet computed, 1 means true and 0 means false.
     */
    private static int nougatFlag = -1, specialSdkFlag = -1;
    /**
     * manufacturerCache follows the same -1/0/1 scheme and is filled by isManufacturerMatch.
     */
    private static int fallbackCache = -1, manufacturerCache = -1;

    /**
     * These Boolean caches use null for not yet computed, so a cached false is not mistaken for an
     * unknown result.
     */
    private static Boolean regexMatchCache;
    private static Boolean brandCache;
    private static Boolean propertyFlag;

    /**
     * 使用缓存方式快速判断特定厂商的 Android 7.0 (SDK 24) 设备
     */
    public static boolean isNougat24Device() {
        // Computed only on the first call; resetCaches sets the flag back to -1 to force a
        // recheck.
        if (-1 == nougatFlag) {
            String manufacturer = Build.MANUFACTURER;
            // A manufacturer equal to this decoded value is replaced by the brand before
            // comparing.
            if (StringDecoder.decode("", "").equals(manufacturer)) {
                manufacturer = Build.BRAND;
            }
            // The null guard stops toLowerCase from throwing; the empty string then fails the
            // comparison below.
            if (null == manufacturer) {
                manufacturer = "";
            } else {
                manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
            }
            // Both conditions must hold: the normalised manufacturer matches and the SDK is
            // exactly 24, so SDK 25 on the same maker caches 0.
            if (StringDecoder.decode("", "").equalsIgnoreCase(manufacturer)

            ) {
                if (Build.VERSION.SDK_INT == 24) {
                    nougatFlag = 1;
                } else {
                    nougatFlag = 0;
                }
            } else {
                nougatFlag = 0;
            }
        }
        return (1 == nougatFlag);
    }

    /**
     * 机型关键字匹配的结果按机型缓存在 SharedPreferences 中
     */
    public static boolean isCachedDetection(Context con, SharedPreferences sharedPreferences) {
        String deviceModel = Build.MODEL;
        // The key is a decoded prefix plus Build.MODEL, so each model has its own entry; the
        // default -1 means no entry has been stored yet.
        int spValue = sharedPreferences.getInt(StringDecoder.decode("", "") + deviceModel, -1);
        // On the first call the keyword match runs and 1 or 0 is stored; later calls, including
        // later app runs, return the stored value, so a stored 0 yields false without rechecking.
        if (spValue < 0) {
            boolean spValid = isModelKeywordMatch(con);
            if (spValid) {
                // apply() writes asynchronously, and the freshly computed value is returned
                // without waiting for the write.
                sharedPreferences.edit().putInt(StringDecoder.decode("", "") + deviceModel, 1).apply();
            } else {
                sharedPreferences.edit().putInt(StringDecoder.decode("", "") + deviceModel, 0).apply();
            }
            return spValid;
        } else {
            return spValue > 0;
        }
    }

    /**
     * 是否是特定厂商的特定设备
     *
     * @return true（是）/false（否）
     */
    public static boolean isDeviceVariant(Context context) {
        // Concatenating with "" turns a null MANUFACTURER into the text "null" instead of
        // throwing.
        String deviceName = "" + Build.MANUFACTURER;

        // trim and equalsIgnoreCase let surrounding spaces and letter case differ.
        if (deviceName.trim().equalsIgnoreCase(StringDecoder.decode("", ""))) {
            String deviceId = Build.DEVICE;
            // Build.DEVICE must exactly equal one of three decoded identifiers; any other device
            // of this maker returns false.
            if (
                    StringDecoder.decode("", "").equals(deviceId)
                            || StringDecoder.decode("", "").equals(deviceId)
            ) {
                return true;
            } else if (
                    StringDecoder.decode("", "").equals(deviceId)
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * 特定厂商的机型关键字匹配
     *
     * @return true（是）/false（否）
     */
    public static boolean isModelKeywordMatch(Context context) {
        String deviceName = "" + Build.MANUFACTURER;

        if (deviceName.trim().equalsIgnoreCase(StringDecoder.decode("", ""))) {
            deviceName = "" + Build.MODEL;
            // contains is case-sensitive, so a keyword matches only with the same letter case
            // inside the model name.
            if (deviceName.contains(StringDecoder.decode("", ""))
                    || deviceName.contains(StringDecoder.decode("", ""))
                    || deviceName.contains(StringDecoder.decode("", ""))
                    || deviceName.contains(StringDecoder.decode("", ""))
                    || deviceName.contains(StringDecoder.decode("", ""))
                    || deviceName.contains(StringDecoder.decode("", ""))
                    ) {
                return true;
            } else if (
                    deviceName.contains(StringDecoder.decode("", ""))
                            || deviceName.contains(StringDecoder.decode("", ""))
                            || deviceName.contains(StringDecoder.decode("", ""))
                            || deviceName.contains(StringDecoder.decode("", ""))
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * 特定设备判断的结果按机型缓存在 SharedPreferences 中
     */
    public static boolean isCachedModelCheck(Context con, SharedPreferences sharedPreferences) {
        String deviceModel = Build.MODEL;
        // Same per-model SharedPreferences caching as isCachedDetection, but the stored value
        // comes from isDeviceVariant.
        int spValue = sharedPreferences.getInt(StringDecoder.decode("", "") + deviceModel, -1);
        if (spValue < 0) {
            boolean spValid = isDeviceVariant(con);
            if (spValid) {
                sharedPreferences.edit().putInt(StringDecoder.decode("", "") + deviceModel, 1).apply();
            } else {
                sharedPreferences.edit().putInt(StringDecoder.decode("", "") + deviceModel, 0).apply();
            }
            return spValid;
        } else {
            return spValue > 0;
        }
    }

    /**
     * Only these two caches are cleared; specialSdkFlag, manufacturerCache, brandCache and
     * propertyFlag keep their values.
     */
    public static void resetCaches() {
        nougatFlag = -1;
        regexMatchCache = null;
    }

    public static String getLowerManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (StringDecoder.decode("", "").equals(manufacturer)) {
            manufacturer = Build.BRAND;
        }
        // TextUtils.isEmpty covers both null and the empty string, so the result is never null.
        return TextUtils.isEmpty(manufacturer) ? "" : manufacturer.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Maps the normalised manufacturer to a ROM family name; the first matching branch wins, and
     * when none matches the lower-cased manufacturer itself is returned.
     */
    public static String getRomType() {
        String manufacturer = getLowerManufacturer();
        if (AppSettings.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), manufacturer);
        }
        String romType = manufacturer;
        // The first two branches require exact equality, while the next two accept a substring, so
        // their order decides which name a manufacturer that satisfies several tests receives.
        if (TextUtils.equals(StringDecoder.decode("", ""), manufacturer)
                || TextUtils.equals(StringDecoder.decode("", ""), manufacturer)) {
            romType = StringDecoder.decode("", "");
        } else if (TextUtils.equals(StringDecoder.decode("", ""), manufacturer)
                || TextUtils.equals(StringDecoder.decode("", ""), manufacturer)
                || TextUtils.equals(StringDecoder.decode("", ""), manufacturer)) {
            romType = StringDecoder.decode("", "");
        } else if (manufacturer.contains(StringDecoder.decode("", ""))) {
            romType = StringDecoder.decode("", "");
        } else if (manufacturer.contains(StringDecoder.decode("", ""))
                || manufacturer.contains(StringDecoder.decode("", ""))
                || manufacturer.contains(StringDecoder.decode("", ""))
                ) {
            romType = StringDecoder.decode("", "");
        } else if (TextUtils.equals(StringDecoder.decode("", ""), manufacturer)) {
            romType = StringDecoder.decode("", "");
        }
        if (AppSettings.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), romType);
        }
        return romType;
    }

    /**
     * Executes a decoded command prefix followed by commandLine and returns only the first line of
     * standard output; the result is null on IOException or when the output is empty.
     */
    public static String runCommandReadLine(String commandLine) {
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec(StringDecoder.decode("", "")
                    + commandLine);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            // The reader is closed here and again in finally; closing a BufferedReader a second
            // time has no further effect.
            bufferedReader.close();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException has been caught and printed.
        return null;
    }

    /**
     * EMUI9.x检测方式
     */
    public static boolean isSpecialSdk9Device() {
        // All three must hold: the normalised manufacturer matches, HuaweiSettings reports EMUI
        // version 9, and Build.DEVICE equals a decoded identifier.
        if (-1 == specialSdkFlag) {
            String manufacturer = Build.MANUFACTURER;
            if (StringDecoder.decode("", "").equals(manufacturer)) {
                manufacturer = Build.BRAND;
            }
            if (null == manufacturer) {
                manufacturer = "";
            } else {
                manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
            }
            if (StringDecoder.decode("", "").equalsIgnoreCase(manufacturer)
                    && 9 == HuaweiSettings.getEmuiVersion()
                    && StringDecoder.decode("", "").equals(Build.DEVICE)

                    ) {
                specialSdkFlag = 1;
            } else {
                specialSdkFlag = 0;
            }
        }
        return (1 == specialSdkFlag);
    }

    public static boolean isPatternDevice(Context context) {
        // Any computed result, including false after a failed command, is reused until resetCaches
        // clears it.
        if (null != regexMatchCache) {
            return regexMatchCache;
        }

        // The shell query runs before the manufacturer check, so it happens on every device the
        // first time this is called.
        String systemPropertySecureSettings = runCommandReadLine(StringDecoder.decode("", ""));
        String manufacturer = Build.MANUFACTURER;
        if (StringDecoder.decode("", "").equals(manufacturer)) {
            manufacturer = Build.BRAND;
        }
        if (null == manufacturer) {
            manufacturer = "";
        } else {
            manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
        }
        // Null or empty command output makes the result false without trying the pattern.
        if (!TextUtils.isEmpty(systemPropertySecureSettings)) {
            boolean matchResult = systemPropertySecureSettings.matches(matchPattern);

            // The pattern result counts only for one of three decoded manufacturers; all others
            // cache false.
            if (manufacturer.equalsIgnoreCase(StringDecoder.decode("", ""))
                    || manufacturer.equalsIgnoreCase(StringDecoder.decode("", ""))
                    || manufacturer.equalsIgnoreCase(StringDecoder.decode("", ""))
                    ) {
                if (matchResult) {
                    regexMatchCache = true;
                } else {
                    regexMatchCache = false;
                }
            } else {
                regexMatchCache = false;
            }
        } else {
            regexMatchCache = false;
        }
        return regexMatchCache;
    }

    /**
     * 特定厂商判断（结果缓存）
     */
    public static boolean isManufacturerMatch() {
        if (-1 == manufacturerCache) {
            String manufacturer = Build.MANUFACTURER;
            if (StringDecoder.decode("", "").equals(manufacturer)) {
                manufacturer = Build.BRAND;
            }
            if (null == manufacturer) {
                manufacturer = "";
            } else {
                manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
            }
            if (StringDecoder.decode("", "").equalsIgnoreCase(manufacturer)
                    ) {
                manufacturerCache = 1;
            } else {
                manufacturerCache = 0;
            }
        }
        return (1 == manufacturerCache);
    }

    public static boolean isTargetScreen(Context context) {
        // The && chain short-circuits, so screen size is queried only when the manufacturer
        // matches; width must be exactly 1208 and height exactly 720 as DensityUtils reports them.
        return isManufacturerMatch()
                && (1208 == DensityUtils.getScreenWidth(context))
                && (720 == DensityUtils.getScreenHeight(context))
                ;

    }

    /**
     * 判断是否是特定设备（更严格的判断条件）
     */
    public static boolean isKeywordDevice() {
        // Manufacturer and brand must both match their decoded values; equalsIgnoreCase returns
        // false rather than throwing when a Build field is null.
        int manufBrand = (StringDecoder.decode("", "").equalsIgnoreCase(Build.MANUFACTURER)
                && StringDecoder.decode("", "").equalsIgnoreCase(Build.BRAND)
        ) ? 1 : 0;

        String model = "";
        if (Build.MODEL != null) {
            model = Build.MODEL.toLowerCase();
        }
        String product = "";
        if (Build.PRODUCT != null) {
            product = Build.PRODUCT.toLowerCase();
        }
        String device = "";
        if (Build.DEVICE != null) {
            device = Build.DEVICE.toLowerCase();
        }
        // The keyword may occur in any of model, product or device, each already lower-cased or
        // empty when the field is null.
        int keyWord = (
                model.contains(StringDecoder.decode("", ""))
                        || product.contains(StringDecoder.decode("", ""))
                        || device.contains(StringDecoder.decode("", ""))
        ) ? 1 : 0;

        // Both parts are required: a matching keyword on another maker still returns false.
        return manufBrand != 0 && keyWord != 0;
    }

    /**
     * Same normalisation as isManufacturerMatch, cached in a Boolean and compared with its own
     * decoded name.
     */
    public static boolean isBrandMatch() {
        if (null == brandCache) {
            String manufacturer = Build.MANUFACTURER;
            if (StringDecoder.decode("", "").equals(manufacturer)) {
                manufacturer = Build.BRAND;
            }
            if (null == manufacturer) {
                manufacturer = "";
            } else {
                manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
            }
            if (StringDecoder.decode("", "").equalsIgnoreCase(manufacturer)) {
                brandCache = true;
            } else {
                brandCache = false;
            }
        }
        return brandCache;
    }

    public static boolean isNarrowScreen(Context context) {
        final int height = DensityUtils.getScreenHeight(context);
        // Height is compared in the units DensityUtils returns; for example 480 gives true and 720
        // gives false.
        return height <= 500;
    }

    /**
     * 判断是否存在特定的系统属性
     */
    public static boolean hasSystemProperty() {
        if (null == propertyFlag) {
            // The property counts as present when its value is non-empty; the answer is computed
            // once and never reset.
            propertyFlag = !TextUtils.isEmpty(SystemProperties.get(StringDecoder.decode("", "")));
        }
        return propertyFlag;
    }


}
