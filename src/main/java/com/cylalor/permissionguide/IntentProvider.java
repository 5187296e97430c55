/*
 * Picks intents by the device maker read from Build.MANUFACTURER: explicit intents to that maker's
 * auto-start and app-protection screens, and an intent for the overlay permission that falls back
 * to the platform overlay settings from API 23. Component intents are tagged with the guide layout
 * to show first. isResolvable lets a caller check an intent before starting it.
 */
package com.cylalor.permissionguide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The settings screens of this phone's maker for auto start, protected apps and drawing over other
 * apps. An intent carries "layout_id", the guide layout OuterPermissionActivity shows before it
 * (and "guide_type" for the paged guide); without it the screen opens directly. Null where the
 * maker has no such screen.
 */
public class IntentProvider {
    private static IntentProvider instance;

    public static IntentProvider getInstance() {
        if (instance == null) {
            instance = new IntentProvider();
        }
        return instance;
    }

    public static boolean isResolvable(Context context, Intent intent) {
        // True only when some activity answers the intent; a null intent gives false without a
        // query.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static String maker() {
        String manufacturer = Build.MANUFACTURER;
        // Lower-casing in the English locale keeps the result independent of the device language;
        // with no maker name the result is an empty string, which falls to the default branches.
        return TextUtils.isEmpty(manufacturer) ? "" : manufacturer.toLowerCase(Locale.ENGLISH);
    }

    private static Intent component(String pkg, String cls, int layoutId) {
        return new Intent().setComponent(new ComponentName(pkg, cls)).putExtra("layout_id", layoutId);
    }

    public Intent getAutoStartIntent(Context context) {
        // Cases that share one system app are stacked so both maker names reach it.
        switch (maker()) {
            case "xiaomi":
                return component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity",
                        R.layout.pg_dialog_pm_xiaomi_guide);
            case "huawei":
            case "honor":
                return component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                        R.layout.pg_dialog_pm_huawei_guide);
            default:
                return null;
        }
    }

    public Intent getProtectAppIntent(Context context) {
        switch (maker()) {
            case "huawei":
            case "honor":
                return component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity",
                        R.layout.pg_dialog_pm_huawei_protect_app_guide);
            case "samsung":
                return component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity",
                        R.layout.pg_samsung_guide_common).putExtra("guide_type", 1);
            default:
                return null;
        }
    }

    public Intent getPopupIntent(Context context) {
        if ("xiaomi".equals(maker())) {
            // This maker's permission editor is opened by action rather than by component, with
            // the package passed as an extra.
            return new Intent("miui.intent.action.APP_PERM_EDITOR")
                    .putExtra("extra_pkgname", context.getPackageName())
                    .putExtra("layout_id", R.layout.pg_dialog_pm_xiaomi_guide);
        }
        // The platform overlay screen exists from API 23; the package URI opens this app's own
        // entry.
        if (Build.VERSION.SDK_INT >= 23) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        }
        return null;
    }
}
