/*
 * Static helpers that turn StepUtils lookups into named boolean checks and a cached code string.
 * Each isFeatureN method passes its own number N to StepUtils.isNewUserFrom, and
 * isFeature68Disabled returns the opposite result for 68. getCode asks StepUtils.getFirstVersion
 * once per process and keeps the resulting text in a static field, which hasSpecialCode then
 * compares with a decoded constant.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.base.StringDecoder;
import app.constants.Constants;

/**
 * 特性开关
 */
public class FeatureFlags {

    public static boolean enabled;

    /**
     * Null means the code has not been computed yet; once set it is never recomputed, even if the
     * stored version changes later in the process.
     */
    private static String cachedCode;

    public static long getSessionTimeout(Context context) {
        // Delegates to StepUtils.getVersionStatusTime with the number 70.
        return StepUtils.getVersionStatusTime(context, 70);
    }

    public static String getCode(Context context) {
        if (cachedCode == null) {
            int code = StepUtils.getFirstVersion(context);
            // The values -1 and 164 are handled alike and replaced by the decoded fallback; any
            // other number, for example 120, becomes the text "120".
            if (code != -1 && code != 164) {
                cachedCode = "" + code;
            } else {
                cachedCode = StringDecoder.decode("", "");
            }
        }

        return cachedCode;
    }

    //for feature 69
    public static boolean isFeatureOrDebug(Context context) {
        // True whenever Constants.DEBUG is set; otherwise it gives the same result as isFeature69.
        return Constants.DEBUG || StepUtils.isNewUserFrom(context, 69);
    }

    public static boolean hasSpecialCode(Context context) {
        // Goes through getCode, so the first call here also fills the cache.
        return TextUtils.equals(StringDecoder.decode("", ""), getCode(context));
    }

    public static boolean isFeature160(Context context) {
        return StepUtils.isNewUserFrom(context, 160);
    }

    public static boolean isFeature88(Context context) {
        return StepUtils.isNewUserFrom(context, 88);
    }

    public static boolean isFeature81(Context context) {
        return StepUtils.isNewUserFrom(context, 81);
    }

    public static boolean isFeature156(Context context) {
        return StepUtils.isNewUserFrom(context, 156);
    }

    public static boolean isFeature96(Context context) {
        return StepUtils.isNewUserFrom(context, 96);
    }

    public static boolean isFeature62(Context context) {
        return StepUtils.isNewUserFrom(context, 62);
    }

    public static boolean isFeature144(Context context) {
        return StepUtils.isNewUserFrom(context, 144);
    }

    public static boolean isFeature125(Context context) {
        return StepUtils.isNewUserFrom(context, 125);
    }

    public static boolean isFeature158(Context context) {
        return StepUtils.isNewUserFrom(context, 158);
    }

    public static boolean isFeature146(Context context) {
        return StepUtils.isNewUserFrom(context, 146);
    }

    public static boolean isFeature138(Context context) {
        return StepUtils.isNewUserFrom(context, 138);
    }

    public static boolean isFeature134(Context context) {
        return StepUtils.isNewUserFrom(context, 134);
    }

    public static boolean isFeature69(Context context) {
        return StepUtils.isNewUserFrom(context, 69);
    }

    public static boolean isFeature147(Context context) {
        return StepUtils.isNewUserFrom(context, 147);
    }

    public static boolean isFeature85(Context context) {
        return StepUtils.isNewUserFrom(context, 85);
    }

    public static boolean isFeature149(Context context) {
        return StepUtils.isNewUserFrom(context, 149);
    }

    public static boolean isFeature136(Context context) {
        return StepUtils.isNewUserFrom(context, 136);
    }

    public static boolean isFeature95(Context context) {
        return StepUtils.isNewUserFrom(context, 95);
    }

    public static boolean isFeature74(Context context) {
        return StepUtils.isNewUserFrom(context, 74);
    }

    public static boolean isFeature68Disabled(Context context) {
        // Inverts the check, so this is true exactly when StepUtils.isNewUserFrom(context, 68) is
        // false.
        return !StepUtils.isNewUserFrom(context, 68);
    }

}
