package dialogs

import android.app.Activity
import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import steptracker.stepcounter.pedometer.R

/**
 * The gate in front of a heart-rate result when no free unlock is left
 * (AppConfig.getUnlockCount() == 0): the result opens only after a rewarded ad has been watched.
 * No rewarded ad is served here, so the gate stays shut: the person is told none is available.
 */
object UnlockDialog {
    interface Listener {
        fun onUnlocked()
    }

    @JvmStatic
    fun show(activity: Activity, source: String?, cancelable: Boolean, listener: Listener?): Dialog? {
        if (activity.isFinishing || activity.isDestroyed) return null
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.hr_unlock_title)
            .setMessage(R.string.hr_unlock_message)
            .setPositiveButton(R.string.hr_unlock_watch_ad, null)
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(cancelable)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // listener.onUnlocked() runs only when a rewarded ad was watched to the end.
                Toast.makeText(activity, R.string.hr_unlock_no_ad, Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
        return dialog
    }
}
