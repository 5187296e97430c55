/*
 * A MoPub banner custom event that never delivers an ad: every path through loadBanner that
 * finishes reports a failure to the listener. loadBanner stores the context and listener and makes
 * a main-looper handler. It then fails early when the AdManager's ad type is MOBVISTA_NATIVE,
 * checks the placement id, and passes to loadAd, which reports no fill. onInvalidate detaches any
 * view and drops the stored references.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.cc.promote.AdConstants;
import com.cc.promote.R;
import com.cc.promote.manager.AdManager;
import com.mopub.common.util.Views;

import java.util.Map;

public class MobvistaNativeBanner extends CustomEventBanner {
    public static final String PLACEMENT_ID_KEY = "mobvista_id";

    public static  int AD_LAYOUT_ID = R.layout.native_admob_banner;
    private Context context;

    private CustomEventBannerListener mBannerListener;


    private Handler uiHandler;

    private FrameLayout nativeAdView;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {

        this.context = context;
        mBannerListener = customEventBannerListener;
        if (context != null) {
            // With a null context no handler is made, and uiHandler keeps whatever it held before.
            uiHandler = new Handler(context.getMainLooper());
        }

        // This check runs before the extras are read, so even valid extras get NETWORK_NO_FILL
        // when this type is selected.
        if (AdManager.getInstance().getAdType() == AdConstants.AdType.MOBVISTA_NATIVE){
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }

        if (serverExtrasAreValid(serverExtras)) {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

            try {

                loadAd(context, placementId);

            } catch (Exception ex) {
                ex.printStackTrace();
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }

        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    // Loading is not supported here; every request reports no fill.
    private void loadAd(Context context, String placementId) {
        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    protected void onInvalidate() {

        // Clearing the view, context and handler means the instance holds no references after
        // invalidation.
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }

        context = null;
        uiHandler = null;
    }

    /*
     * Ensure the extra parameters we need were passed in. If they're not present or valid,
     * we will report this as a failed ad.
     */
    private boolean serverExtrasAreValid(final Map<String,String> serverExtras) {

        // serverExtras must be non-null here. For example, {"mobvista_id": ""} has length 0 and
        // returns false, which leads to ADAPTER_CONFIGURATION_ERROR.
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);

    }
}
