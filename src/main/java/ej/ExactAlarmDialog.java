package ej;

import android.content.Context;
import android.content.DialogInterface;

import app.device.DeviceUtils;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The reminder screen's prompt when the app's notifications are off: it opens that setting and
 * marks the trip, so the screen checks the permissions again when it comes back.
 */
public class ExactAlarmDialog extends NotifySettingsDialog {
    public static boolean returnedFromExactSettings;

    public ExactAlarmDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnedFromExactSettings = true;
                DeviceUtils.openNotificationSettings(context);
            }
        });
    }
}
