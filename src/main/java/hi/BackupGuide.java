package hi;

import android.content.Context;
import android.text.TextUtils;

import bj.ActivityLauncher;

/** The backup suggestion is for users who have no Google account set for backups yet. */
public class BackupGuide {
    public static boolean shouldShow(Context context) {
        return TextUtils.isEmpty(ActivityLauncher.getDriveAccount(context));
    }
}
