/*
 * Carries an initialization result to the UI thread: onComplete posts a ResultRunnable holding the
 * success flag, which then uses the loader, activity and listener kept here.
 */
package ads2;

import android.app.Activity;

import ads.base.AdProvider;

class AdLoadResultListener implements LoadCallback {
    final Activity activity;
    final AdMobInterstitial adMobInterstitial;
    final AdProvider.AdListener2 listener;

    AdLoadResultListener(AdMobInterstitial owner, Activity activity, AdProvider.AdListener2 listener) {
        super();
        this.adMobInterstitial = owner;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean result) {
        this.activity.runOnUiThread(new ResultRunnable(this, result));
    }
}
