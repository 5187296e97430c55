/*
 * Carries AdsManager's initialization result back to AdmobBannerAd. onComplete posts it to the
 * activity's UI thread in a BannerInitRunnable, which reads the owner, activity and listener kept
 * here.
 */
package ads2;

import ads.base.AdProvider;

import android.app.Activity;

class BannerInitCallback implements LoadCallback {
    final AdmobBannerAd owner;
    final Activity activity;
    final AdProvider.AdListener2 listener;

    BannerInitCallback(AdmobBannerAd owner,Activity context,AdProvider.AdListener2 listener) {
        this.owner = owner;
        this.activity = context;
        this.listener = listener;
    }

    @Override
    public void onComplete(final boolean result) {
        activity.runOnUiThread(new BannerInitRunnable(this,result));
    }
}
