/*
 * Turns an HTML instruction string into styled text. Each StyleSpan left by the parse also gets an
 * absolute pixel size and the app's main red, on top of its own style.
 */
package measure

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import steptracker.stepcounter.pedometer.R

/**
 * Instruction texts with their bold (<b>) parts made larger and red.
 */
object SpanHelper {
    @JvmStatic
    fun highlight(text: String, context: Context, sizePx: Int): CharSequence {
        val sb = SpannableStringBuilder(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
        // Both <b> and <i> parse to a StyleSpan, so italic parts are restyled too. Text without
        // such tags has no spans and comes back plain.
        for (span in sb.getSpans(0, sb.length, StyleSpan::class.java)) {
            val start = sb.getSpanStart(span)
            val end = sb.getSpanEnd(span)
            sb.setSpan(AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }
}
