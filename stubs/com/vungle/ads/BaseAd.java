// Stand-in for the Vungle ads SDK (vungle-ads, not served): an ad of a placement.
package com.vungle.ads;

import android.content.Context;

public abstract class BaseAd {
    private final String placementId;

    protected BaseAd(Context context, String placementId) {
        this.placementId = placementId;
    }
}
