/*
 * Loads a Google Mobile Ads banner view for a caller-supplied listener in two stages. loadAd
 * checks its inputs, copies optional flags from the payload bundle into fields, optionally applies
 * request configuration, and then asks AdsManager.initialize to call back. On success that
 * callback runs loadBanner on the UI thread, which builds an AdView sized to the screen width and
 * starts the request with a BannerListener attached. BannerInitRunnable and BannerListener read
 * the listener and the fields set by loadAd, so loadAd must run before loadBanner. The lifecycle
 * overrides act on the current adView and do nothing when it is null.
 */
package ads2;

import app.base.StringDecoder;

import ads.util.SdkInitializer;
import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.NamedBundle;
import ads.model.Token;
import ads.policy.VolumeController;
import ads.base.AdProvider;
import ads.base.FullScreenAdProvider;
import ads.tracking.CrashReporter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAd extends FullScreenAdProvider {

    private static final String adIdKey = StringDecoder.decode("", "");
    /**
     * Keys that loadAd looks up in the payload bundle; each is decoded once, when the class loads.
     */
    public static final String keyApplyRequestConfig = StringDecoder.decode("", "");
    public static final String keyPlacementId = StringDecoder.decode("", "");
    public static final String keyRequireConsent = StringDecoder.decode("", "");
    public static final String keyMaxAdHeight = StringDecoder.decode("", "");

    // max height of an inline adaptive banner; anchored adaptive size when not positive
    int maxAdHeight = -1;

    /**
     * Set from the settings name in loadBanner just before the AdView gets it; getAdUnitId and
     * getAdInfo report it, and it stays empty until then.
     */
    String adUnitId = "";
    AdView adView;

    boolean requireConsent;
    /**
     * Payload kept by loadAd; BannerInitRunnable hands it back to loadBanner, where its getName()
     * becomes the ad unit id.
     */
    NamedBundle request;
    /**
     * Listener from the latest loadAd call; loadBanner's failure path and BannerListener check it
     * for null before reporting to it.
     */
    AdProvider.AdListener2 listener;
    boolean applyRequestConfig;
    String placementId;

    /**
     * The Activity is needed here for its window metrics, even though the view itself is built on
     * the application context; both resulting sizes are logged, once in pixels and once in dp.
     */
    private AdSize createAdSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // AdSize takes widths in dp, so the pixel width is divided by density and truncated: 1080
        // px at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (adWidthPixels / density);

        AdSize adSize;
        // maxAdHeight stays -1 unless loadAd found a bundle; Bundle.getInt returns 0 for a missing
        // key, which also selects the anchored size.
        if (this.maxAdHeight <= 0) {
            //adaptive size automatically prefer height for this banner
            adSize =  AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        } else {
            //inline adaptive size limited by the max height
            adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth,this.maxAdHeight);
        }
        CrashReporter.getInstance().logMessage(context,adSize.getWidthInPixels(context) + StringDecoder.decode("", "") + adSize.getHeightInPixels(context));
        CrashReporter.getInstance().logMessage(context,adSize.getWidth() + StringDecoder.decode("", "") + adSize.getHeight());
        return adSize;
    }

    /**
     * Runs only after initialization reports success. Any throwable is turned into a failure token
     * for the listener and logged, not propagated.
     */
    final void loadBanner(Activity context, NamedBundle settings) {
        Context ctx = context.getApplicationContext();
        try {
            // Audio is unmuted only when neither the region check nor current music playback holds
            // it back; otherwise the muted state is left as it is.
            if (!SdkInitializer.isRegionRestricted(ctx) && !VolumeController.isMusicPlaying(ctx))
                AdsManager.setMuted(ctx, false);

            adView = new AdView(ctx.getApplicationContext());
            String unitId = settings.getName();

            if (SdkInitializer.debugEnabled) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + unitId);
            }
            adUnitId = unitId;
            adView.setAdUnitId(unitId);

            adView.setAdSize(createAdSize(context));
            AdRequest request = new AdRequest.Builder().build();
            // The listener is attached before loadAd is called, so load results reach
            // BannerListener.
            adView.setAdListener(new BannerListener(this,context,ctx));
            adView.loadAd(request);

        } catch (Throwable e) {
            if (listener != null) {
                listener.onAdFailed(ctx, new Token(StringDecoder.decode("", "")));
            }
            CrashReporter.getInstance().logException(ctx, e);
        }
    }

    /**
     * Releases the current banner by detaching its listener, so no further callbacks reach
     * BannerListener, then destroying it and clearing the field. With no view it only logs.
     */
    @Override
    public void showAd(Activity activity) {
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
    }

    @Override
    public String getAdUnitId() {
        // Before loadBanner has run, adUnitId is empty, so only the suffix of an empty id is
        // appended.
        return StringDecoder.decode("", "") + getSuffix(adUnitId);
    }

    /**
     * A null listener throws IllegalArgumentException. A null context, settings or payload is
     * reported to the listener as a failure, and the method returns before touching any field.
     */
    @Override
    public void loadAd(Activity context, Descriptor settings, AdProvider.AdListener2 listener) {
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
        if (context == null || settings == null || settings.getPayload() == null || listener == null) {
            if (listener == null)
                throw new IllegalArgumentException(StringDecoder.decode("", ""));
            listener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
            return;
        }
        this.listener = listener;
        request = settings.getPayload();
        // Without a bundle, the values from an earlier call are kept. With one, all four fields
        // are overwritten, and missing booleans become false.
        if (request.getBundle() != null) {
            applyRequestConfig = request.getBundle().getBoolean(keyApplyRequestConfig);

            placementId = request.getBundle().getString(keyPlacementId, "");

            requireConsent = request.getBundle().getBoolean(keyRequireConsent);

            maxAdHeight = request.getBundle().getInt(keyMaxAdHeight);
        }

        // Applied before initialization, so the configuration is in place for the request that
        // loadBanner builds.
        if (applyRequestConfig) {
            AdsManager.applyRequestConfiguration();
        }
        //now apply initialization and listener will be called on complete

        AdsManager.initialize(context, requireConsent, new BannerInitCallback(this,context,listener));
    }

    @Override
    public void prepareAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Builds a new AdInfo on each call from two decoded constants, the current adUnitId and a null
     * last argument.
     */
    public AdInfo getAdInfo() {
        return new AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), adUnitId, null);
    }
}
