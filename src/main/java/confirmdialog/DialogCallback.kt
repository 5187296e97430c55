/*
 * These are the hooks ConfirmDialog calls for OK, cancel and any dismissal.
 */
package confirmdialog

interface DialogCallback {
    fun onConfirm()
    fun onCancel()
    fun onDismiss()
}
