// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals). Ads are not rebuilt here: the
// SDK starts with no mediation adapter ready and every ad request fails as with no network, so
// nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;

    private MobileAds() {
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /** Starting completes on the main thread, with no mediation adapter ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** The ad inspector needs the SDK's server, so it closes at once with an error. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(
                new AdInspectorError(AdInspectorError.ERROR_CODE_FAILED_TO_LOAD, "The ad inspector failed to load: no network.",
                        AdError.UNDEFINED_DOMAIN)));
    }
}
