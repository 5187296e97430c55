package confirmdialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import pedometer.steptracker.calorieburner.stepcounter.R

/** Confirms that the feedback was handed to the mail app; the callback hears how it closed. */
class ConfirmDialog(context: Context, private val callback: DialogCallback) {
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setMessage(R.string.feedback_thanks)
        .setPositiveButton(R.string.feedback_ok) { _, _ -> callback.onConfirm() }
        .setOnCancelListener { callback.onCancel() }
        .setOnDismissListener { callback.onDismiss() }
        .create()

    fun show() {
        dialog.show()
    }
}
