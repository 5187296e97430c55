/*
 * Copies the given text into a SpannableStringBuilder and attaches spans to it through chained
 * calls. The range and flags set last apply to every later style, so several styles can share one
 * range until range is called again. build returns that same builder and does not make a copy.
 */
package app.text;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/** Styles one range of a text: from(text).flags(f).range(start, end), then the styles, then build(). */
public class SpanBuilder {
    private final SpannableStringBuilder text;
    /**
     * Exclusive at both ends by default, so text inserted later at either edge of a span is not
     * styled.
     */
    private int flags = SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE;
    private int start;
    private int end;

    private SpanBuilder(CharSequence text) {
        this.text = new SpannableStringBuilder(text);
        // Until range is called, styles cover the whole text, from 0 to its length.
        this.end = text.length();
    }

    public static SpanBuilder from(CharSequence text) {
        return new SpanBuilder(text);
    }

    public SpanBuilder flags(int flags) {
        this.flags = flags;
        return this;
    }

    /** The range the next styles apply to; a range outside the text styles nothing. */
    public SpanBuilder range(int start, int end) {
        this.start = start;
        this.end = end;
        return this;
    }

    private SpanBuilder apply(Object span) {
        // A reversed or out-of-bounds range is skipped rather than letting setSpan throw; range(2,
        // 10) on a 5-character text adds no span.
        if (start >= 0 && start <= end && end <= text.length()) {
            text.setSpan(span, start, end, flags);
        }
        return this;
    }

    public SpanBuilder bold() {
        return apply(new StyleSpan(Typeface.BOLD));
    }

    public SpanBuilder underline() {
        return apply(new UnderlineSpan());
    }

    public SpanBuilder color(int color) {
        return apply(new ForegroundColorSpan(color));
    }

    public SpannableStringBuilder build() {
        return text;
    }
}
