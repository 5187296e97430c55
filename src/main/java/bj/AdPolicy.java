package bj;

import android.content.Context;

import app.config2.FeatureFlags;
import app.constants.PermissionKeys;

/** Whether the main screen may show ads at all, and the full-screen ad on a tab switch. */
public class AdPolicy {
    /** Off for a user who removed the ads, and while the remote ad switch is off. */
    public static boolean isAdsOff(Context context) {
        return ActivityLauncher.isAdFree(context) || !FeatureFlags.isSwitchEnabled(context, PermissionKeys.AD_SWITCH);
    }

    /** The tab-switch ad runs only where the remote config turns it on. */
    public static boolean isTabAdOn(Context context) {
        return !isAdsOff(context) && FeatureFlags.getNumberConfig(context, "tab_switch_ad", 0) != 0;
    }
}
