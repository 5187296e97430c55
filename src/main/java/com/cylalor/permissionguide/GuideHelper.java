package com.cylalor.permissionguide;

import android.content.Context;

/**
 * Holds what the app hands the guide at start: the icon (its resource id) and the name the guide
 * screens show for the app. AppInfo reads them back.
 */
public class GuideHelper {
    static int appIconRes;
    static String appName;

    public GuideHelper(Context context) {
    }

    public void setLayoutId(int resId) {
        appIconRes = resId;
    }

    public void setEventName(String name) {
        appName = name;
    }
}
