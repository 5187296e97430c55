/*
 * A native ad provider. loadAd checks its inputs, copies options from the descriptor's payload
 * bundle into fields and starts AdsManager.initialize with a UiThreadCallback that posts its
 * result to the UI thread. loadNativeAd builds an AdLoader for the ad unit id. It registers
 * NativeAdLoadedListener for the ad itself and an anonymous AdListener for lifecycle events, and
 * both report to the stored listener. The options that loadAd fills are read later by loadNativeAd
 * and inflateNativeAdView. Until a bundle is applied, those fields keep the defaults declared
 * here.
 */
package ads2;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.NamedBundle;
import ads.model.Token;

import ads.base.AdProvider.AdListener2;

import ads.base.FullScreenAdProvider;

import prefs.PrefsReader;

import ads.policy.BitmapLoader;
import ads.policy.VolumeController;

import ads.util.SdkInitializer;

import ads.tracking.CrashReporter;

public class NativeAdLoader extends FullScreenAdProvider {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Set by loadNativeAd and null before any load; getAdUnitId and createAdInfo both read it.
     */
    String adUnitId;
    /**
     * Holds the latest loaded ad, written by NativeAdLoadedListener and released and cleared by
     * showAd.
     */
    NativeAd nativeAd;
    /**
     * These defaults apply when a bundle lacks the matching key. If the payload bundle is null,
     * the values from the previous loadAd call stay in place.
     */
    int adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    int layoutResId = AdLayoutIds.layoutAdBanner;
    int wrapperLayoutResId = AdLayoutIds.layoutAdNative;
    /**
     * When true, loadAd applies the request configuration before initializing.
     */
    boolean preloadEnabled;
    boolean cacheEnabled;
    String customData;
    /**
     * This is null until loadAd passes validation, so every callback null-checks it. Callbacks
     * read the field when they fire, so a newer loadAd redirects them.
     */
    AdListener2 listener;
    NamedBundle adData;
    public static final String adChoicesPlacementKey = StringDecoder.decode("", "");
    public static final String layoutKey = StringDecoder.decode("", "");
    public static final String wrapperLayoutKey = StringDecoder.decode("", "");
    public static final String preloadKey = StringDecoder.decode("", "");
    public static final String customDataKey = StringDecoder.decode("", "");
    public static final String cacheKey = StringDecoder.decode("", "");

    @Override
    public void loadAd(Activity context, Descriptor descriptor, AdListener2 adListener) {
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
        // A null listener has nobody to notify, so it becomes an exception. Any other missing
        // input is reported through onAdFailed, and the method returns before any field changes.
        if (context == null || descriptor == null || descriptor.getPayload() == null || adListener == null) {
            if (adListener == null) {
                throw new IllegalArgumentException(StringDecoder.decode("", ""));
            } else {
                adListener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
                return;
            }
        }

        this.listener = adListener;
        adData = descriptor.getPayload();
        // Each key is read on every call. Missing booleans become false, and the other keys fall
        // back to the defaults shown.
        if (adData.getBundle() != null) {
            preloadEnabled = adData.getBundle().getBoolean(preloadKey);
            adChoicesPlacement = adData.getBundle().getInt(adChoicesPlacementKey, NativeAdOptions.ADCHOICES_TOP_RIGHT);

            layoutResId = adData.getBundle().getInt(layoutKey, AdLayoutIds.layoutAdBanner);
            wrapperLayoutResId = adData.getBundle().getInt(wrapperLayoutKey, AdLayoutIds.layoutAdNative);
            customData = adData.getBundle().getString(customDataKey, "");
            cacheEnabled = adData.getBundle().getBoolean(cacheKey);
        }
        if (preloadEnabled) {
            AdsManager.applyRequestConfiguration();
        }

        // The callback captures this loader, the activity and the listener, so the follow-up after
        // initialization has all three.
        AdsManager.initialize(context, cacheEnabled, new UiThreadCallback(this, context, adListener));

    }

    /**
     * The context must be non-null, because getApplicationContext runs before the try. Any
     * Throwable during setup, including from a null bundle, is sent to the listener as a failure
     * and then logged.
     */
    final void loadNativeAd(Activity context, NamedBundle namedBundle) {
        Context appContext = context.getApplicationContext();
        try {
            String adUnitId = namedBundle.getName();
            if (SdkInitializer.debugEnabled) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") +
                        adUnitId);
            }

            // Unmuting happens only when the region is not restricted and no music is playing.
            // Otherwise the mute state is left as it was.
            if (!SdkInitializer.isRegionRestricted(appContext)) {
                if (!VolumeController.isMusicPlaying(appContext)) AdsManager.setMuted(appContext, false);
            }

            // Assigned before the load starts, so createAdInfo in the callbacks reports this unit.
            this.adUnitId = adUnitId;

            AdLoader.Builder builder = new AdLoader.Builder(appContext.getApplicationContext(), adUnitId);

            configureAdLoader(context, builder);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdClicked() {
                    CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
                    if (listener != null)
                        listener.onAdLoaded(appContext, createAdInfo());
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // The failure text is the error code and message joined by fixed strings, and
                    // the same text goes into the listener's Token.
                    CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", "") +
                            adError.getCode() + StringDecoder.decode("", "") +
                            adError.getMessage());
                    if (listener != null) {
                        listener.onAdFailed(appContext, new Token(StringDecoder.decode("", "") +
                                adError.getCode() + StringDecoder.decode("", "") +
                                adError.getMessage()));
                    }
                }

                @Override
                public void onAdImpression() {
                    if (listener != null)
                        listener.onAdClosed(appContext);

                }

                @Override
                public void onAdLoaded() {
                    CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
                }

                @Override
                public void onAdOpened() {
                    CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
                }
            };
            builder.withAdListener(adListener);
            // Asks for a single image and for image assets as drawables rather than URLs. The
            // AdChoices corner comes from the bundle.
            NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
            nativeAdOptionsBuilder.setRequestMultipleImages(false);
            nativeAdOptionsBuilder.setReturnUrlsForImageAssets(false);
            nativeAdOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
            nativeAdOptionsBuilder.setMediaAspectRatio(2);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();
            nativeAdOptionsBuilder.setVideoOptions(videoOptions);
            NativeAdOptions nativeAdOptions = nativeAdOptionsBuilder.build();
            builder.withNativeAdOptions(nativeAdOptions);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // The request carries no extra targeting; it is built from an empty AdRequest.Builder.
            builder.build().loadAd(adRequestBuilder.build());
        } catch (Throwable e) {
            if (listener != null) {
                listener.onAdFailed(appContext, new Token(StringDecoder.decode("", "")));
            }
            CrashReporter.getInstance().logException(appContext, e);
        }
    }

    private void configureAdLoader(Activity context, AdLoader.Builder adLoaderBuilder) {
        Context appContext = context.getApplicationContext();

        NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener = new NativeAdLoadedListener(this, appContext, context);
        adLoaderBuilder.forNativeAd(onNativeAdLoadedListener);
    }

    /**
     * Synchronized with inflateNativeAdView, so the ad cannot be destroyed while it is being
     * inflated. Once the field is cleared, a second call does nothing.
     */
    @Override
    public synchronized void showAd(Activity context) {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().logException(context, e);
        }
    }

    @Override
    public String getAdUnitId() {
        return StringDecoder.decode("", "") + getSuffix(adUnitId);
    }

    @Override
    public void prepareAd() {

    }

    @Override
    public void destroyAd() {

    }

    /**
     * Returns the wrapper layout with a NativeAdView inside its container. It returns null when
     * the ad is null, when its text is filtered, or when anything throws, for example a missing
     * view id or a view of the wrong type.
     */
    final synchronized View inflateNativeAdView(Activity activity, int layoutId, NativeAd nativeAd) {
        Context context = activity.getApplicationContext();
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated without a parent, so the layout params come from the addView call below.
            View adView = inflater.inflate(layoutId, null);
            // The filter receives the headline and body joined by a space. A null part becomes the
            // text "null", so a headline "Sale" with no body is checked as "Sale null".
            if (nativeAd != null) {
                // Skip ads whose text is rejected by the filter.
                if (PrefsReader.isFiltered(context, nativeAd.getHeadline() + " " + nativeAd.getBody())) {
                    return null;
                }

                // The NativeAdView uses the application context, while the inner layout was
                // inflated from the activity.
                final NativeAdView nativeAdView = new NativeAdView(context);
                nativeAdView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Registering the asset views lets the ad SDK treat taps on them as ad clicks. The
                // ids must exist, or the casts below throw.
                nativeAdView.setHeadlineView(adView.findViewById(ViewIds.headline));
                nativeAdView.setBodyView(adView.findViewById(ViewIds.body));
                nativeAdView.setCallToActionView(adView.findViewById(ViewIds.callToAction));
                nativeAdView.setIconView(adView.findViewById(ViewIds.icon));

                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                // A ready drawable is used directly. Otherwise the icon URI is fetched
                // asynchronously and may arrive after this method returns. With no drawable and no
                // URI, the icon is hidden.
                NativeAd.Image icon = nativeAd.getIcon();
                if (icon != null) {
                    Drawable drawable = icon.getDrawable();
                    if (drawable != null) ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                    else {
                        Uri imgUri = nativeAd.getIcon().getUri();
                        if (imgUri != null) BitmapLoader.loadBitmap(activity, nativeAd.getIcon().getUri().toString(), new BitmapLoader.ImageCallback() {
                            @Override
                            public void onFailure() {
                                ((ImageView) nativeAdView.getIconView()).setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                ((ImageView) nativeAdView.getIconView()).setImageBitmap(bitmap);
                            }
                        }, true);
                        else ((ImageView) nativeAdView.getIconView()).setVisibility(View.GONE);

                    }
                } else ((ImageView) nativeAdView.getIconView()).setVisibility(View.GONE);
                // The wrapper layout must contain a LinearLayout with the container id. If it does
                // not, the exception is caught and null is returned.
                View content = inflater.inflate(wrapperLayoutResId, null);
                LinearLayout container = content.findViewById(ViewIds.container);
                container.addView(nativeAdView);
                return content;
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().logException(context, e);
        }
        return null;
    }

    /**
     * Two fixed strings plus the current adUnitId, which is null before any load.
     */
    public AdInfo createAdInfo() {
        return new AdInfo(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                adUnitId, null);
    }

}
