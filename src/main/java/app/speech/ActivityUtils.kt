package app.speech

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/**
 * Lets the window content extend into the display cutout on the short edges
 * and makes the status bar translucent.
 */
fun Activity.enableShortEdges() {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.attributes = lp
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * remove activity transition animation.
 */
fun Activity.removeTransition() {
    overridePendingTransition(0, 0)
}

/**
 * Set `fullscreen` or `non fullscreen` to activity.
 *
 * @param fullscreen Make it fullscreen if `true`.
 */
fun Activity.setFullscreen(fullscreen: Boolean) {
    if (fullscreen) {
        val attrs = window.attributes
        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attrs
    } else {
        val attrs = window.attributes
        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = attrs
    }
}
