package ads2;

import app.base.StringDecoder;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class PaidEventListener implements OnPaidEventListener {
    final BannerListener listener;

    PaidEventListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        AdsManager.logPaidEvent(listener.context, adValue, listener.owner.adUnitId,listener.owner.adView.getResponseInfo() != null ?
                listener.owner.adView.getResponseInfo().getMediationAdapterClassName():"",
                StringDecoder.decode("", ""),listener.owner.placementId);
    }
}
