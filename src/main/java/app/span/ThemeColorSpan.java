package app.span;

import android.text.style.ForegroundColorSpan;

/** Colours a stretch of text in the theme's primary colour. */
public class ThemeColorSpan extends ForegroundColorSpan {
    public ThemeColorSpan(int color) {
        super(color);
    }
}
