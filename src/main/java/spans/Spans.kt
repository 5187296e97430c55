@file:JvmName("Spans")

package spans

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan

/** The text underlined, as a link-like hint. */
fun String.underline(): CharSequence =
    SpannableString(this).apply { setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
