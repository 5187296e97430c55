/*
 * Runs on the UI thread after initialization. On success it starts loadBanner with the payload the
 * owner kept in loadAd; on failure it hands a failure token to the listener, if there is one.
 */
package ads2;

import app.base.StringDecoder;

import ads.model.Token;

class BannerInitRunnable implements Runnable {
    final BannerInitCallback callback;
    final boolean result;

    BannerInitRunnable(BannerInitCallback callback, boolean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (result) callback.owner.loadBanner(callback.activity, callback.owner.request);
        else {
            if (callback.listener != null) {
                callback.listener.onAdFailed(callback.activity, new Token(StringDecoder.decode("", "")));
            }
        }
    }
}
