/*
 * Swaps the first occurrence of a placeholder in the text for an image span, scaled to sizeDp high
 * with the picture's width-to-height ratio kept.
 */
package text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/** Puts a picture, sizeDp high, where the text holds the placeholder (its first occurrence). */
public class TextHighlighter {
    public static CharSequence highlight(Context context, String text, Drawable drawable, String placeholder, int sizeDp) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(placeholder);
        if (drawable == null || start < 0) {
            return span;
        }
        int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        int height = drawable.getIntrinsicHeight();
        // Example: sizeDp 16 at density 2 gives 32 px, and a picture 48 wide and 24 high becomes
        // 64 by 32. A picture with no intrinsic height is drawn square.
        int width = height > 0 ? size * drawable.getIntrinsicWidth() / height : size;
        drawable.setBounds(0, 0, width, size);
        span.setSpan(new ImageSpan(drawable), start, start + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
