package ads2;

import app.base.StringDecoder;

import ads.model.Token;

class ResultRunnable implements Runnable {
    final boolean success;
    final AdLoadResultListener outer;

    ResultRunnable(AdLoadResultListener outer, boolean success) {
        super();
        this.outer = outer;
        this.success = success;
    }

    @Override
    public void run() {
        if(!this.success) {
            if(this.outer.listener != null) {
                this.outer.listener.onAdFailed(this.outer.activity, new Token(StringDecoder.decode("", "")));
            }

        }
        else if(this.outer.adMobInterstitial.fallbackLoaded) {
            this.outer.adMobInterstitial.loadFallbackAd(this.outer.activity, this.outer.adMobInterstitial.adConfig);
        }
        else {
            this.outer.adMobInterstitial.loadInterstitial(this.outer.activity, this.outer.adMobInterstitial.adConfig);
        }
    }
}
