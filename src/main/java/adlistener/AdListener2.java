package adlistener;

import android.content.Context;
import android.view.View;

import ads.model.AdInfo;
import ads.model.Token;
import callbacks.ViewAdCallback;

/** A banner screen's listener: the ad view came (onAdLoaded), was counted (onAdShown), failed or was clicked. */
public abstract class AdListener2 extends ViewAdCallback {
    public abstract void onAdLoaded(Context context, View adView, AdInfo adInfo);

    public abstract void onAdLoadFailed(Token token);

    public abstract void onAdShown();

    @Override
    public void onAdViewReady(Context context, View adView, AdInfo adInfo) {
        onAdLoaded(context, adView, adInfo);
    }

    @Override
    public void onAdFailed(Token token) {
        onAdLoadFailed(token);
    }

    @Override
    public void onAdLoaded(Context context, AdInfo adInfo) {
        onAdShown();
    }
}
