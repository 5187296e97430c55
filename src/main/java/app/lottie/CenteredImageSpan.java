/*
 * Image span that centres its drawable vertically on the text's midline. getSize widens the line's
 * font metrics so the drawable fits around that midline and reports its width. draw moves the
 * canvas so the drawable's middle lands on the same midline. Both read the drawable's current
 * bounds, so those bounds must be set before the span is measured or drawn.
 */
package app.lottie;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Example with baseline y, ascent -20, descent 6 and a 10-pixel-high drawable: the text
        // middle is y + 6 - 13 = y - 7, so the drawable's top goes to y - 12.
        int baseline = y + metrics.descent - (metrics.descent - metrics.ascent) / 2
                - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, baseline);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int verticalOffset = metrics.ascent + (metrics.descent - metrics.ascent) / 2;
            int halfHeight = (rect.bottom - rect.top) / 2;
            fontMetricsInt.top = fontMetricsInt.ascent = verticalOffset - halfHeight;
            fontMetricsInt.descent = fontMetricsInt.bottom = verticalOffset + halfHeight;
        }
        // The advance width is the right edge of the bounds, so any left offset in the bounds adds
        // to the width.
        return rect.right;
    }
}
