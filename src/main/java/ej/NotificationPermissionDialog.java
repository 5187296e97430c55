package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.device.DeviceUtils;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The reminder screen's prompt when exact alarms are not allowed (Android 12 and later): it opens
 * that setting and marks the trip, so the screen checks the permissions again when it comes back.
 */
public class NotificationPermissionDialog extends AlarmPermissionDialog {
    public static boolean returnedFromNotifySettings;

    public NotificationPermissionDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnedFromNotifySettings = true;
                if (Build.VERSION.SDK_INT >= 31) {
                    DeviceUtils.startActivitySafely(context, new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:" + context.getPackageName())));
                }
            }
        });
    }
}
