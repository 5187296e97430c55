// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
