/*
 * Shows a dialog offering a subscription (positive button), an ad to watch (neutral) and cancel
 * (negative), and passes each press to the listener. The listener field is read only when a button
 * is pressed, so setListener works whether it is called before or after show(), and a null
 * listener just means presses are ignored.
 */
package workout.course;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import steptracker.stepcounter.pedometer.R;

/**
 * The premium offer shown from the exercise pages' VIP icon: watch an ad, subscribe, or close.
 * The listener hears the choice and, last, that the dialog closed.
 */
public class PremiumDialog {

    public interface Listener {
        void onWatchAdClick();

        void onSubscribeClick();

        void onCloseClick();

        void onDismiss();
    }

    private final Context context;
    private Listener listener;

    public PremiumDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        // Without a context no dialog can be built, so show() does nothing and no listener
        // callback ever fires, not even onDismiss.
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.subscription)
                .setPositiveButton(R.string.subscription, (d, w) -> {
                    if (listener != null) listener.onSubscribeClick();
                })
                .setNeutralButton(R.string.hr_unlock_watch_ad, (d, w) -> {
                    if (listener != null) listener.onWatchAdClick();
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (listener != null) listener.onCloseClick();
                })
                .setOnDismissListener(d -> {
                    // Runs on every kind of close, including right after any button press and on
                    // back or an outside tap, so a listener that must tell a choice from a plain
                    // close has to note the choice in the button callback.
                    if (listener != null) listener.onDismiss();
                })
                .show();
    }
}
