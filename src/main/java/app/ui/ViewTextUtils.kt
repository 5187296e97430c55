package app.ui

import android.view.View
import app.base.StringDecoder

fun View.measuredWidthMinus(value: Float): Float = measuredWidth - value


// Joins the two parts around the separator; anything else comes back unchanged.
fun String.mergeSplitParts(): String {
    return if (contains(StringDecoder.decode("", ""))) {
        val parts = split(StringDecoder.decode("", ""))
        if (parts.size != 2) return this
        return parts[0] + "" + parts[1] + ""
    } else {
        this
    }
}
