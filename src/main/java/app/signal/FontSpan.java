/*
 * Applies a given typeface to text for both measuring and drawing while keeping the paint's
 * existing style. When drawing, it also applies an optional color state list, resolved against the
 * paint's drawable state.
 */
package app.signal;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that applies a typeface and, if given, a text color.
 */
public class FontSpan extends MetricAffectingSpan {

    private Typeface typeface;
    private final ColorStateList colors;

    public FontSpan(Typeface type) {
        this.typeface = type;
        this.colors = null;
    }

    public FontSpan(Typeface type, ColorStateList colors) {
        this.typeface = type;
        this.colors = colors;
    }

    private void applyTypeface(TextPaint paint) {
        if (paint == null) return;
        int oldStyle;
        final Typeface old = paint.getTypeface();
        // Carries the current style over, so a bold or italic run stays bold or italic in the new
        // typeface. A paint without a typeface counts as style 0.
        oldStyle = (old != null) ? old.getStyle() : 0;
        final Typeface font = Typeface.create(typeface, oldStyle);
        paint.setTypeface(font);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds);
        if (colors != null) {
            // If the list has no color for the current state, it falls back to 0.
            ds.setColor(colors.getColorForState(ds.drawableState, 0));
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Only the typeface affects metrics, so color is applied in updateDrawState alone.
        applyTypeface(paint);
    }
}
