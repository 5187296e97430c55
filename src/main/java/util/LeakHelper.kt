package util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Lets go of what a closing screen could leave held: the input method's hold on its window.
 */
object LeakHelper {
    @JvmStatic
    fun release(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val token = activity.window?.decorView?.windowToken ?: return
        try {
            imm.hideSoftInputFromWindow(token, 0)
        } catch (e: Exception) {
            // the window is already gone
        }
    }
}
