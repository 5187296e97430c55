/*
 * Switches Z reordering on a canvas through the public Canvas calls available from API 29.
 */
package graphics

import android.graphics.Canvas

internal object CanvasZApi29 {
    fun setZ(canvas: Canvas, enable: Boolean) {
        if (enable) {
            canvas.enableZ()
        } else {
            canvas.disableZ()
        }
    }
}
