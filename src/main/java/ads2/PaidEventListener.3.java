package ads2;

import app.base.StringDecoder;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class PaidEventListener implements OnPaidEventListener {

    final AppOpenLoadCallback owner;

    PaidEventListener(AppOpenLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        AdManager.logPaidEvent(owner.context, adValue, owner.provider.requestId, owner.provider.appOpenAd.getResponseInfo() != null ? owner.provider.appOpenAd.getResponseInfo().getMediationAdapterClassName() : "", StringDecoder.decode("", ""), owner.provider.adUnitId);
    }
}
