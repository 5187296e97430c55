/*
 * Shows a two-item list dialog and passes the choice to the listener given to newInstance: item 0
 * calls onGalleryClick, and any other item calls onCameraClick.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pedometer.steptracker.calorieburner.stepcounter.R

/** Asks where a picture for the feedback comes from: the gallery or the camera. */
class DialogHelper : DialogFragment() {

    interface OnPhotoSourceListener {
        fun onGalleryClick()
        fun onCameraClick()
    }

    /**
     * Held only in this field, so a fragment the system recreates gets none, and the safe calls
     * then make a tap do nothing.
     */
    private var listener: OnPhotoSourceListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = arrayOf(getString(R.string.feedback_from_gallery), getString(R.string.feedback_take_photo))
        return AlertDialog.Builder(requireContext())
            .setItems(items) { _, which ->
                if (which == 0) listener?.onGalleryClick() else listener?.onCameraClick()
            }
            .create()
    }

    fun showSafely(manager: FragmentManager) {
        // Showing after the state is saved would throw, so in that case the dialog is simply not
        // shown.
        if (!manager.isStateSaved) {
            show(manager, "photo_source")
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnPhotoSourceListener): DialogHelper =
            DialogHelper().apply { this.listener = listener }
    }
}
