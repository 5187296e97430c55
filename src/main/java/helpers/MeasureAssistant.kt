package helpers

import android.view.View
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity
import java.lang.ref.WeakReference

/**
 * The measure screen's camera icon: it shows or hides what the camera sees (the preview) while
 * the person places the finger; the preview is hidden again once the pulse is measured.
 */
class MeasureAssistant(activity: HeartRateMeasureActivity) {
    private var activityRef: WeakReference<HeartRateMeasureActivity>? = WeakReference(activity)
    private var state = 0

    private fun views(): Pair<View?, View?> {
        val activity = activityRef?.get() ?: return null to null
        return activity.findViewById<View>(R.id.flash_icon) to activity.findViewById<View>(R.id.preview_texture)
    }

    private fun showPreview(show: Boolean) {
        val (icon, preview) = views()
        icon?.isSelected = show
        preview?.alpha = if (show) 1f else 0f
    }

    /** The camera starts: the preview starts hidden. */
    fun start() {
        showPreview(false)
    }

    fun onIconClicked(fromUser: Boolean) {
        if (!fromUser || state == 3) return
        val (icon, _) = views()
        showPreview(icon?.isSelected != true)
    }

    /** The screen's measuring state (3 = measuring). */
    fun onStateChanged(newState: Int) {
        state = newState
        if (newState == 3) showPreview(false)
    }

    fun release() {
        activityRef = null
    }
}
