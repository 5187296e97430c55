/*
 * Scales a size down on short screens. The full window height comes from the platform, or from
 * DensityUtils when that fails, and is divided by a DensityUtils scale factor. A result under 2.0
 * shrinks the value in proportion, but never below a floor.
 */
package app.util

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import app.base.StringDecoder
import app.config.DensityUtils

object ScreenUtil {
    private const val ratioLimit = 2.0f

    /**
     * Returns the full height in pixels. A missing window manager, or on older platforms a zero
     * height from the real display metrics, falls back to DensityUtils.getDisplayHeight.
     */
    private fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(StringDecoder.decode("", "")) as? WindowManager
        return if (Build.VERSION.SDK_INT >= 30) {
            windowManager?.maximumWindowMetrics?.bounds?.height() ?: DensityUtils.getDisplayHeight(context)
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            if (height > 0) height else DensityUtils.getDisplayHeight(context)
        }
    }

    fun scaleForScreen(context: Context, baseValue: Int, minValue: Int = (baseValue * 0.65f).toInt()): Int {
        val ratio = getScreenHeight(context).toFloat() / DensityUtils.getScaleFactor(context)
        // Shrink the value on screens with a low height-to-width ratio
        return if (ratio < ratioLimit) {
            // Example: baseValue 100 with ratio 1.6 gives 100 × 1.6 / 2.0 = 80. Ratio 1.2 gives
            // 60, which the default floor of 65 lifts to 65.
            maxOf(minValue, (baseValue * ratio / ratioLimit).toInt())
        } else {
            baseValue
        }
    }
}
