/*
 * Builds text that begins with a drawable, tinted if asked and sized like 14sp text, set as an
 * image span over the first of two leading spaces.
 */
package textspan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

/** Text led by a small picture, as one line of styled text. */
public class DrawableTextHelper {

    /** {@code tint} 0 keeps the picture's own colours. */
    public static CharSequence create(Context context, CharSequence text, int drawableRes, int tint) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return text;
        }
        // mutate keeps the tint from reaching other users of the same drawable resource.
        drawable = drawable.mutate();
        if (tint != 0) {
            drawable.setTint(tint);
        }
        float size = Math.max(1, context.getResources().getDisplayMetrics().scaledDensity * 14);
        drawable.setBounds(0, 0, (int) size, (int) size);
        // The first space carries the image, and the second stays as the gap before the text.
        SpannableString spannable = new SpannableString("  " + text);
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
