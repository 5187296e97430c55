/*
 * Receives the Google Mobile Ads app-open load result for one AppOpenAdProvider. Under the
 * provider's lock it updates the held ad and load time, then forwards the outcome to the
 * provider's listener when one is set.
 */
package ads2;

import app.base.StringDecoder;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.model.Token;
import ads.tracking.CrashReporter;

class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    final AppOpenAdProvider provider;
    final Context context;

    AppOpenLoadCallback(AppOpenAdProvider provider, Context context) {
        super();
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        synchronized(provider.lock){
            // Clearing the ad makes isReady false, so a following loadWithCallback reports false.
            provider.appOpenAd = null;
            if(provider.loadListener != null) provider.loadListener.onAdFailed(context, new Token(StringDecoder.decode("", "")+adError.getMessage()));
            CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "")+adError.getMessage());
        }
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        synchronized(provider.lock){
            provider.appOpenAd = ad;
            // Immersive mode is turned on only on Vanilla Ice Cream and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ad.setImmersiveMode(true);
            }
            // Starts the four-hour window that isReady checks.
            provider.loadTimeMillis = System.currentTimeMillis();

            // The paid-event listener is created only when a listener is present and an ad is
            // held.
            if(provider.loadListener != null) {
                provider.loadListener.onAdShown(context, null, provider.createAdInfo());
                if(provider.appOpenAd != null)  //广告价值回传
                    new PaidEventListener(this);
            }
            CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
        }
    }
}
