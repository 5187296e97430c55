/*
 * Resolves an upper-case country code by trying, in order, a saved preference, the SIM country,
 * the first system configuration locale and the default Locale. It stops at the first non-empty
 * value. A non-empty cachedCountry short-circuits the whole chain, and isRefresh only skips the
 * saved preference. A source that throws or yields nothing gives an empty string, so the next one
 * is tried, and the result is "" if every source is empty.
 */
package app.locale;

import app.base.StringDecoder;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import prefs.PrefsReader;

/**
 * 地区判断工具类
 */
public class RegionUtils {

    /**
     * This static field is shared across the process and is checked before any lookup.
     */
    private static String cachedCountry; // 缓存的地区信息

    /**
     * 获取地区代码（非强制刷新）
     * 调用方法：RegionUtils.getCountryCode(context)
     *
     * @return 地区代码
     */
    public static String getCountryCode(Context context) {
        return resolveCountryCode(context, false);
    }

    /**
     * 获取地区代码（大写）
     *
     * @param context    上下文对象，用于获取配置信息
     * @param isRefresh  为 true 时忽略已保存的地区设置
     * @return 地区代码
     */
    public static String resolveCountryCode(Context context, boolean isRefresh) {
        // A cached value is returned exactly as stored, without upper-casing.
        if (cachedCountry != null && !cachedCountry.isEmpty()) {
            Log.e(StringDecoder.decode("", ""), cachedCountry + StringDecoder.decode("", ""));
            return cachedCountry;
        }

        String finalCountry = findCountryCode(context, isRefresh);
        if (TextUtils.isEmpty(finalCountry)) {
            return "";
        } else {
            // For example, a SIM country of "us" is returned as "US".
            return finalCountry.toUpperCase();
        }
    }

    // 从多个渠道获取地区代码（优先级：用户设置 > SIM卡 > 系统配置 > 语言环境）
    private static String findCountryCode(Context context, boolean isRefresh) {
        // isRefresh is passed as isRead, and true skips the preference entirely.
        String country = readSavedCountry(context, isRefresh);
        if (!TextUtils.isEmpty(country)) {
            Log.e(StringDecoder.decode("", ""), country + StringDecoder.decode("", ""));
            return country;
        }

        country = getSimCountry(context);
        if (!TextUtils.isEmpty(country)) {
            Log.e(StringDecoder.decode("", ""), country + StringDecoder.decode("", ""));
            return country;
        }

        country = getConfigCountry();
        if (!TextUtils.isEmpty(country)) {
            Log.e(StringDecoder.decode("", ""), country + StringDecoder.decode("", ""));
            return country;
        }

        country = getLocaleCountry();
        Log.e(StringDecoder.decode("", ""), country + StringDecoder.decode("", ""));
        return country;
    }

    // 读取用户保存的地区设置
    private static String readSavedCountry(Context context, boolean isRead) {
        // When the flag is true, the preference is not read at all.
        if (isRead) {
            return "";
        } else {
            String savedCountry = PrefsReader.readString(context, StringDecoder.decode("", ""), "");
            if (!TextUtils.isEmpty(savedCountry)) {
                return savedCountry;
            } else {
                return "";
            }
        }
    }

    // 从语言环境获取地区
    private static String getLocaleCountry() {
        Locale localeDefault = Locale.getDefault();
        if (localeDefault != null) {
            String localeCountry = localeDefault.getCountry();
            if (!TextUtils.isEmpty(localeCountry)) {
                return localeCountry;
            }
        }

        return "";
    }

    // 从SIM卡获取地区
    private static String getSimCountry(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));
            if (manager != null) {
                // getSimCountryIso usually returns a lower-case ISO code, which is why
                // resolveCountryCode upper-cases the result.
                String simCountry = manager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // 从系统配置获取地区
    private static String getConfigCountry() {
        try {
            // Reads the system-wide configuration rather than this app's Context resources, and
            // uses only the first locale in the list.
            LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (localeList != null && localeList.size() > 0) {
                String listCountry = localeList.get(0).getCountry();
                if (!TextUtils.isEmpty(listCountry)) {
                    return listCountry;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
