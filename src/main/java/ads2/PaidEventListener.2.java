package ads2;

import app.base.StringDecoder;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class PaidEventListener implements OnPaidEventListener {
    final NativeAdLoadedListener loadedListener;
    PaidEventListener(NativeAdLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        NativeAdLoadedListener listener = this.loadedListener;
        Context context = listener.context;
        NativeAdLoader loader = listener.loader;
        AdsManager.logPaidEvent(context,
                adValue, loader.adUnitId,
                loader.nativeAd.getResponseInfo() != null ? listener.loader.nativeAd.getResponseInfo().getMediationAdapterClassName() : "", StringDecoder.decode("", ""), listener.loader.customData);
    }
}
