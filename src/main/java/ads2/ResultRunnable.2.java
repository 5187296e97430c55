package ads2;

import app.base.StringDecoder;

import ads.model.Token;

class ResultRunnable implements Runnable {
    final UiThreadCallback callback;
    final boolean success;
    ResultRunnable(UiThreadCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }
    @Override
    public void run() {
        if (success) {
            callback.loader.loadNativeAd(callback.activity, callback.loader.adData);
        } else {
            if (callback.listener != null) callback.listener.onAdFailed(callback.activity, new Token(StringDecoder.decode("", "")));
        }
    }
}
