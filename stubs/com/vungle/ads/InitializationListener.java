// Stand-in for the Vungle ads SDK (vungle-ads, not served): the result of VungleAds.init.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
