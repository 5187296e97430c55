/*
 * Builds a dialog whose positive button posts a local broadcast asking for a Drive backup, and
 * whose negative button only closes it. The dialog never runs the backup itself; whatever receiver
 * is registered for that action in this process does.
 */
package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Suggests backing the data up to Google Drive; backing up asks the main screen for a drive sync. */
public class BackupGuideDialog extends AlertDialog {
    public BackupGuideDialog(Context context) {
        super(context);
        setTitle(R.string.backup_guide_title);
        setMessage(context.getString(R.string.backup_guide_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.backup_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The FROM_GUIDE extra lets the receiver tell this request apart from other
                // senders of the same action, and LocalBroadcastManager delivers it only inside
                // this app's process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP").putExtra("from", "FROM_GUIDE"));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
