package callbacks;

import android.content.Context;
import android.view.View;

import ads.model.AdInfo;
import ads.model.Token;

/** What WaterfallAdLoader tells the screen that asked for a banner or native ad. */
public abstract class ViewAdCallback {
    public abstract void onAdViewReady(Context context, View adView, AdInfo adInfo);

    public abstract void onAdFailed(Token token);

    public void onAdLoaded(Context context, AdInfo adInfo) {
    }

    public void onAdClicked(Context context, AdInfo adInfo) {
    }

    public void onAdClosed() {
    }
}
