package util

import android.util.TypedValue
import android.widget.TextView

/**
 * Text sizes that fit the room there is.
 */
object TextSizeUtils {
    /** Shrinks the text size of [textView] until its text fits [maxWidth] pixels (not below 8 px). */
    @JvmStatic
    fun fitToWidth(textView: TextView, maxWidth: Int) {
        if (maxWidth <= 0) return
        val text = textView.text?.toString() ?: return
        var size = textView.textSize
        val paint = textView.paint
        while (size > 8f && paint.measureText(text) > maxWidth) {
            size -= 1f
            paint.textSize = size
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
