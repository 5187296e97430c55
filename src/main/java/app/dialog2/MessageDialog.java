/*
 * An alert whose positive button opens the system page for notification-listener access. Its
 * negative button has no listener and only closes it. The dialog never reads back whether access
 * was granted; each button only closes it or opens the page.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import steptracker.stepcounter.pedometer.R;

/**
 * Asks for the notification access that lets the workout's music controls reach the player, and
 * opens the system page that grants it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(final Context context) {
        super(context);
        setTitle(R.string.music_access_title);
        setMessage(context.getString(R.string.music_access_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.open_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                // The context may not be an activity, so the settings page is started in a new
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Devices without this settings page throw when it is started. The exception is
                // logged, and the dialog still closes as the button's default.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The cast picks the listener overload; with a null listener the button still closes the
        // dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
