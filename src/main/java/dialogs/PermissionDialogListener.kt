package dialogs

/**
 * Answers of the camera permission dialog (CameraPermissionDialog) to the screen that shows it.
 */
interface PermissionDialogListener {
    /** The person agreed: ask for the permission, or open the app's settings when asking again can't work. */
    fun onPermissionResult(openSettings: Boolean)

    /** The dialog was dismissed without agreeing. */
    fun onFinishRequested(launch: Boolean)
}
