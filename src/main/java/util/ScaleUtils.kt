package util

import android.content.Context

/**
 * Sizes from a layout designed for a screen [designHeight] units tall.
 */
object ScaleUtils {
    /** [value] design units in pixels on a screen [screenHeightPx] pixels tall. */
    @JvmStatic
    fun scale(context: Context, value: Int, screenHeightPx: Int, designHeight: Float): Float =
        value * screenHeightPx / designHeight
}
