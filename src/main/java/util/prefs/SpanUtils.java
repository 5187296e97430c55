/*
 * Turns text into a SpannableString with a drawable, sized sizeDp on each side, placed over the
 * first occurrence of searchText. The two methods differ only in span type: CenteredImageSpan or
 * the platform ImageSpan. On any exception each method logs and returns the plain text as a
 * SpannableString.
 */
package util.prefs;

import app.lottie.CenteredImageSpan;

import app.base.StringDecoder;

import logging.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import app.config.DensityUtils;

public class SpanUtils {

    public static SpannableString createDrawableSpan(Context context, String text, Drawable drawable, String searchText, int sizeDp) {
        try {
            // Only the first match gets the span. With no match the text is returned unstyled and
            // the drawable's bounds are left untouched.
            int spanMarker = text.indexOf(searchText);
            final SpannableString styledText = new SpannableString(text);
            if (spanMarker < 0) {
                return styledText;
            }
            // Bounds are set on the drawable passed in, so the caller's own instance is resized.
            drawable.setBounds(0, 0, DensityUtils.dpToPx(context, sizeDp), DensityUtils.dpToPx(context, sizeDp));
            CenteredImageSpan span = new CenteredImageSpan(drawable);
            // SPAN_INCLUSIVE_EXCLUSIVE covers exactly the searchText characters, and text inserted
            // at the span's start is included in it.
            styledText.setSpan(span, spanMarker, spanMarker + searchText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return styledText;
        } catch (Exception e) {
            // An exception, for example from a null searchText, falls back to plain text after
            // logging.
            Logger.error(StringDecoder.decode("", "") + e.toString());
            return new SpannableString(text);
        }
    }

    public static SpannableString createImageSpan(Context context, String text, Drawable drawable, String searchText, int sizeDp) {
        try {
            int spanMarker = text.indexOf(searchText);
            final SpannableString styledText = new SpannableString(text);
            if (spanMarker < 0) {
                return styledText;
            }
            drawable.setBounds(0, 0, DensityUtils.dpToPx(context, sizeDp), DensityUtils.dpToPx(context, sizeDp));
            // Follows the same steps as createDrawableSpan, but with the platform ImageSpan.
            ImageSpan span = new ImageSpan(drawable);
            styledText.setSpan(span, spanMarker, spanMarker + searchText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return styledText;
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + e.toString());
            return new SpannableString(text);
        }
    }
}
