/*
 * Opens PrivacyPolicyActivity from an Activity in one of two ways: openPolicy passes a title, a
 * color and a decoded string to SdkInitializer.startActivity, while startPolicyActivity builds the
 * Intent itself and attaches a locale-qualified value from buildLocaleParam. All string constants
 * are decoded once, when the class initializes.
 */
package privacy;

import app.util.LocaleUtils;

import app.base.StringDecoder;

import ads.util.SdkInitializer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import steptracker.stepcounter.pedometer.PrivacyPolicyActivity;

public final class PrivacyPolicyHelper {

    // 常量定义
    public static final String BASE_URL = StringDecoder.decode("", "");
    public static final String EXTRA_TITLE = StringDecoder.decode("", "");
    public static final String EXTRA_URL = StringDecoder.decode("", "");
    public static final String EXTRA_COLOR = StringDecoder.decode("", "");
    public static final String EXTRA_LOCALE = StringDecoder.decode("", "");
    public static final String LOCALE_PREFIX = StringDecoder.decode("", "");

    /**
     * Exactly five entries, each decoded during class initialization.
     */
    public static final String[] LINKS = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };

    // 构建本地化参数
    public static String buildLocaleParam(Context context) {
        // Uses the configuration of the given context's resources, not Locale.getDefault, so it
        // follows whatever locale that context was set up with.
        Locale locale = context.getResources().getConfiguration().locale;
        // Both early returns give an empty string, which startPolicyActivity appends to
        // LOCALE_PREFIX, so the extra then holds the prefix alone.
        if (locale == null) return "";

        String language = LocaleUtils.normalizeLanguage(locale.getLanguage());
        if (TextUtils.isEmpty(language)) return "";

        String country = locale.getCountry();
        // With no country the code is just the normalized language; otherwise the country is
        // joined to it by a decoded separator.
        String localeCode = TextUtils.isEmpty(country)
                ? language
                : language + StringDecoder.decode("", "") + country;

        return StringDecoder.decode("", "") + localeCode;
    }

    // 启动策略页面
    public static void openPolicy(Activity activity) {
        // Title and color come from app resources referenced by numeric id.
        String title = activity.getString(2131886167);
        int color = ContextCompat.getColor(activity, 2131099797);
        SdkInitializer.startActivity(activity, title, color, StringDecoder.decode("", ""), PrivacyPolicyActivity.class);
    }

    // 启动策略页面
    public static void startPolicyActivity(Activity activity) {
        // An explicit Intent to PrivacyPolicyActivity that carries five extras: the prefixed
        // locale value, a color, a decoded string, a string resource and a false flag.
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), LOCALE_PREFIX + buildLocaleParam(activity));
        intent.putExtra(StringDecoder.decode("", ""), ContextCompat.getColor(activity, 2131099797));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), activity.getString(2131887449));
        intent.putExtra(StringDecoder.decode("", ""), false);
        activity.startActivity(intent);
    }
}
