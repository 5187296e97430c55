/*
 * Text span that switches the paint's typeface, optionally with a style such as bold. It is
 * applied in both measure and draw passes, so layout sizes match the rendered font.
 */
package app.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    /**
     * Style flags passed to Typeface.create. Zero is the normal style, used by the one-argument
     * constructor.
     */
    int textStyle = 0;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public FontSpan(Typeface typeface, int textStyle) {
        this.typeface = typeface;
        this.textStyle = textStyle;
    }

    private void applyTypeface(TextPaint textPaint) {
        if (textPaint != null) {
            // Derives a typeface from the stored one with the given style. A null paint is
            // skipped.
            textPaint.setTypeface(Typeface.create(typeface, textStyle));
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint);
    }
}
