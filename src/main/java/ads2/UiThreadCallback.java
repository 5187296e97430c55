/*
 * Receives the initialization result for NativeAdLoader.loadAd and keeps that call's loader,
 * activity and listener. It posts a ResultRunnable carrying itself and the result to the
 * activity's UI thread.
 */
package ads2;

import android.app.Activity;

import ads.base.AdProvider.AdListener2;

class UiThreadCallback implements LoadCallback {
    final NativeAdLoader loader;
    final Activity activity;
    final AdListener2 listener;
    UiThreadCallback(NativeAdLoader loader, Activity activity, AdListener2 adListener) {
        this.loader = loader;
        this.activity = activity;
        this.listener = adListener;
    }

    @Override
    public void onComplete(boolean success) {
        activity.runOnUiThread(new ResultRunnable(this, success));
    }
}
