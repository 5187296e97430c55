/*
 * Callbacks for a dialog's negative choice, positive choice and dismissal.
 */
package app.dialog;

public interface DialogListener {
    void onNegative();
    void onPositive();
    void onDismiss();
}
