// Stand-in for the Vungle (Liftoff Monetize) ads SDK (com.vungle:vungle-ads, not served by any
// registry). The SDK starts by fetching its configuration from the ad server; there is no network
// here, so it never initializes and no ad loads.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(
                new VungleError(VungleError.NETWORK_UNREACHABLE, "Config: network unreachable for app " + appId)));
    }

    public static boolean isInitialized() {
        return false;
    }
}
