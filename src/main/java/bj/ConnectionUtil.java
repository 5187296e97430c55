package bj;

import android.content.Context;

import ads.policy.NetworkChecker;
import app.config2.FeatureFlags;

/**
 * The splash screen's ad mode: a remote switch picks the full-screen ad over the cached splash ad,
 * and no splash ad is fetched without a network.
 */
public class ConnectionUtil {
    public static boolean isFullScreenMode(Context context) {
        return FeatureFlags.getNumberConfig(context, "splash_full_screen", 0) != 0;
    }

    public static boolean isSplashAdBlocked(Context context) {
        return !NetworkChecker.isNetworkConnected(context);
    }
}
