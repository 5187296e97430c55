package app.guide;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Guide texts with their pictographs (emoji and other symbols) drawn at one size, whatever the
 * text size around them. The text's own spans stay.
 */
public class LevelTable {

    public static CharSequence decorate(CharSequence text, Context context, int symbolSizePx) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int i = 0;
        while (i < builder.length()) {
            int codePoint = Character.codePointAt(builder, i);
            int count = Character.charCount(codePoint);
            if (Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                builder.setSpan(new AbsoluteSizeSpan(symbolSizePx), i, i + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += count;
        }
        return builder;
    }
}
