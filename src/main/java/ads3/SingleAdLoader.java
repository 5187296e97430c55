/*
 * Runs a one-at-a-time waterfall of interstitial providers for an AdList and reports to its
 * InterstitialAdCallback. loadAdForPlacement validates the list, resets index and requests the
 * first descriptor. loadNextConfig builds a provider from that descriptor's label, and each
 * failure reported to loadListener pulls the next descriptor until the list runs out. Once a
 * provider has loaded, isReady and showAdForPlacement act on currentLoader, while notifyFailure
 * and release detach the caller.
 */
package ads3;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ads.base.AdLoader2;
import ads.base.AdProvider;
import ads.base.AdRegistry;
import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.Token;
import ads.policy.MemoryChecker;
import ads.tracking.CrashReporter;
import callbacks.InterstitialAdCallback;
import config.AdList;
import ads.view.PromoView;

public class SingleAdLoader extends BaseAdLoader {

  private static final String TAG = StringDecoder.decode("", "");
  private AdLoader2 currentLoader;
  private InterstitialAdCallback callback;
  private Activity activity;

  private void loadNextConfig(final Descriptor nextConfig) {
    // Activity is null after notifyFailure or release, so provider callbacks arriving later end
    // here; with callback already cleared, that failure reaches no one.
    if (activity == null) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      return;
    }
    Context context = activity.getApplicationContext();
    // A null descriptor means the list is exhausted, and a reached cap also ends the waterfall.
    if (nextConfig == null || isCapped(context)) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      return;
    }

    // On a package mismatch the caller is told of the failure first, then the exception
    // propagates, including out of listener callbacks that call this method.
    if (!isSameApp(context)) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      throw new RuntimeException(StringDecoder.decode("", ""));
    }

    if (nextConfig.getLabel() != null) {
      try {
        // The previous provider is passed to showAd before its slot is replaced by the new one.
        if (currentLoader != null) currentLoader.showAd(activity);
        // A provider that is not an AdLoader2, or any exception while creating or loading, is
        // caught below and ends the waterfall with a failure instead of trying the next entry.
        currentLoader = (AdLoader2) AdRegistry.createProvider(nextConfig.getLabel());
        currentLoader.loadAd(activity, nextConfig, loadListener);
        if (currentLoader != null) currentLoader.logClosed(context);
      } catch (Exception e) {
        e.printStackTrace();
        notifyFailure(new Token(StringDecoder.decode("", "")));
      }
    }
  }

  private AdProvider.AdListener2 loadListener = new AdProvider.AdListener2() {

    @Override
    public void onAdClicked(final Context context) {
      if (callback != null) callback.onAdClicked(context);
    }

    @Override
    public void onAdFailed(final Context context, final Token token) {
      if (token != null) CrashReporter.getInstance().logMessage(context, token.toString());
      if (currentLoader != null)
        currentLoader.logClick(context, token != null ? token.toString() : "");
      // Advances the waterfall: with three descriptors, the first failure loads entry 1 and the
      // second loads entry 2; a third failure finds index 3, gets null and reports failure.
      loadNextConfig(nextConfig());
    }

    @Override
    public void onAdClosed(final Context context) {
      if (currentLoader != null)
        currentLoader.logRequest(context);
    }

    @Override
    public void onAdLoaded(final Context context, final AdInfo adInfo) {
      if (currentLoader != null) currentLoader.logImpression(context);
      if (callback != null) {
        adInfo.setPosition(buildAdInfo());
        callback.onAdLoaded(context, adInfo);
      }
      // The fill is counted even when no callback is attached any more.
      recordImpression(context);
    }

    @Override
    public void onAdShown(final Context context, final View adView, final AdInfo adInfo) {
      if (currentLoader != null) currentLoader.logFailure(context);
      if (callback != null) {
        adInfo.setPosition(buildAdInfo());
        callback.onAdShown(context, adInfo);
      }
    }

    @Override
    public void onAdSkipped(final Context context) {
    }
  };

  private Descriptor nextConfig() {
    if (request != null && request.size() > 0 && index < request.size()) {
      Descriptor nextConfig = request.get(index);
      index++;
      return nextConfig;
    }
    return null;
  }

  public void showAd(final Activity from, AdList ads,
                     boolean freqCap) {
    loadAdForPlacement(from, ads, freqCap, "");
  }

  public void loadAdForPlacement(final Activity from, AdList ads,
                                 boolean freqCap, String placement) {
    activity = from;
    Context context = activity.getApplicationContext();
    this.frequencyCapEnabled = freqCap;
    this.placementKey = placement;

    if (ads == null) {
      throw new IllegalArgumentException(StringDecoder.decode("", ""));
    }
    if (ads.getListener() == null) {
      throw new IllegalArgumentException(StringDecoder.decode("", ""));
    }
    if (!(ads.getListener() instanceof InterstitialAdCallback)) {
      throw new IllegalArgumentException(StringDecoder.decode("", ""));
    }


    // Index is reset on every call, so a reused loader starts again from the first entry.
    index = 0;
    callback = (InterstitialAdCallback) ads.getListener();
    request = ads;
    if (MemoryChecker.getInstance().isLowMemory(context)) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      return;
    }
    Descriptor nextConfig = nextConfig();
    loadNextConfig(nextConfig);
  }

  public void release(final Activity from) {
    if (currentLoader != null) currentLoader.showAd(from);
    callback = null;
    activity = null;
  }

  public void notifyFailure(final Token token) {
    if (callback != null) {
      callback.onAdFailed(token);
    }
    // Clearing callback makes a second failure report silent.
    callback = null;
    activity = null;
  }

  public boolean isReady() {
    if (currentLoader != null) {
      return currentLoader.isReady();
    }
    return false;
  }

  public void showAdForPlacement(final Activity from, AdLoader2.LoadCallback listener,
                                 PromoView config) {
    if (currentLoader != null && currentLoader.isReady()) {
      currentLoader.config = config;
      currentLoader.loadWithCallback(from, listener);
    } else {
      // Without a ready provider the listener gets false at once, and config is not stored
      // anywhere.
      if (listener != null) listener.onResult(false);
    }
  }

  public void showAdWithListener(final Activity from, AdLoader2.LoadCallback listener) {
    showAdForPlacement(from, listener, null);
  }
}
