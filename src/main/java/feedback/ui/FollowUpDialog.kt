package feedback.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import steptracker.stepcounter.pedometer.R

/** Thanks the user once the feedback mail is on its way; from the start page it ends that page. */
class FollowUpDialog {
    fun show(activity: Activity, isFromStartPage: Boolean) {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.feedback_thanks)
            .setPositiveButton(R.string.feedback_ok, null)
            .setOnDismissListener { if (isFromStartPage) activity.finish() }
            .show()
    }
}
