/*
 * Forwards Google Mobile Ads paid events to AdsManager.logPaidEvent for one of three ad sources,
 * chosen by the constructor used. Each constructor sets exactly one source field and leaves the
 * other two null. onPaidEvent checks the native-ad listener first, then the app-open callback, and
 * otherwise uses the banner listener. Each source passes the mediation adapter class name as the
 * source argument, or an empty string when the ad has no response info.
 */
package ads2;

import app.base.StringDecoder;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class PaidEventListener implements OnPaidEventListener {
    final BannerListener listener;
    final NativeAdLoadedListener loadedListener;
    final AppOpenLoadCallback owner;

    PaidEventListener(BannerListener listener) {
        this.listener = listener;
        this.loadedListener = null;
        this.owner = null;
    }

    PaidEventListener(NativeAdLoadedListener loadedListener) {
        this.listener = null;
        this.loadedListener = loadedListener;
        this.owner = null;
    }

    PaidEventListener(AppOpenLoadCallback owner) {
        this.listener = null;
        this.loadedListener = null;
        this.owner = owner;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        if (loadedListener != null) {
            NativeAdLoadedListener listener = this.loadedListener;
            Context context = listener.context;
            NativeAdLoader loader = listener.loader;
            AdsManager.logPaidEvent(context,
                    adValue, loader.adUnitId,
                    loader.nativeAd.getResponseInfo() != null ? listener.loader.nativeAd.getResponseInfo().getMediationAdapterClassName() : "", StringDecoder.decode("", ""), listener.loader.customData);
            return;
        }
        if (owner != null) {
            // For app-open ads the provider's requestId fills the ad-unit argument and its
            // adUnitId fills the placement argument.
            AdsManager.logPaidEvent(owner.context, adValue, owner.provider.requestId, owner.provider.appOpenAd.getResponseInfo() != null ? owner.provider.appOpenAd.getResponseInfo().getMediationAdapterClassName() : "", StringDecoder.decode("", ""), owner.provider.adUnitId);
            return;
        }
        // Banner case, reached only through the BannerListener constructor. It reads the owner's
        // current adView, so that view must still be set when the event arrives.
        AdsManager.logPaidEvent(listener.context, adValue, listener.owner.adUnitId,listener.owner.adView.getResponseInfo() != null ?
                listener.owner.adView.getResponseInfo().getMediationAdapterClassName():"",
                StringDecoder.decode("", ""),listener.owner.placementId);
    }
}
