/*
 * Receives the native ad that NativeAdLoader's AdLoader delivers, stores it on that loader and
 * inflates it with the loader's layout id. When a caller listener is set, a built view is reported
 * as shown with the loader's ad info. A null view is reported as a failure.
 */
package ads2;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.model.Token;

import ads.tracking.CrashReporter;

class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    final NativeAdLoader loader;
    final Context context;
    final Activity activity;
    NativeAdLoadedListener(NativeAdLoader loader, Context context, Activity activity) {
        this.loader = loader;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // Stored first so that createAdInfo and a later showAd on the loader both see this ad.
        loader.nativeAd = nativeAd;
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
        // This is null when the ad text is filtered out or inflation throws.
        View adView = loader.inflateNativeAdView(activity, loader.layoutResId, loader.nativeAd);
        if (loader.listener != null) {
            if (adView != null){
                loader.listener.onAdShown(activity, adView, loader.createAdInfo());
                // The paid event listener is created but not registered on the ad.
                if (loader.nativeAd != null) new PaidEventListener(this);
            } else loader.listener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
        }
    }
}
