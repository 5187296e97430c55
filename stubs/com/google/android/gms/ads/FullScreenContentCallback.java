// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals).
// The events of a full-screen ad while it shows.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
