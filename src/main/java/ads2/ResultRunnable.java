/*
 * Runs on the UI thread to act on a success flag for one of two owners, set by whichever
 * constructor was used. For a UiThreadCallback it starts a native ad load or reports failure; for
 * an AdLoadResultListener it reports failure or picks the interstitial load path.
 */
package ads2;

import app.base.StringDecoder;

import ads.model.Token;

class ResultRunnable implements Runnable {
    final boolean success;
    final AdLoadResultListener outer;
    final UiThreadCallback callback;

    ResultRunnable(AdLoadResultListener outer, boolean success) {
        super();
        this.outer = outer;
        this.callback = null;
        this.success = success;
    }

    ResultRunnable(UiThreadCallback callback, boolean success) {
        this.outer = null;
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        // This branch returns early, so outer, which is null here, is never read.
        if (callback != null) {
            if (success) {
                callback.loader.loadNativeAd(callback.activity, callback.loader.adData);
            } else {
                if (callback.listener != null) callback.listener.onAdFailed(callback.activity, new Token(StringDecoder.decode("", "")));
            }
            return;
        }
        if(!this.success) {
            if(this.outer.listener != null) {
                this.outer.listener.onAdFailed(this.outer.activity, new Token(StringDecoder.decode("", "")));
            }

        }
        else if(this.outer.adMobInterstitial.fallbackLoaded) {
            // fallbackLoaded was set in loadAd when the format was registered; a preloaded ad is
            // then polled instead of requested.
            this.outer.adMobInterstitial.loadFallbackAd(this.outer.activity, this.outer.adMobInterstitial.adConfig);
        }
        else {
            this.outer.adMobInterstitial.loadInterstitial(this.outer.activity, this.outer.adMobInterstitial.adConfig);
        }
    }
}
