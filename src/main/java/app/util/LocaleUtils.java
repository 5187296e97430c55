/*
 * Picks the app's display language, applies it to Android resources and builds date formats that
 * suit it. The chosen language is stored as an index into LANGUAGE_CODES under "language" in the
 * config preferences. When no index is stored, or it is out of range, detectLanguageIndex derives
 * one from the context's configuration locale. getLocaleForIndex turns an index into a Locale, and
 * applyLocale pushes that locale into the JVM default, a weak cache and the context's
 * Configuration. The date helpers choose a SimpleDateFormat pattern from a locale's normalized
 * language, with later matching checks overwriting the default pattern.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.R;

/**
 * Every member is static. The state shared across calls is the flags array, the weak locale cache,
 * the lazily built RTL list and a one-shot log switch.
 */
public class LocaleUtils {
    /**
     * Single-element array that resetFlags fills with false; saveLanguageIndexApply clears it
     * before storing a new index.
     */
    private static final boolean[] flags = new boolean[1];
    /**
     * Held weakly so the cached Locale can be collected; cacheLocale replaces it whenever a
     * different non-null locale arrives.
     */
    private static WeakReference<Locale> cachedLocaleRef;
    /**
     * The position of each code is the index saved in preferences, and it must line up with
     * detectLanguageIndex, getLocaleForIndex, getLanguageNames and LANGUAGE_CODES_FALLBACK, all 35
     * entries long. For example, index 4 is "pt_BR" here, Locale("pt", "BR") in getLocaleForIndex
     * and "Português (Brasil)" in getLanguageNames. Reordering or inserting entries changes the
     * meaning of every saved index.
     */
    public static final String[] LANGUAGE_CODES = {"en", "de", "es", "ru", "pt_BR", "zh_TW", "zh_CN", "tr", "uk", "sv", "ar", "it",
            "ja", "ko", "fr", "in_ID", "cs", "el", "pl", "vi", "hu", "nb", "nl", "th", "bg", "fa", "hi", "hr", "ro",
            "sr", "iw", "da", "fi", "lt", "sk"};
    /**
     * isCurrentLanguageRtl compares codes taken from LANGUAGE_CODES, which holds "iw" but not
     * "he", so on that path only "ar", "iw" and "fa" can match.
     */
    public static final String[] RTL_LANGUAGE_CODES = {"ar", "iw", "he", "fa"};
    /**
     * Built from RTL_LANGUAGE_CODES on the first isCurrentLanguageRtl call and reused after that;
     * Arrays.asList gives a fixed-size view over that array.
     */
    private static List<String> rtlLanguageList = null;
    // Same indices as LANGUAGE_CODES, with several languages mapped to "en"
    public static final String[] LANGUAGE_CODES_FALLBACK = {"en", "de", "es", "ru", "pt_BR", "zh_TW", "zh_CN", "tr", "uk", "en", "ar", "it",
            "ja", "ko", "fr", "in_ID", "cs", "en", "pl", "en", "en", "en", "nl", "en", "en", "en", "hi", "en", "en",
            "en", "en", "en", "en", "en", "en"};

    /**
     * Starts true and is switched off after getLocaleForIndex logs its first fallback resolution,
     * so that log line appears at most once per process.
     */
    private static boolean localeIndexLogged = true;

    /**
     * Only counts above 1 take the plural string, so 0, 1 and negative counts all get the singular
     * form.
     */
    public static String getCountLabel(Context context, int count) {
        return count > 1 ? context.getString(R.string.count_turn_plural) : context.getString(R.string.count_turn_singular);
    }

    /**
     * Reads the device locale, not the app's choice: first the system Resources configuration,
     * then LocaleList.getDefault(). Any Throwable thrown there is printed, and the code falls
     * through to MyApp.appLocale and finally Locale.getDefault(), so some locale is always
     * returned.
     */
    public static Locale getCurrentLocale() {
        try {
            LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

            if (localeList != null && localeList.size() > 0) {
                return localeList.get(0);
            }
            // Reached when the system configuration reports no locales.
            LocaleList defaultLocales = LocaleList.getDefault();

            if (defaultLocales != null && defaultLocales.size() > 0) {
                return defaultLocales.get(0);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Reached only when both lists were empty or a lookup threw.
        Locale locale = MyApp.appLocale;

        if (locale != null) {
            return locale;
        }
        return Locale.getDefault();
    }

    /**
     * Same threshold as getCountLabel: a count above 1 selects R.string.km_unit, and anything else
     * selects R.string.set_gold.
     */
    public static String getPluralCountLabel(Context context, int count) {
        return count > 1 ? context.getString(R.string.km_unit) : context.getString(R.string.set_gold);
    }

    /**
     * Maps any Chinese locale onto one of the two Chinese entries, index 5 (TAIWAN) or index 6
     * (SIMPLIFIED_CHINESE).
     */
    public static Locale toChineseLocale(Locale locale) {
        String displayScript;
        String script = locale.getScript();
        if (!TextUtils.isEmpty(script) && TextUtils.equals("Hant", script) || !TextUtils.isEmpty(displayScript = locale.getDisplayScript(locale)) && TextUtils.equals("繁體中文", displayScript)) {
            return Locale.TAIWAN;
        }
        if (!TextUtils.isEmpty(script) && TextUtils.equals("Hans", script) || !TextUtils.isEmpty(displayScript) && TextUtils.equals("简体中文", displayScript)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        // With no usable script, only the country decides: zh_CN gives SIMPLIFIED_CHINESE, while
        // zh_SG, zh_HK or a bare zh give TAIWAN.
        return TextUtils.equals(locale.getCountry(), "CN") ? Locale.SIMPLIFIED_CHINESE : Locale.TAIWAN;
    }

    /**
     * Uses the app language index (saved or detected), not the live configuration; index 17 gives
     * "el".
     */
    public static boolean isGreekLanguage(Context context) {
        return "el".equalsIgnoreCase(getLanguageCode(context));
    }

    /**
     * Compares the primary table code, so Swedish (index 9) is not English even though its
     * fallback code is "en".
     */
    public static boolean isEnglishLanguage(Context context) {
        return getLanguageCode(context).equals("en");
    }

    /**
     * Reads the layout direction the system derived for the configuration, where 1 is
     * View.LAYOUT_DIRECTION_RTL. A null anywhere in the chain gives false.
     */
    public static boolean isRtlLayout(Context context) {
        return (context == null || context.getResources() == null || context.getResources().getConfiguration() == null || context.getResources().getConfiguration().getLayoutDirection() != 1) ? false : true;
    }

    /**
     * Takes a raw code and accepts both "he" and "iw", so it works before or after
     * normalizeLanguage. It neither trims nor lowercases, so "AR" gives false.
     */
    public static boolean isRtlLanguage(String language) {
        return "ar".equals(language) || "fa".equals(language) || "iw".equals(language) || "he".equals(language);
    }

    public static boolean isCurrentLanguageRtl(Context context) {
        // This is the app's chosen language code from LANGUAGE_CODES, not the configuration's
        // language.
        String languageCode = getLanguageCode(context);
        if (rtlLanguageList == null) {
            rtlLanguageList = Arrays.asList(RTL_LANGUAGE_CODES);
        }
        // The list always holds the four RTL codes, so membership decides the result.
        if (rtlLanguageList.size() > 0) {
            return rtlLanguageList.contains(languageCode);
        }
        return false;
    }

    /**
     * Null and empty input both give "". Other input is lowercased with Locale.ENGLISH, so the
     * result does not depend on the default locale (a Turkish default would turn "I" into a
     * dotless i). Then "he", "id" and "ji" become "iw", "in" and "yi", the forms that
     * detectLanguageIndex and LANGUAGE_CODES compare against. Example: "HE" becomes "he" and then
     * "iw".
     */
    public static String normalizeLanguage(String language) {

        if (language == null) {
            return "";
        }
        if (!language.isEmpty()) {
            String lowerCase = language.toLowerCase(Locale.ENGLISH);

            // This check only gates the debug log; the mapping below happens whatever it returns.
            if (AppSettings.isNotRestricted()) {
                if (lowerCase.equals("id") || lowerCase.equals("he") || lowerCase.equals("ji")) {
                    if (lowerCase.equals("id")) {
                        Log.d("LanguageUtilsLog", "normalizeLanguage: 兼容归一化, id->in");
                    } else if (lowerCase.equals("he")) {
                        Log.d("LanguageUtilsLog", "normalizeLanguage: 兼容归一化, he->iw");
                    } else {
                        Log.d("LanguageUtilsLog", "normalizeLanguage: 兼容归一化, ji->yi");
                    }
                }
            }

            switch (lowerCase) {
                case "he":
                    return "iw";
                case "id":
                    return "in";
                case "ji":
                    return "yi";
                default:
                    return lowerCase;
            }
        }
        return "";
    }

    public static void resetFlags() {
        Arrays.fill(flags, false);
    }

    /**
     * commit() blocks until the write is stored, and this path also sets "key_language_changed" to
     * true, which saveLanguageIndexApply does not set.
     */
    @SuppressLint({"ApplySharedPref"})
    public static void saveLanguageIndexCommit(Context context, int languageIndex) {
        AppSettings.getConfigPreferences(context).edit().putInt("language", languageIndex).putBoolean("key_language_changed", true).commit();
    }

    /**
     * resetFlags runs first, then apply() updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    public static void saveLanguageIndexApply(Context context, int languageIndex) {
        resetFlags();

        SharedPreferences.Editor edit = AppSettings.getConfigPreferences(context).edit();
        edit.putInt("language", languageIndex).apply();
    }

    // Remembers the given locale weakly; falls back to the cached one, then to the default locale
    private static Locale cacheLocale(Locale locale) {
        Reference<Locale> reference = cachedLocaleRef;
        Locale cached = reference != null ? reference.get() : null;
        // An identity comparison: a Locale that is equal but a distinct object still replaces the
        // reference.
        if (cached != locale) {
            if (locale != null) {
                cachedLocaleRef = new WeakReference<>(locale);
            } else {
                // A null argument returns whatever the cache still holds. If that referent was
                // collected, this is null as well and the default locale is used below.
                locale = cached;
            }
        }
        // The default locale is cached too, so later null calls return it until another locale
        // arrives.
        if (locale == null) {
            locale = Locale.getDefault();
            cachedLocaleRef = new WeakReference<>(locale);
        }
        return locale;
    }

    /**
     * Same as applyLocale(context, false): the passed context is updated in place, but callers
     * must use the returned context for resources built from the new configuration.
     */
    public static Context applyCurrentLocale(Context context) {
        return applyLocale(context, false);
    }

    /**
     * Applies the saved language to the context's resources. When inPlace is true, or the configuration
     * is null, it returns the same context. Otherwise it returns a context built from the updated
     * configuration. A null context gives null.
     */
    public static Context applyLocale(Context context, boolean inPlace) {
        if (context == null) {
            return null;
        }
        // getSavedLocale maps the stored index. With no valid index it resolves the device locale
        // through getLocaleForIndex's default branch, so a locale is always available here.
        Locale savedLocale = getSavedLocale(context);
        // Changes the process-wide default locale, which SimpleDateFormat and String.format use
        // when they are given no locale.
        Locale.setDefault(savedLocale);
        cacheLocale(savedLocale);
        // This is the live Configuration of the context's resources. It is changed in place and
        // then pushed back with updateConfiguration, so the existing Resources pick up the new
        // locale as well.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null) {
            configuration.setLocale(savedLocale);
            // Setting the locale list too keeps getLocales().get(0), which getConfigLocale reads,
            // in step with setLocale.
            configuration.setLocales(new LocaleList(savedLocale));

            context.getResources().updateConfiguration(configuration, null);

        }
        if (inPlace || configuration == null) {
            return context;
        }
        try {

            // Builds a new context whose resources use the updated configuration. If this throws,
            // the original context is returned, and it has already been updated in place.
            return context.createConfigurationContext(configuration);

        } catch (Exception e) {
            e.printStackTrace();
            return context;

        }
    }



    /**
     * Rewrites the configuration only when its language differs from the saved one after both are
     * normalized, so a "he" configuration and a saved "iw" count as equal. Unlike applyLocale, it
     * leaves Locale.setDefault and the cache untouched and returns nothing.
     */
    public static void updateLocaleIfChanged(Context context) {
        if (context != null && context.getResources() != null &&
                context.getResources().getConfiguration() != null &&
                context.getResources().getConfiguration().locale != null) {

            String language = normalizeLanguage(context.getResources().getConfiguration().locale.getLanguage());

            if (!TextUtils.isEmpty(language)) {
                Locale locale = getSavedLocale(context);
                // Only languages are compared, so a saved pt_BR against a pt_PT configuration
                // counts as unchanged, and so does zh_TW against zh_CN.
                if (locale != null && !language.equalsIgnoreCase(normalizeLanguage(locale.getLanguage()))) {

                    Configuration configuration = context.getResources().getConfiguration();
                    if (configuration != null) {
                        configuration.setLocale(locale);
                        configuration.setLocales(new LocaleList(locale));

                        context.getResources().updateConfiguration(configuration, null);

                    }
                }
            }
        }
    }

    /**
     * Works like updateLocaleIfChanged but takes the locale from the caller and compares raw
     * language codes, without normalizeLanguage.
     */
    public static void updateLocaleIfDiffers(Context context,Locale newLocale) {
        if (context == null || context.getResources() == null ||
            context.getResources().getConfiguration() == null ||
            context.getResources().getConfiguration().locale == null) {
            return;
        }
        String configLang = context.getResources().getConfiguration().locale.getLanguage();
        // An empty configuration language is left alone. Once that language is non-empty,
        // newLocale must not be null.
        if (!TextUtils.isEmpty(configLang) && !configLang.equalsIgnoreCase(newLocale.getLanguage())) {

            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null) {
                configuration.setLocale(newLocale);
                configuration.setLocales(new LocaleList(newLocale));

                context.getResources().updateConfiguration(configuration, null);

            }
        }
    }


    /**
     * Only the configuration side is normalized, so localLanguage must already be lowercase with
     * he, id and ji folded; a raw "he" would always count as different. An empty locale list
     * leaves everything as it is.
     */
    public static void checkAndResetLocale(@NotNull Context context, String localLanguage) {
        Configuration configuration;

        Resources resources = context.getResources();

        if (resources != null && (configuration = resources.getConfiguration()) != null) {
            LocaleList locales = configuration.getLocales();

            boolean differentLang = false;
            if (locales.size() > 0) {
                String configLanguage = normalizeLanguage(locales.get(0).getLanguage());

                if (!configLanguage.equals(localLanguage)) {

                    differentLang = true;

                }
            }

            if (differentLang) {

                Log.e("LanguageUtilsLog", "checkAndResetLng: reset");

                // The returned context is dropped, so what takes effect is the in-place resource
                // update, the new default locale and the cache.
                applyCurrentLocale(context);

            }
        }
    }

    public static Locale getLocale(Context context) {
        // Caches the context's first configured locale and returns it; a null context returns the
        // cached locale or the default.
        return cacheLocale(context != null ? getConfigLocale(context) : null);

    }

    public static String getLanguageCode(Context context) {
        return getLanguageCodeOrFallback(context, false);
    }

    public static String getLanguageCodeOrFallback(Context context, boolean fallback) {
        int languageIndex = getLanguageIndex(context);

        // An out-of-range index gives "en". With fallback set, the fallback table is used instead. For
        // example, index 9 gives "sv" normally and "en" as a fallback.
        return (languageIndex < 0 || languageIndex >= LANGUAGE_CODES.length) ? LANGUAGE_CODES[0] : !fallback ? LANGUAGE_CODES[languageIndex] : LANGUAGE_CODES_FALLBACK[languageIndex];

    }

    /** The asset file of localized items for the app language; with fallback, a language that ships one. */
    public static String getAssetPath(Context context, boolean fallback) {
        return "segments/" + getLanguageCodeOrFallback(context, fallback) + ".json";
    }

    /**
     * A saved index in range wins. -1 (nothing saved), or any stored value outside 0 to 34, falls
     * back to the device language, so the result is always a valid index.
     */
    public static int getLanguageIndex(Context context) {
        int savedLanguageIndex = getSavedLanguageIndex(context);

        return (savedLanguageIndex < 0 || savedLanguageIndex >= LANGUAGE_CODES.length) ? detectLanguageIndex(context) : savedLanguageIndex;
    }

    public static String getLanguageName(Context context) {
        int languageIndex = getLanguageIndex(context);
        // getLanguageNames builds a new array on each call, in the same order as LANGUAGE_CODES,
        // with each name written in its own language.
        String[] languageNames = getLanguageNames();

        return (languageIndex < 0 || languageIndex >= languageNames.length) ? languageNames[0] : languageNames[languageIndex];

    }

    /**
     * The context must not be null. Only when the context's configuration is null is the system
     * configuration used instead.
     */
    public static Locale getConfigLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        return configuration != null ? configuration.getLocales().get(0) : Resources.getSystem().getConfiguration().locale;

    }

    /**
     * Maps the configuration language to its LANGUAGE_CODES index. For Portuguese, Chinese and
     * Indonesian the country must match as well: pt only with BR, zh only with TW or CN, and in
     * only with ID. Example: pt_PT gives 0, zh_HK gives 0, and he_IL normalizes to iw and gives
     * 30.
     */
    public static int detectLanguageIndex(Context context) {
        Locale configLocale = getConfigLocale(context);
        // Lowercased so it can be compared with "br", "tw", "cn" and "id" below.
        String country = configLocale.getCountry().toLowerCase();
        String language = normalizeLanguage(configLocale.getLanguage());

        if ("en".equals(language)) {
            return 0;
        } else if ("de".equals(language)) {
            return 1;

        } else if ("es".equals(language)) {

            return 2;

        } else if ("ru".equals(language)) {

            return 3;

        } else {
            // Only Brazilian Portuguese has an entry; any other country leaves the chain and
            // reaches the final return 0.
            if ("pt".equals(language)) {
                if (country.equals("br")) {

                    return 4;

                }


            } else {
                // Chinese needs TW or CN; other countries such as HK or SG fall through to 0.
                if ("zh".equals(language)) {
                    if (country.equals("tw")) {

                        return 5;

                    }
                    if (country.equals("cn")) {

                        return 6;

                    }
                } else {

                    if ("tr".equals(language)) {

                        return 7;


                    } else if ("uk".equals(language)) {

                        return 8;

                    } else if ("sv".equals(language)) {

                        return 9;

                    } else if ("ar".equals(language)) {

                        return 10;

                    } else if ("it".equals(language)) {

                        return 11;

                    } else if ("ja".equals(language)) {

                        return 12;

                    } else if ("ko".equals(language)) {

                        return 13;

                    } else if ("fr".equals(language)) {

                        return 14;

                    } else { if ("in".equals(language)) {
                        // "in" also covers a device reporting "id", because normalizeLanguage
                        // folded it.
                        if (country.equals("id")) {

                            return 15;

                        }
                    } else { if ("cs".equals(language)) {

                        return 16;

                    } else if ("el".equals(language)) {

                        return 17;

                    } else if ("pl".equals(language)) {

                        return 18;

                    } else if ("vi".equals(language)) {

                        return 19;

                    } else if ("hu".equals(language)) {

                        return 20;

                    } else if ("nb".equals(language)) {

                        return 21;

                    } else if ("nl".equals(language)) {

                        return 22;

                    } else if ("th".equals(language)) {

                        return 23;

                    } else if ("bg".equals(language)) {

                        return 24;


                    } else if ("fa".equals(language)) {

                        return 25;

                    } else { if ("hi".equals(language)) {

                        return 26;

                    } else if ("hr".equals(language)) {

                        return 27;

                    } else if ("ro".equals(language)) {

                        return 28;

                    } else if ("sr".equals(language)) {

                        return 29;

                    } else if ("iw".equals(language)) {

                        // Also reached for "he", which normalizeLanguage turned into "iw".
                        return 30;

                    } else if ("da".equals(language)) {

                        return 31;

                    } else if ("fi".equals(language)) {

                        return 32;

                    } else if ("lt".equals(language)) {

                        return 33;

                    } else if ("sk".equals(language)) {

                        return 34;

                    }}}}}}}

        // Unlisted languages, and pt, zh or in with an unsupported country, default to English.
        return 0;
    }

    public static Locale getSavedLocale(Context context) {
        // An index of -1 (no choice saved), or any index outside 0 to 34, reaches
        // getLocaleForIndex's default branch, which derives a locale from the device.
        return getLocaleForIndex(getSavedLanguageIndex(context));
    }



    public static int getSavedLanguageIndex(Context context) {
        // The default -1 marks that no choice was made; the value is not range-checked here.
        return AppSettings.getConfigPreferences(context).getInt("language", -1);
    }

    public static String getLanguageOf(Locale locale) {
        // A null locale gives "", which matches none of the format checks, so the formatters keep
        // their default pattern.
        return locale == null ? "" : normalizeLanguage(locale.getLanguage());
    }

    public static String getCurrentLanguageCode(Context context) {
        // Reads the live configuration, not the saved index, so it shows what the resources use
        // right now; a null anywhere in the chain gives "".
        return (context == null || context.getResources() == null || context.getResources().getConfiguration() == null || context.getResources().getConfiguration().locale == null) ? "" : normalizeLanguage(context.getResources().getConfiguration().locale.getLanguage());

    }

    public static String[] getLanguageNames() {
        // A fresh array on every call, so a caller may change it without affecting later calls.
        return new String[]{"English", "Deutsch", "Español", "Русский", "Português (Brasil)", "繁體中文", "简体中文", "Türkçe", "Українська", "Svenska", "العربية", "Italiano", "日本語", "한국어", "Français", "Indonesia", "Čeština", "Ελληνικά", "Polski", "Việt", "Magyar", "Norsk", "Nederlands", "ภาษาไทย", "Български", "فارسی", "हिंदी", "Hrvatski", "Română", "Српски", "עברית", "Dansk", "Suomi", "Lietuvių kalba", "Slovenský"};
    }

    /**
     * Prefixes the day-month pattern with the full weekday name. The language is taken from
     * locale, not from context, and the same locale names the days and months. locale must not be
     * null, because SimpleDateFormat is built with it. Example: Locale.ENGLISH keeps "MMM d" and
     * formats as "Monday, Mar 5".
     */
    public static SimpleDateFormat getDayMonthFormat(Context context, Locale locale) {

        String pattern;
        String languageOf = getLanguageOf(locale);

        languageOf.equals("en");

        // The pattern starts from the French or German choice or "MMM d", and each later check
        // that matches overwrites it.
        if (languageOf.equals("fr")) {
            pattern = "d MMM";
        } else {
            pattern = languageOf.equals("de") ? "d. MMM" : "MMM d";
        }
        if (languageOf.equals("it")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("de")) {
            pattern = "d. MMM";
        }

        if (languageOf.equals("es")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("ko")) {
            pattern = "M월 d일";
        }

        if (languageOf.equals("ja")) {
            pattern = "M月d日";
        }

        if (languageOf.equals("th")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("zh")) {
            pattern = "M月d日";
        }

        if (languageOf.equals("ar")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("ru")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("in")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("tr")) {
            pattern = "d MMM";
        }

        // Portuguese is split by country: PT gets a numeric month, and every other country, Brazil
        // included, puts 'de' between day and month.
        if (languageOf.equals("pt")) {
            if (("" + locale.getCountry()).equals("PT")) {
                pattern = "d/MM";
            } else {
                pattern = "d 'de' MMM";
            }
        }

        if (languageOf.equals("el")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("sr")) {
            pattern = "d. MMM";
        }

        if (languageOf.equals("bg")) {
            pattern = "d.MM";
        }

        if (languageOf.equals("uk")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("fa")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("nl")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("pl")) {
            pattern = "d.MM";
        }
        if (languageOf.equals("sk")) {
            pattern = "d. M";
        }
        if (languageOf.equals("da")) {
            pattern = "d. MMM";
        }
        if (languageOf.equals("hu")) {
            pattern = "MMM d.";
        }
        if (languageOf.equals("ro")) {
            pattern = "d MMM";
        }
        // The "my", "sq", "mk" and "ur" checks apply when a caller passes such a locale directly,
        // since LANGUAGE_CODES has no entry for them.
        if (languageOf.equals("my")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("sq")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("vi")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("mk")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("hr")) {
            pattern = "d. MMM";
        }
        if (languageOf.equals("hi")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("iw")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("ur")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("sv")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("cs")) {
            pattern = "d. M.";
        }
        if (languageOf.equals("nb")) {
            pattern = "d. MMM";
        }
        if (languageOf.equals("fi")) {
            pattern = "d. MMM";
        }
        // The comma and space come before every pattern, so German becomes "EEEE, d. MMM".
        return new SimpleDateFormat("EEEE, " + pattern, locale);
    }



    public static SimpleDateFormat getDateFormat(Context context, Locale locale) {
        // Same patterns as getDayMonthFormat without the weekday; context plays no part in the
        // choice.
        return new SimpleDateFormat(getDayMonthPattern(context, locale), locale);
    }

    public static SimpleDateFormat getYearFormat(Context context, Locale locale) {
        // Korean, Japanese and Chinese append a year character after the digits; every other
        // language gets a plain "yyyy".
        String languageOf = getLanguageOf(locale);
        String pattern = "yyyy";
        if (languageOf.equals("ko")) {
            pattern = "yyyy년";
        } else if (languageOf.equals("ja") || languageOf.equals("zh")) {
            pattern = "yyyy年";
        }
        return new SimpleDateFormat(pattern, locale);
    }

    /**
     * Defaults to "MMM yyyy". Korean, Japanese and Chinese put the year first, Russian, Polish and
     * Ukrainian use a two-digit numeric month, and Portuguese is split by country. Example:
     * Russian and month 3 gives "03." followed by the year.
     */
    public static SimpleDateFormat getMonthYearFormat(Context context, Locale locale) {
        String pattern;
        String languageOf = getLanguageOf(locale);
        languageOf.equals("en");
        languageOf.equals("fr");
        languageOf.equals("it");
        languageOf.equals("de");
        languageOf.equals("es");
        if (languageOf.equals("ko")) {
            pattern = "yyyy년 M월";
        } else {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("ja")) {
            pattern = "yyyy年M月";
        }
        if (languageOf.equals("th")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("zh")) {
            pattern = "yyyy年M月";
        }
        if (languageOf.equals("ar")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("ru")) {
            pattern = "MM.yyyy";
        }
        if (languageOf.equals("in")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("tr")) {
            pattern = "MMM yyyy";
        }
        // PT gets "MM/yyyy", and every other Portuguese country gets "MMM 'de' yyyy".
        if (languageOf.equals("pt")) {
            if (("" + locale.getCountry()).equals("PT")) {
                pattern = "MM/yyyy";
            } else {
                pattern = "MMM 'de' yyyy";
            }
        }
        if (languageOf.equals("el")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("sr")) {
            pattern = "MMM yyyy.";
        }
        if (languageOf.equals("bg")) {
            pattern = "MM.yyyy '\u0433.'";
        }
        if (languageOf.equals("uk")) {
            pattern = "MM yyyy";
        }
        if (languageOf.equals("fa")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("nl")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("pl")) {
            pattern = "MM.yyyy";
        }
        if (languageOf.equals("sk")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("da")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("hu")) {
            pattern = "yyyy. MMM";
        }
        if (languageOf.equals("ro")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("my")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("sq")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("vi")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("mk")) {
            pattern = "MMM yyyy '\u0433.'";
        }
        if (languageOf.equals("hr")) {
            pattern = "MMM yyyy.";
        }
        if (languageOf.equals("hi")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("iw")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("ur")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("sv")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("cs")) {
            pattern = "M. yyyy";
        }
        if (languageOf.equals("nb")) {
            pattern = "MMM yyyy";
        }
        if (languageOf.equals("fi")) {
            pattern = "M. yyyy";
        }

        return new SimpleDateFormat(pattern, locale);
    }

    public static SimpleDateFormat getFullDateFormat(Context context, Locale locale) {
        // If the pattern cannot be built with this locale, an English "MMM d, yyyy" format is
        // returned instead. Example: a null locale gives the pattern "MMM d, yyyy", the
        // constructor throws on the null locale, and the catch supplies the English format.
        String fullDatePattern = getFullDatePattern(context, locale);
        try {
            return new SimpleDateFormat(fullDatePattern, locale);
        } catch (Throwable unused) {
            return new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        }
    }

    /**
     * Defaults to "MMM d, yyyy", so English March 5 shows as "Mar 5" followed by the year. Turkish
     * and Vietnamese use a two-digit day ("dd"), so the 5th prints as "05".
     */
    public static String getFullDatePattern(Context context, Locale locale) {

        String languageOf = getLanguageOf(locale);
        languageOf.equals("en");
        String pattern;

        if (languageOf.equals("fr")) {
            pattern = "d MMM yyyy";
        } else {
            pattern = "MMM d, yyyy";
        }

        if (languageOf.equals("it")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("de")) {
            pattern = "d. MMM yyyy";
        }

        if (languageOf.equals("es")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("ko")) {
            pattern = "yyyy년 M월 d일";
        }

        if (languageOf.equals("ja")) {
            pattern = "yyyy年M月d日";
        }

        if (languageOf.equals("th")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("zh")) {
            pattern = "yyyy年M月d日";
        }
        if (languageOf.equals("ar")) {
            pattern = "d MMM\u060c yyyy";
        }
        if (languageOf.equals("ru")) {
            pattern = "d MMM yyyy '\u0433.'";
        }

        if (languageOf.equals("in")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("tr")) {
            pattern = "dd MMM yyyy";
        }

        // PT gets day/month/year with numeric months, and every other Portuguese country puts 'de'
        // before both the month and the year.
        if (languageOf.equals("pt")) {
            if (("" + locale.getCountry()).equals("PT")) {

                pattern = "d/MM/yyyy";
            } else {

                pattern = "d 'de' MMM 'de' yyyy";
            }
        }

        if (languageOf.equals("el")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("sr")) {
            pattern = "d. MMM yyyy.";
        }

        if (languageOf.equals("bg")) {
            pattern = "d.MM.yyyy '\u0433.'";
        }

        if (languageOf.equals("uk")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("fa")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("nl")) {
            pattern = "d MMM yyyy";
        }

        if (languageOf.equals("pl")) {
            pattern = "d.MM.yyyy";
        }
        if (languageOf.equals("sk")) {
            pattern = "d. M. yyyy";
        }
        if (languageOf.equals("da")) {
            pattern = "d. MMM yyyy";
        }
        if (languageOf.equals("hu")) {
            pattern = "yyyy. MMM d.";
        }
        if (languageOf.equals("ro")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("my")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("sq")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("vi")) {
            pattern = "dd MMM, yyyy";
        }
        if (languageOf.equals("mk")) {
            pattern = "d MMM yyyy '\u0433.'";
        }
        if (languageOf.equals("hr")) {
            pattern = "d. MMM yyyy.";
        }
        if (languageOf.equals("hi")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("iw")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("ur")) {
            pattern = "d MMM\u060c yyyy";
        }
        if (languageOf.equals("sv")) {
            pattern = "d MMM yyyy";
        }
        if (languageOf.equals("cs")) {
            pattern = "d. M. yyyy";
        }
        if (languageOf.equals("nb")) {
            pattern = "d. MMM yyyy";
        }
        if (languageOf.equals("fi")) {
            pattern = "d. MMM yyyy";
        }
        return pattern;
    }

    /**
     * Cases 0 to 34 must match LANGUAGE_CODES at the same index. Index 1 gives Locale.GERMANY
     * (de_DE), not a bare "de" locale.
     */
    public static Locale getLocaleForIndex(int index) {
        switch (index) {
            case 0:
                return Locale.ENGLISH;
            case 1:
                return Locale.GERMANY;
            case 2:
                return new Locale("es");
            case 3:
                return new Locale("ru");
            case 4:
                return new Locale("pt", "BR");
            case 5:
                return Locale.TAIWAN;
            case 6:
                return Locale.SIMPLIFIED_CHINESE;
            case 7:
                return new Locale("tr");
            case 8:
                return new Locale("uk");
            case 9:
                return new Locale("sv");
            case 10:
                return new Locale("ar");
            case 11:
                return new Locale("it");
            case 12:
                return new Locale("ja");
            case 13:
                return new Locale("ko");
            case 14:
                return new Locale("fr");
            case 15:
                return new Locale("in", "ID");
            case 16:
                return new Locale("cs");
            case 17:
                return new Locale("el");
            case 18:
                return new Locale("pl");
            case 19:
                return new Locale("vi");
            case 20:
                return new Locale("hu");
            case 21:
                return new Locale("nb");
            case 22:
                return new Locale("nl");
            case 23:
                return new Locale("th");
            case 24:
                return new Locale("bg");
            case 25:
                return new Locale("fa");
            case 26:
                return new Locale("hi");
            case 27:
                return new Locale("hr");
            case 28:
                return new Locale("ro");
            case 29:
                return new Locale("sr");
            case 30:
                return new Locale("iw");
            case 31:
                return new Locale("da");
            case 32:
                return new Locale("fi");
            case 33:
                return new Locale("lt");
            case 34:
                return new Locale("sk");
            default:
                // Any other index, -1 included, starts from the device locale and maps it onto a
                // shipped language: every Portuguese locale becomes pt_BR, Chinese goes through
                // toChineseLocale, and in or id becomes in_ID. Example: pt_PT becomes pt_BR.
                Locale currentLocale = getCurrentLocale();
                String language = currentLocale.getLanguage();
                String country = currentLocale.getCountry();
                if (TextUtils.equals("pt", language)) {
                    currentLocale = new Locale("pt", "BR");
                } else if (TextUtils.equals("zh", language)) {
                    currentLocale = toChineseLocale(currentLocale);
                } else if (TextUtils.equals("in", language) || TextUtils.equals("id", language)) {
                    currentLocale = new Locale("in", "ID");
                } else if (!TextUtils.equals("he", language)) {
                    // A language listed in LANGUAGE_CODES keeps its full locale, country included,
                    // and anything else becomes English. Example: fr_CA stays fr_CA and ga_IE
                    // becomes English. Entries such as "pt_BR" never equal a bare language, but
                    // those languages were handled above.
                    currentLocale = Arrays.asList(LANGUAGE_CODES).contains(language) ? currentLocale : Locale.ENGLISH;
                } else
                    currentLocale = new Locale("iw", country);

                // Logs the mapping only when tracking is enabled, and only the first time.
                if (AppSettings.isTrackingEnabled() && localeIndexLogged) {

                    Log.i("LanguageUtilsLog", "getLocaleFromIdx before lang=" + language + ", " + country + ", after lang=" + currentLocale.getLanguage() + ", " + currentLocale.getCountry());

                    localeIndexLogged = false;


                }
                return currentLocale;

        }
    }

    /**
     * Returns the pattern string alone, which getDateFormat wraps. It repeats the table in
     * getDayMonthFormat without the weekday prefix, so a change to one should be mirrored in the
     * other.
     */
    public static String getDayMonthPattern(Context context, Locale locale) {

        String pattern;
        String languageOf = getLanguageOf(locale);
        languageOf.equals("en");

        if (languageOf.equals("fr")) {
            pattern = "d MMM";
        } else {
            pattern = "MMM d";
        }

        if (languageOf.equals("it")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("de")) {
            pattern = "d. MMM";
        }

        if (languageOf.equals("es")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("ko")) {
            pattern = "M월 d일";
        }

        if (languageOf.equals("ja")) {
            pattern = "M月d日";
        }

        if (languageOf.equals("th")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("zh")) {
            pattern = "M月d日";
        }

        if (languageOf.equals("ar")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("ru")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("in")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("tr")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("pt")) {
            if (("" + locale.getCountry()).equals("PT")) {
                pattern = "d/MM";
            } else {
                pattern = "d 'de' MMM";
            }
        }

        if (languageOf.equals("el")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("sr")) {
            pattern = "d. MMM";
        }

        if (languageOf.equals("bg")) {
            pattern = "d.MM";
        }

        if (languageOf.equals("uk")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("fa")) {
            pattern = "d MMM";
        }

        if (languageOf.equals("nl")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("pl")) {
            pattern = "d.MM";
        }
        if (languageOf.equals("sk")) {
            pattern = "d. M";
        }
        if (languageOf.equals("da")) {
            pattern = "d. MMM";
        }
        if (languageOf.equals("hu")) {
            pattern = "MMM d.";
        }
        if (languageOf.equals("ro")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("my")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("sq")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("vi")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("mk")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("hr")) {
            pattern = "d. MMM";
        }
        if (languageOf.equals("hi")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("iw")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("ur")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("sv")) {
            pattern = "d MMM";
        }
        if (languageOf.equals("cs")) {
            pattern = "d. M.";
        }
        if (languageOf.equals("nb")) {
            pattern = "d. MMM";
        }
        if (languageOf.equals("fi")) {
            pattern = "d. MMM";
        }
        return pattern;
    }

    public static String getUnitLabel(Context context, float value) {

        // The plural test is value > 1.0f: exactly 1.0 selects R.string.time_than, and anything
        // above it selects R.string.cal.
        return value > 1.0f ? context.getString(R.string.cal) : context.getString(R.string.time_than);

    }

    public static Context applyLocale(Context context) {
        // Same as applyCurrentLocale and wrap: not in place, so callers should use the returned
        // context.
        return applyLocale(context, false);
    }

    public static Context wrap(Context context) {
        return applyLocale(context, false);
    }

    /** The cached app locale, or the default one when none was applied yet. */
    public static Locale getLocale() {
        return cacheLocale(null);
    }

    public static Locale currentLocale(Context context) {
        // Reads the configuration locale and caches it, exactly as getLocale(context).
        return getLocale(context);
    }

    public static String getLanguage(Context context) {
        // Returns the app's chosen code, saved or detected, not the configuration's language.
        return getLanguageCode(context);
    }

    public static boolean isEnglish(Context context) {
        return isEnglishLanguage(context);
    }

    /** Stores the language the user picked, as an index into LANGUAGE_CODES. */
    public static void setLanguage(Context context, int index) {
        // Storing the index alone leaves the resources as they are; applyLocale reads the index
        // back to apply it. The commit variant also sets "key_language_changed".
        saveLanguageIndexCommit(context, index);
    }

    /** The index of the device's language, ignoring any choice saved in the app. */
    public static int getSystemLanguageIndex(Context context) {
        // Returns 0 when the device language has no entry.
        return detectLanguageIndex(context);
    }

    /** Numbers in settings texts keep Latin digits whatever language the app shows. */
    public static Locale englishLocale(Context context) {
        return Locale.ENGLISH;
    }

    public static String getStepUnit(Context context, int count) {
        // Same rule as getCountLabel: only counts above 1 take the plural.
        return getCountLabel(context, count);
    }

    public static String getMileUnit(Context context, float value) {
        // Same rule as getUnitLabel: only values above 1.0 take the plural.
        return getUnitLabel(context, value);
    }

    /** Strings that carry simple HTML tags (b, font, br) as styled text. */
    public static CharSequence toStyledText(String text) {
        // Null becomes an empty string. FROM_HTML_MODE_LEGACY separates block-level elements with
        // a blank line.
        return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A voice language as stored by the TTS settings ("en", "en_US" or "en-US") as a Locale. An
     * empty value gives the app's locale.
     */
    public static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return getLocale();
        }
        // Splits on either "_" or "-" and uses at most the first two parts, so "en_US_POSIX" gives
        // language en and country US, and any variant is dropped. Case is not normalized here.
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Locale getLocale(String language) {
        // Same as toLocale: an empty value gives the cached app locale.
        return toLocale(language);
    }
}
