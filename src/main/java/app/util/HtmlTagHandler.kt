/*
 * Styles two custom HTML tags while Html.fromHtml builds its output. An opening tag drops a
 * zero-length MarkerSpan at the current end. The closing tag finds that marker, removes it, and
 * styles everything from the marker to the new end. One tag gets a BulletSpan, which draws a
 * colored circle for the range, and the other gets the primary text color and the FontManager
 * typeface.
 */
package app.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.font.FontManager
import org.xml.sax.XMLReader
import steptracker.stepcounter.pedometer.R

class HtmlTagHandler(private val context: Context) : Html.TagHandler {

    /**
     * Tags match case-insensitively, and any other tag falls through unstyled.
     */
    override fun handleTag(opening: Boolean, tag: String?, output: Editable, xmlReader: XMLReader?) {
        when {
            tag.equals(StringDecoder.decode("", ""), ignoreCase = true) -> {
                if (opening) {
                    // SPAN_MARK_MARK keeps the marker's start fixed as text is appended, so it
                    // records where the tag's content begins.
                    setSpanAtEnd(output, MarkerSpan())
                } else {
                    try {
                        val span = findSpan(output, MarkerSpan::class.java)
                        if (span != null) {
                            // The range runs from the marker to the current length: a marker at 10
                            // with 25 characters written covers 10 to 25.
                            val start = output.getSpanStart(span)
                            val end = output.length

                            // Removing the marker keeps a later closing tag's findSpan from
                            // returning it again.
                            output.removeSpan(span)

                            val resources = context.resources
                            val span1 = BulletSpan(
                                context,
                                resources.getDimensionPixelSize(R.dimen.LargeMarginSize),
                                resources.getDimensionPixelSize(R.dimen.DefaultMarginSize),
                                resources.getDimensionPixelSize(R.dimen.MediumMarginSize),
                                ContextCompat.getColor(context, R.color.md_textPrimary)
                            )
                            // Exclusive bounds keep text appended after the closing tag out of the
                            // span.
                            output.setSpan(span1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } catch (e: Exception) {
                        // Failures are printed and parsing continues with this content left as is.
                        e.printStackTrace()
                    }
                }
            }
            tag.equals(StringDecoder.decode("", ""), ignoreCase = true) -> {
                if (opening) {
                    setSpanAtEnd(output, MarkerSpan())
                } else {
                    try {
                        val span = findSpan(output, MarkerSpan::class.java)
                        if (span != null) {
                            val start = output.getSpanStart(span)
                            val end = output.length

                            output.removeSpan(span)

                            // 文字颜色
                            output.setSpan(
                                ForegroundColorSpan(ContextCompat.getColor(context, R.color.md_textPrimary)),
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // 文字字体
                            val spanFont = FontSpan(FontManager.getInstance().getTypeface(context))
                            output.setSpan(spanFont, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private class MarkerSpan

    /**
     * Returns the first span of the type in getSpans order over the whole text, or null when there
     * is none.
     */
    private fun <T> findSpan(spanned: Spanned, type: Class<T>): Any? {
        val spans = spanned.getSpans(0, spanned.length, type)
        return if (spans.size == 0) null else spans.first()
    }

    private fun setSpanAtEnd(editable: Editable, span: Any) {
        val length = editable.length
        editable.setSpan(span, length, length, Spanned.SPAN_MARK_MARK)
    }

    /**
     * Draws a filled circle of diameter pointSize with padding on each side. The reserved width is
     * paddingStart + pointSize + paddingEnd, e.g. 16 + 24 + 12 = 52 px. fm is left untouched, so
     * the line height does not change.
     */
    class BulletSpan(
        private val context: Context,
        private val pointSize: Int,
        private val paddingStart: Int,
        private val paddingEnd: Int,
        color: Int
    ) : ReplacementSpan() {
        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val fontMetrics = Paint.FontMetrics()

        init {
            paint.color = color
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        )= paddingStart + pointSize + paddingEnd

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // Ascent is negative, so half of descent + ascent puts the center midway between them.
            // Ascent -40 and descent 10 give diff -30, a center 15 px above baseline y. Metrics
            // come from the passed text paint, but the circle uses this span's own paint.
            val radius = pointSize / 2.0f
            paint.getFontMetrics(fontMetrics)
            val diff: Float = paint.fontMetrics.descent + paint.fontMetrics.ascent
            // In right-to-left layouts, the circle is offset from x by paddingEnd instead of
            // paddingStart.
            if (LocaleUtils.isRtlLayout(context)) {
                canvas.drawCircle(
                    x + paddingEnd + radius,
                    y + diff / 2.0f, radius, this.paint
                )
            } else {
                canvas.drawCircle(
                    x + paddingStart + radius,
                    y + diff / 2.0f, radius, this.paint
                )
            }
        }
    }
}
