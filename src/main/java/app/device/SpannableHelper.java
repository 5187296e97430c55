package app.device;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import app.config.DensityUtils;
import app.lottie.CenteredImageSpan;

/**
 * Texts with small pictures in the line (info marks, arrows, badges), each centred on the text.
 */
public class SpannableHelper {

    /**
     * The string with its pictures: the n-th picture stands where the string has "%n$s", or at
     * the end when it has no such place. sizeDp is the pictures' height.
     */
    public static CharSequence applyImageSpan(Context context, int stringRes, Drawable[] drawables, int sizeDp) {
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(stringRes));
        if (drawables == null) return builder;
        int size = DensityUtils.dpToPx(context, sizeDp);
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable == null) continue;
            int width = drawable.getIntrinsicHeight() > 0
                    ? size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : size;
            drawable.setBounds(0, 0, width, size);
            String placeholder = "%" + (i + 1) + "$s";
            int start = builder.toString().indexOf(placeholder);
            int end;
            if (start >= 0) {
                end = start + placeholder.length();
            } else {
                builder.append(" ");
                start = builder.length();
                builder.append(" ");
                end = builder.length();
            }
            builder.setSpan(new CenteredImageSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence c(Context context, int stringRes, Drawable[] drawables, int sizeDp) {
        return applyImageSpan(context, stringRes, drawables, sizeDp);
    }

    /** The picture takes the place of the character at index, with room at its sides. */
    public static CharSequence insertImage(Context context, String text, int drawableRes, int index,
                                           int paddingStart, int paddingEnd) {
        SpannableString span = new SpannableString(text);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null || index < 0 || index >= text.length()) return span;
        Drawable padded = new InsetDrawable(drawable, paddingStart, 0, paddingEnd, 0);
        padded.setBounds(0, 0, drawable.getIntrinsicWidth() + paddingStart + paddingEnd, drawable.getIntrinsicHeight());
        span.setSpan(new CenteredImageSpan(padded), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The text followed by the picture, tinted with color unless color is 0. */
    public static CharSequence buildIconText(Context context, String text, int drawableRes, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append("  ");
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) return builder;
        drawable = drawable.mutate();
        if (color != 0) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        builder.setSpan(new CenteredImageSpan(drawable), builder.length() - 1, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static CharSequence withIcon(Context context, String text, int drawableRes, int color) {
        return buildIconText(context, text, drawableRes, color);
    }
}
