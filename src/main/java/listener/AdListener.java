package listener;

import android.content.Context;

import ads.model.AdInfo;
import callbacks.InterstitialAdCallback;

/** A full-screen ad screen's listener; a click also hands over the ad that was clicked. */
public abstract class AdListener extends InterstitialAdCallback {
    public abstract void onAdClicked(Context context, AdInfo adInfo);

    @Override
    public void onAdClicked(Context context) {
        onAdClicked(context, null);
    }
}
