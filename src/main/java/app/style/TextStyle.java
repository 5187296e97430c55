/*
 * Mutable text styling values; text starts as an empty string, size at 14, color at 0 and typeface
 * null.
 */
package app.style;

import android.graphics.Typeface;

public class TextStyle {
    public int color;
    public float letterSpacing;
    public float lineSpacing;
    public String text = "";
    public float textSize = 14.0f;
    public Typeface typeface;

    public TextStyle() {
    }
}
