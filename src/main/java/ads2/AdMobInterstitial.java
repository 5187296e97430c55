/*
 * Loads and shows one full-screen interstitial through the Mobile Ads SDK. loadAd checks its
 * inputs, reads unit, placement, mute and reset settings from the descriptor bundle, and calls
 * AdsManager.initialize. The AdLoadResultListener it passes leads, through ResultRunnable on the
 * UI thread, to loadFallbackAd when a preloaded ad is registered for the format, or to
 * loadInterstitial otherwise. Either path stores the ad in interstitialAd, which isReady tests.
 * loadWithCallback then shows the ad, optionally after a LoadingDialog, lowering volume unless
 * playMuted is set and reporting clicks, closes and errors to the listener.
 */
package ads2;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.NamedBundle;
import ads.model.Token;

import ads.base.AdLoader2;
import ads.base.AdProvider;

import ads.util.SdkInitializer;
import ads.policy.VolumeController;
import ads.tracking.CrashReporter;

import ads.view.LoadingDialog;

public class AdMobInterstitial extends AdLoader2 {
    /**
     * Config name of the latest load, passed to the SDK as the ad unit and echoed by getAdInfo and
     * getAdUnitId; empty until a load starts.
     */
    String adResponseId;
    /**
     * Read from the bundle and passed to createAdForKey when showing; the SDK load itself uses
     * adResponseId instead.
     */
    String adUnitId;
    /**
     * Descriptor payload saved by loadAd; ResultRunnable hands it to whichever load method it
     * picks.
     */
    NamedBundle adConfig;
    /**
     * loadAd looks these four keys up in the descriptor bundle to fill adUnitId, resetRequested,
     * placementId and muted respectively.
     */
    public static final String AD_UNIT_KEY = StringDecoder.decode("", "");
    public static final String RESET_KEY = StringDecoder.decode("", "");
    public static final String PLACEMENT_KEY = StringDecoder.decode("", "");
    public static final String MUTED_KEY = StringDecoder.decode("", "");
    /**
     * Set only by loadAd; each SDK callback here checks it for null before reporting.
     */
    AdProvider.AdListener2 listener;
    /**
     * Bundle mute setting handed to AdsManager.initialize; separate from playMuted, which is
     * recomputed on every load.
     */
    boolean muted;
    private static final String TAG;
    /**
     * Ad waiting to be shown; isReady reports whether it is non-null, and showAd clears it.
     */
    InterstitialAd interstitialAd;
    /**
     * When true, loadAd calls AdsManager.applyRequestConfiguration before initializing.
     */
    boolean resetRequested;
    String placementId;
    /**
     * Dialog returned by createAdForKey, if any; dismissDialog closes it when the ad shows, closes
     * or fails to show.
     */
    LoadingDialog loadingDialog;
    // true when the region is restricted or music is playing; the volume is then left alone
    boolean playMuted = false;
    /**
     * Set in loadAd from AdsManager.isFormatRegistered; true sends ResultRunnable to
     * loadFallbackAd instead of loadInterstitial.
     */
    boolean fallbackLoaded;

    public AdMobInterstitial() {
        super();
        this.adUnitId = "";
        this.adResponseId = "";
        this.loadingDialog = null;
        this.playMuted = false;
        this.fallbackLoaded = false;
    }

    /**
     * Closes the dialog only if it is still showing; any exception from the dialog is printed and
     * swallowed, so the SDK callbacks that call this carry on.
     */
    private void dismissDialog() {
        try {
            if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }

        } catch(Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Requests a fresh ad using the config name as the ad unit. The result arrives later in the
     * load callback below, and any throw during setup is reported as a failure.
     */
    final void loadInterstitial(Activity activity, NamedBundle config) {
        Context context = activity.getApplicationContext();
        try {
            String name = config.getName();
            if(SdkInitializer.debugEnabled) {
                Log.e(AdMobInterstitial.TAG, StringDecoder.decode("", "") + name);
            }

            this.adResponseId = name;
            AdRequest.Builder builder = new AdRequest.Builder();
            // For example, with music playing playMuted becomes true, and showInterstitial then
            // leaves the device volume untouched both before and after the ad.
            if(SdkInitializer.isRegionRestricted(context) || VolumeController.isMusicPlaying(context)) {
                this.playMuted = true;
            }
            else {
                this.playMuted = false;
            }

            AdsManager.setMuted(context, this.playMuted);
            context.getApplicationContext();
            InterstitialAd.load(context, name, builder.build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    super.onAdFailedToLoad(loadError);
                    // The load error's code and message are joined into the failure Token given to
                    // the listener.
                    if(AdMobInterstitial.this.listener != null) {
                        AdMobInterstitial.this.listener.onAdFailed(context, new Token(StringDecoder.decode("", "") + loadError.getCode() + StringDecoder.decode("", "") + loadError.getMessage()));
                    }

                    CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // Immersive mode is turned on only on API level 35 and above.
                    if(Build.VERSION.SDK_INT >= 35) {
                        ad.setImmersiveMode(true);
                    }

                    // The field is set before notifying because notifyAdLoaded reads it.
                    AdMobInterstitial.this.interstitialAd = ad;
                    AdMobInterstitial.this.notifyAdLoaded(context);
                }
            });
        }
        catch(Throwable error) {
            // Any throw from building or starting the request goes to the listener as a failure
            // and to CrashReporter; nothing is retried.
            if(this.listener != null) {
                this.listener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
            }

            CrashReporter.getInstance().logException(context, error);
        }
    }

    /**
     * Called by both load paths after interstitialAd is set. It reports to the listener through
     * onAdShown with a fresh AdInfo, and logs the load even when no listener is set.
     */
    private void notifyAdLoaded(Context context) {
        if(this.listener != null) {
            this.listener.onAdShown(context, null, this.getAdInfo());
            if(this.interstitialAd != null) {
                new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue value) {
                        AdsManager.logPaidEvent(context, value, AdMobInterstitial.this.adResponseId, AdMobInterstitial.this.interstitialAd.getResponseInfo() != null ? AdMobInterstitial.this.interstitialAd.getResponseInfo().getMediationAdapterClassName() : "", StringDecoder.decode("", ""), AdMobInterstitial.this.placementId);
                    }
                };
            }
        }

        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
    }

    /**
     * Takes a preloaded ad instead of requesting one. If the SDK reports an ad available for the
     * config name, it is polled at once and treated as loaded; otherwise the listener gets an
     * immediate failure.
     */
    final void loadFallbackAd(Activity activity, NamedBundle config) {
        Context context = activity.getApplicationContext();
        try {
            String name = config.getName();
            if(SdkInitializer.debugEnabled) {
                Log.e(AdMobInterstitial.TAG, StringDecoder.decode("", "") + name);
            }

            this.adResponseId = name;
            new AdRequest.Builder();
            if(SdkInitializer.isRegionRestricted(context) || VolumeController.isMusicPlaying(context)) {
                this.playMuted = true;
            }
            else {
                this.playMuted = false;
            }

            AdsManager.setMuted(context, this.playMuted);
            String responseId = this.adResponseId;
            if(InterstitialAd.isAdAvailable(activity, responseId)) {
                this.interstitialAd = InterstitialAd.pollAd(activity, this.adResponseId);
                this.notifyAdLoaded(context);
            }
            else {
                if(this.listener != null) {
                    this.listener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
                }

                CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
            }

        }
        catch(Throwable error) {
            if(this.listener != null) {
                this.listener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
            }

            CrashReporter.getInstance().logException(context, error);
        }
    }

    /**
     * Attaches the full-screen callbacks, lowers volume unless playMuted, then shows the stored
     * ad. callback receives true only when show returned without throwing, and false when no ad is
     * stored or an exception occurred.
     */
    private void showInterstitial(Activity activity, AdLoader2.LoadCallback callback) {
        Context context = activity.getApplicationContext();
        boolean shown = false;
        try {
            if(this.interstitialAd != null) {
                // The callbacks are attached before show so that this display's events reach them.
                this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        if(AdMobInterstitial.this.listener != null) {
                            AdMobInterstitial.this.listener.onAdClicked(context);
                        }

                        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Volume is restored only when playMuted is false, the same condition
                        // under which it was lowered before show.
                        if(!AdMobInterstitial.this.playMuted) {
                            VolumeController.getInstance().restoreVolume(context);
                        }

                        if(AdMobInterstitial.this.listener != null) {
                            AdMobInterstitial.this.listener.onAdClosed(context);
                        }

                        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
                        AdMobInterstitial.this.dismissDialog();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show undoes the volume change and reaches the listener as a
                        // close, with the error text logged.
                        if(!AdMobInterstitial.this.playMuted) {
                            VolumeController.getInstance().restoreVolume(context);
                        }

                        if(AdMobInterstitial.this.listener != null) {
                            AdMobInterstitial.this.listener.onAdClosed(context);
                        }

                        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + adError.toString());
                        AdMobInterstitial.this.dismissDialog();
                    }

                    @Override
                    public void onAdImpression() {
                        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if(AdMobInterstitial.this.listener != null) {
                            AdMobInterstitial.this.listener.onAdLoaded(context, AdMobInterstitial.this.getAdInfo());
                        }

                        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
                        AdMobInterstitial.this.dismissDialog();
                    }
                });
                // Volume is lowered just before show; the dismiss and failure callbacks above undo
                // it under the same playMuted check.
                if(!this.playMuted) {
                    VolumeController.getInstance().lowerVolume(context);
                }

                InterstitialAd shownAd = this.interstitialAd;
                shownAd.show(activity);
                shown = true;
            }
        }
        catch(Exception error) {
            error.printStackTrace();
            this.dismissDialog();
        }

        // The result only tells whether show was started, not how the ad ended; close events reach
        // the listener instead.
        if(callback != null) {
            callback.onResult(shown);
        }
    }

    /**
     * Drops the stored ad instead of displaying it: the full-screen callback is detached and the
     * ad and dialog references are cleared, so isReady turns false. Errors are logged, not thrown.
     */
    @Override
    public synchronized void showAd(Activity activity) {
        try {
            if(this.interstitialAd != null) {
                this.interstitialAd.setFullScreenContentCallback(null);
                this.interstitialAd = null;
                this.loadingDialog = null;
            }

            CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
        }
        catch(Throwable error) {
            CrashReporter.getInstance().logException(activity, error);
        }
    }

    /**
     * Joins a fixed prefix with getSuffix applied to adResponseId, the config name of the latest
     * load.
     */
    @Override
    public String getAdUnitId() {
        return StringDecoder.decode("", "") + this.getSuffix(this.adResponseId);
    }

    /**
     * Needs a non-null activity, descriptor, payload and listener; with them it stores the
     * settings and starts SDK initialization, which continues in AdLoadResultListener. If only the
     * listener is present, the listener gets a failure; without a listener, an
     * IllegalArgumentException is thrown.
     */
    @Override
    public void loadAd(Activity activity, Descriptor descriptor, AdProvider.AdListener2 adListener) {
        CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
        if(activity != null && descriptor != null && descriptor.getPayload() != null && adListener != null) {
            this.listener = adListener;
            this.adConfig = descriptor.getPayload();
            // Without a bundle, the four settings keep their earlier values; for example, a second
            // load keeps the first load's placement.
            if(this.adConfig.getBundle() != null) {
                this.resetRequested = this.adConfig.getBundle().getBoolean(AdMobInterstitial.RESET_KEY);
                this.placementId = this.adConfig.getBundle().getString(AdMobInterstitial.PLACEMENT_KEY, "");
                this.adUnitId = this.adConfig.getBundle().getString(AdMobInterstitial.AD_UNIT_KEY, "");
                this.muted = this.adConfig.getBundle().getBoolean(AdMobInterstitial.MUTED_KEY);
            }

            if(this.resetRequested) {
                AdsManager.applyRequestConfiguration();
            }

            // Decided here, before initialization, and read later by ResultRunnable to choose the
            // load path.
            this.fallbackLoaded = AdsManager.isFormatRegistered(activity, this.adConfig.getName());
            AdsManager.initialize(activity, this.muted, new AdLoadResultListener(this, activity, adListener));
            return;
        }

        if(adListener != null) {
            adListener.onAdFailed(activity, new Token(StringDecoder.decode("", "")));
            return;
        }

        throw new IllegalArgumentException(StringDecoder.decode("", ""));
    }

    /**
     * True once either load path has stored an ad, until showAd clears it.
     */
    @Override
    public synchronized boolean isReady() {
        return this.interstitialAd != null ? true : false;
    }

    /**
     * If createAdForKey returns a dialog, the show waits for that dialog's dismissal; with no
     * dialog the ad is shown at once. Any throw closes the dialog and reports false to callback.
     */
    @Override
    public synchronized void loadWithCallback(Activity activity, AdLoader2.LoadCallback callback) {
        Context context = activity.getApplicationContext();
        try {
            LoadingDialog loading = this.createAdForKey(activity, this.adUnitId, StringDecoder.decode("", ""), this.placementId);
            this.loadingDialog = loading;
            if(loading != null) {
                this.loadingDialog.setDismissListener(new LoadingDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        AdMobInterstitial.this.showInterstitial(activity, callback);
                    }
                });
                this.loadingDialog.show();
            }
            else {
                this.showInterstitial(activity, callback);
            }
        }
        catch(Throwable error) {
            error.printStackTrace();
            this.dismissDialog();
            if(callback != null) {
                callback.onResult(false);
            }
        }
    }

    static {
        TAG = StringDecoder.decode("", "");
    }

    /**
     * Built fresh on each call from two fixed strings and adResponseId, so it reflects the latest
     * load's config name.
     */
    public AdInfo getAdInfo() {
        return new AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), this.adResponseId, null);
    }
}
