// Stand-in for the Vungle ads SDK (vungle-ads, not served): a native ad whose assets the app lays
// out itself. Without the SDK's server a load fails as with no network, so it holds no assets.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.Collection;

public class NativeAd extends BaseAd {
    private NativeAdListener adListener;
    private int adOptionsPosition = 1;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /** The request can't reach the ad server: the ad listener hears of the failure on the main thread. */
    public void load(String adMarkup) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(this, new VungleError(VungleError.NETWORK_UNREACHABLE, "Ad request: network unreachable"));
            }
        });
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToActionText() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    /** The corner of the ad's options icon: 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    public void setAdOptionsPosition(int position) {
        adOptionsPosition = position;
    }

    /** Binds a loaded ad's assets and clicks to the app's views; there is no loaded ad to bind. */
    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconImageView,
            Collection<View> clickableViews) {
    }
}
