package ads2;

import app.base.StringDecoder;

import ads.model.Token;
import ads.tracking.CrashReporter;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class BannerListener extends AdListener {
    final AdmobBannerAd owner;
    final Activity activity;
    final Context context;

    BannerListener(AdmobBannerAd owner, Activity context, Context context1) {
        this.owner = owner;
        this.activity = context;
        this.context = context1;
    }

    @Override
    public void onAdClicked() {
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
        super.onAdClosed();
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
    }

    @Override
    public void onAdFailedToLoad(
            LoadAdError adError) {
        // Code to be executed when an ad request fails.
        super.onAdFailedToLoad(adError);
        if (owner.listener != null) {
            owner.listener.onAdFailed(context, new Token(StringDecoder.decode("", "") + adError.getCode() + StringDecoder.decode("", "") + adError.getMessage()));
        }
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + adError.getCode() + StringDecoder.decode("", "") + adError.getMessage());
    }

    @Override
    public void onAdImpression() {
        //Code to be executed when an impression is recorded for an ad.
        if (owner.listener != null) {
            owner.listener.onAdClosed(context);
        }
    }

    @Override

    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        if (owner.listener != null) {

            owner.listener.onAdShown(activity, owner.adView, owner.getAdInfo());

            if (owner.adView != null) {
                PaidEventListener listener = new PaidEventListener(this);

            }
        }
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
    }

    @Override

    public void onAdOpened() {
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
        if (owner.listener != null) {
            owner.listener.onAdLoaded(context, owner.getAdInfo());
        }
    }
}
