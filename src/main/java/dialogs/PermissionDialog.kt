package dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import app.broadcast.LocalBroadcaster
import pedometer.steptracker.calorieburner.stepcounter.R

/**
 * Explains why the storage permission is needed after a denial. Its button asks again by
 * broadcasting [action] locally, or, when the system no longer asks ([openSettings]), opens the
 * app's settings page.
 */
class PermissionDialog(
    private val context: Context,
    private val openSettings: Boolean,
    private val action: String,
    private val cancelable: Boolean,
    private val dismissListener: DialogInterface.OnDismissListener?
) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage(R.string.feedback_storage_permission)
            .setPositiveButton(if (openSettings) R.string.go_to_settings else R.string.allow) { _, _ ->
                if (openSettings) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", context.packageName, null))
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    LocalBroadcaster.getInstance(context).send(Intent(action))
                }
            }
            .setNegativeButton(R.string.not_now, null)
            .setCancelable(cancelable)
            .setOnDismissListener(dismissListener)
            .show()
    }
}
