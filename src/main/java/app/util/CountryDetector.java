/*
 * Works out a device country code by trying four sources in order: a saved preference value, the
 * SIM card's country ISO, the first locale of the system configuration, and finally the current
 * app locale or the JVM default. The first non-empty answer is cached in the static countryCode
 * field. getCountryCode resolves only while that cache is empty, and reset() clears it so the next
 * call resolves again.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import app.base.StringDecoder;
import prefs.PrefsReader;

public class CountryDetector {

    /**
     * Process-wide cache holding the raw, un-uppercased result; null or empty means unresolved, so
     * an empty resolution is retried on every call.
     */
    public static String countryCode;

    public static void reset() {
        countryCode = "";
    }

    // 获取国家代码（大写）
    public static String getCountryCode(Context context) {
        // For example, the first call might get "us" from the SIM and store it, and later calls
        // skip resolution until reset() runs.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = resolveCountryCode(context);
        }
        AppLogger.l().d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + countryCode);
        if(TextUtils.isEmpty(countryCode)){
            return "";
        }else {
            // Uppercasing is applied on each return rather than when caching, so a stored "us" is
            // returned as "US".
            return countryCode.toUpperCase();
        }
    }

    private static String resolveCountryCode(Context context) {
        // 按照优先级获取国家代码
        String savedCountry = getSavedCountry(context);
        // A saved value overrides every other source and is returned without any format check.
        if (!TextUtils.isEmpty(savedCountry)) {
            AppLogger.l().d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + savedCountry);
            return savedCountry;
        }
        String simCountry = getSimCountry(context);
        if (!TextUtils.isEmpty(simCountry)) {
            AppLogger.l().d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + simCountry);
            return simCountry;
        }
        String systemLocaleCountry = getSystemLocaleCountry();
        AppLogger.l().d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + systemLocaleCountry);
        if (!TextUtils.isEmpty(systemLocaleCountry)) {
            return systemLocaleCountry;
        }

        return getLocaleCountry();
    }

    /**
     * 1. 从sp中获取
     */
    public static String getSavedCountry(Context context) {
        // An absent key yields the "" default, which falls through to the SIM source.
        String sp = PrefsReader.getString(context, StringDecoder.decode("", ""), "");
        if (!TextUtils.isEmpty(sp)) {
            return sp;
        }
        return "";
    }

    /**
     * 4. 从当前语言配置中获取
     */
    private static String getLocaleCountry() {
        String country = "";

        Locale locale = LocaleUtils.getCurrentLocale();
        // A null current locale falls back to the JVM default before the country is read.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (locale != null) {
            country = locale.getCountry();
        }

        if (!TextUtils.isEmpty(country)) {
            return country;
        }


        return "";
    }

    /**
     * 2. 从sim卡获取
     */
    private static String getSimCountry(Context context) {
        // Any exception from the service lookup, the cast or the ISO query is printed and treated
        // as having no SIM country.
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(StringDecoder.decode("", ""));
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 3. 从系统配置中获取
     */
    private static String getSystemLocaleCountry() {
        try {
            // Resources.getSystem() gives the device-wide configuration, which can differ from the
            // app locale checked in step 4.
            androidx.core.os.LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (localeList != null && localeList.size() > 0) {
                // Only the first, highest-priority locale in the list is consulted.
                Locale locale = localeList.get(0);
                String systemCountry =  locale.getCountry();
                if (!TextUtils.isEmpty(systemCountry)) {
                    return systemCountry;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
