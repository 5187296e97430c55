package callbacks;

import android.content.Context;

import ads.model.AdInfo;
import ads.model.Token;

/** What SingleAdLoader tells the screen that asked for a full-screen ad. */
public abstract class InterstitialAdCallback {
    public abstract void onAdLoaded(Context context, AdInfo adInfo);

    public abstract void onAdFailed(Token token);

    public void onAdShown(Context context, AdInfo adInfo) {
    }

    public void onAdClicked(Context context) {
    }

    public void onAdClosed(Context context) {
    }
}
