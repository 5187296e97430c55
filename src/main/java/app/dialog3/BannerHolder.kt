package app.dialog3

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.google.android.material.snackbar.Snackbar
import pedometer.steptracker.calorieburner.stepcounter.R

/**
 * When a keep-alive prompt sheet closes, tells the user whether every setting is done; its action
 * (or an automatic one) asks the open sheet, through [getClickEvent], to go on with the next setting.
 */
class BannerHolder {
    companion object {
        private val clickEvent = MutableLiveData<Boolean>()

        @JvmStatic
        fun getClickEvent(): MutableLiveData<Boolean> = clickEvent

        /** [source] is the caller's tracking tag of the sheet (where it was opened from). */
        @JvmStatic
        fun show(activity: Activity?, done: Boolean, extraGuide: Boolean, autoAction: Boolean, source: String?) {
            val root = activity?.findViewById<android.view.View>(android.R.id.content) ?: return
            val text = if (done) R.string.guide_settings_done else R.string.guide_settings_left
            val bar = Snackbar.make(root, text, Snackbar.LENGTH_LONG)
            if (!done || extraGuide) {
                bar.setAction(R.string.guide_continue) { clickEvent.value = true }
            }
            bar.show()
            if (autoAction) {
                clickEvent.value = true
            }
        }
    }
}
