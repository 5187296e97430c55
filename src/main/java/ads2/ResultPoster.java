/*
 * Posted to the UI thread by AdResultHandler. On success it starts the provider's request with the
 * payload saved by loadAd; otherwise it tells the listener, if present, that loading failed.
 */
package ads2;

import app.base.StringDecoder;

import ads.model.Token;

/**加载广告*/
class ResultPoster implements Runnable {

    final AdResultHandler handler;
    final boolean success;

    ResultPoster(AdResultHandler handler, boolean success) {
        this.handler = handler;
        this.success = success;
    }

    @Override
    public void run(){
        if(success) {
            handler.provider.requestAd(handler.activity, handler.provider.adConfig);
        } else if(handler.listener != null) {
            handler.listener.onAdFailed(handler.activity, new Token(StringDecoder.decode("", "")));
        }
    }
}
