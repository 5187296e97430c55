/*
 * Builds a plain alert that says no music player was found. Its only button, OK, closes it; the
 * dialog sends nothing and reports no result.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import steptracker.stepcounter.pedometer.R;

/** Says that no music player could be opened. */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.music_player_not_found));
        // The listener dismisses the dialog and does nothing else, so whoever opened it gets no
        // callback.
        setButton(BUTTON_POSITIVE, context.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
