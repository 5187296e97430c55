package dialogs

import androidx.fragment.app.DialogFragment
import heartrate.PermissionManager

/**
 * Tip about the camera permission; it closes itself once the permission is there.
 */
class PermissionTipDialog : DialogFragment() {
    fun refresh() {
        if (PermissionManager.hasCameraPermission() && isAdded) dismissAllowingStateLoss()
    }
}
