// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals).
// A full-screen ad between screens; only a load creates one.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public abstract class InterstitialAd {
    /** The request can't reach the ad server: the load fails on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(2, "Network error: no network.", "com.google.android.gms.ads")));
    }

    /** Whether an ad is preloaded for an ad unit: nothing is preloaded. */
    public static boolean isAdAvailable(Context context, String adUnitId) {
        return false;
    }

    /** The ad preloaded for an ad unit, or null: nothing is preloaded. */
    public static InterstitialAd pollAd(Context context, String adUnitId) {
        return null;
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void setImmersiveMode(boolean immersiveModeEnabled);

    public abstract void show(Activity activity);

    public abstract ResponseInfo getResponseInfo();
}
