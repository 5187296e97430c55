/*
 * Returns true only when the locale's lowercased language code equals a decoded string; any
 * exception returns false.
 */
package app.countdown;

import android.content.Context;
import android.text.TextUtils;

import app.base.StringDecoder;

public class LanguageChecker {
    public static boolean isDefaultLanguage(Context ctx) {
        try {
            String language = ctx.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            if (TextUtils.equals(language, StringDecoder.decode("", ""))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
