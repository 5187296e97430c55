/*
 * Removes each match of a pattern that the default Paint has no glyph for, and if any was removed,
 * also deletes the first match of a second pattern. Null or empty input comes back unchanged, and
 * an exception returns the text as far as it got.
 */
package app.util;

import android.graphics.Paint;
import android.text.TextUtils;

import androidx.core.graphics.PaintCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.StringDecoder;

public class TextSanitizer {
    public static CharSequence sanitize(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        try {
            Paint paint = new Paint();
            Pattern pattern = Pattern.compile(StringDecoder.decode("", ""));
            Matcher matcher = pattern.matcher(text);

            boolean isModified = false;

            while (matcher.find()) {
                String extra1 = matcher.group();

                if (!PaintCompat.hasGlyph(paint, extra1)) {
                    String fix1 = extra1;
                    // replace removes every occurrence of this match from text, while the matcher
                    // keeps scanning the original string.
                    text = text.replace(fix1, "");
                    isModified = true;
                }
            }

            if (isModified) {
                text = text.replaceFirst(StringDecoder.decode("", ""), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
