package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppSettings;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Shown the first time quit is pressed: quitting stops counting. Quitting marks key_quit_used (so
 * later quits act at once) and asks the main screen to quit.
 */
public class QuitGuideDialog extends AlertDialog {
    public QuitGuideDialog(Context context) {
        super(context);
        setTitle(R.string.quit_guide_title);
        setMessage(context.getString(R.string.quit_guide_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.putBoolean(context, "key_quit_used", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT"));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
    }
}
