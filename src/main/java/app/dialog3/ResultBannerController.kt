package app.dialog3

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.google.android.material.snackbar.Snackbar
import pedometer.steptracker.calorieburner.stepcounter.R

/**
 * After the keep-alive notice closes, tells the user how far the settings got; its action asks
 * the notice (through [getActionEvent]) to carry on with the next setting.
 */
class ResultBannerController {
    companion object {
        private val actionEvent = MutableLiveData<Boolean>()

        @JvmStatic
        fun getActionEvent(): MutableLiveData<Boolean> = actionEvent

        @JvmStatic
        fun show(activity: Activity?, done: Boolean, extraGuide: Boolean, autoAction: Boolean) {
            val root = activity?.findViewById<android.view.View>(android.R.id.content) ?: return
            val text = if (done) R.string.guide_settings_done else R.string.guide_settings_left
            val bar = Snackbar.make(root, text, Snackbar.LENGTH_LONG)
            if (!done || extraGuide) {
                bar.setAction(R.string.guide_continue) { actionEvent.value = true }
            }
            bar.show()
            if (autoAction) {
                actionEvent.value = true
            }
        }
    }
}
