package com.cylalor.permissionguide;

import android.content.Context;
import android.text.TextUtils;

/**
 * The app's name and icon as the guide screens show them: what the app handed to GuideHelper,
 * else the application's own label and icon.
 */
public class AppInfo {

    public AppInfo(Context context) {
    }

    public String getAppName(Context context) {
        if (!TextUtils.isEmpty(GuideHelper.appName)) {
            return GuideHelper.appName;
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public int getAppIcon(Context context) {
        return GuideHelper.appIconRes != 0 ? GuideHelper.appIconRes : context.getApplicationInfo().icon;
    }
}
