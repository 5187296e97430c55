/*
 * Loads view-based ads from an AdList in waterfall order and hands each displayed view to a
 * ViewAdCallback. Two provider slots are kept: nextLoader is the one being requested and
 * currentLoader the one whose view was last shown, and onAdShown moves the first into the second.
 * A failure reported to loadListener requests the next descriptor. An exhausted list, a reached
 * cap or a creation error ends in notifyFailure. pause and resume forward to currentLoader, and
 * release tears down both slots.
 */
package ads3;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.base.AdProvider;
import ads.base.AdRegistry;
import ads.base.FullScreenAdProvider;
import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.Token;
import ads.policy.MemoryChecker;
import ads.tracking.CrashReporter;
import callbacks.ViewAdCallback;
import config.AdList;

public class WaterfallAdLoader extends BaseAdLoader {

  private static final String TAG = StringDecoder.decode("", "");
  private FullScreenAdProvider currentLoader;
  private FullScreenAdProvider nextLoader;
  private ViewAdCallback callback;
  private Activity activity;
  private View adView;

  private void loadNextConfig(final Descriptor nextConfig) {
    if (activity == null) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      return;
    }
    Context context = activity.getApplicationContext();
    if (nextConfig == null || isCapped(context)) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      return;
    }

    if (!isSameApp(context)) {
      notifyFailure(new Token(StringDecoder.decode("", "")));
      throw new RuntimeException(StringDecoder.decode("", ""));
    }

    if (nextConfig.getLabel() != null) {
      try {
        // Only nextLoader is replaced here, so the view already on screen stays with currentLoader
        // until the new provider shows.
        nextLoader = (FullScreenAdProvider) AdRegistry.createProvider(nextConfig.getLabel());
        nextLoader.loadAd(activity, nextConfig, loadListener);
        if (nextLoader != null) nextLoader.logClosed(context);
      } catch (Exception e) {
        e.printStackTrace();
        // A cast or load exception ends the waterfall instead of moving to the next entry.
        notifyFailure(new Token(StringDecoder.decode("", "")));
      }
    }
  }

  private AdProvider.AdListener2 loadListener = new AdProvider.AdListener2() {

    @Override
    public void onAdClicked(final Context context) {

    }

    @Override
    public void onAdFailed(final Context context, final Token token) {
      if (token != null) CrashReporter.getInstance().logMessage(context, token.toString());
      if (nextLoader != null)
        nextLoader.logClick(context, token != null ? token.toString() : "");
      // Moves on to the next descriptor; once the list is exhausted, the null makes loadNextConfig
      // report failure.
      loadNextConfig(nextConfig());
    }

    @Override
    public void onAdClosed(final Context context) {
      if (currentLoader != null) currentLoader.logRequest(context);
      if (callback != null) callback.onAdClosed();
    }

    @Override
    public void onAdLoaded(final Context context, final AdInfo adInfo) {
      recordImpression(context);
      // Logs on currentLoader, which is the previously shown provider, or null before the first
      // show.
      if (currentLoader != null) currentLoader.logImpression(context);
      if (callback != null) {
        adInfo.setPosition(buildAdInfo());
        callback.onAdLoaded(context, adInfo);
      }
    }

    @Override
    public void onAdShown(final Context context, final View adView, final AdInfo adInfo) {
      // With no callback attached, nothing is promoted and the view is not remembered.
      if (callback != null) {

        // When a different provider was showing, its view's parent is emptied and that provider
        // gets showAd, so only the new view remains; the context must be an Activity for the cast.
        if (currentLoader != null && currentLoader != nextLoader) {

          if (WaterfallAdLoader.this.adView != null) {
            ViewGroup parent = (ViewGroup) WaterfallAdLoader.this.adView.getParent();
            if (parent != null) {
              parent.removeAllViews();
            }
          }
          currentLoader.showAd((Activity)context);
        }
        // From here on the newly shown provider owns the slot that release, pause and resume act
        // on.
        currentLoader = nextLoader;
        if (currentLoader != null) currentLoader.logFailure(context);
        adInfo.setPosition(buildAdInfo());
        try {
          // Keep the ad view's children from taking focus
          if (adView instanceof ViewGroup) {
            ((ViewGroup) adView).setDescendantFocusability(
                                                  ViewGroup.FOCUS_BLOCK_DESCENDANTS);
          }
        } catch (Throwable t) {
          t.printStackTrace();
        }
        callback.onAdViewReady(context, adView, adInfo);
        // Stored so that the next provider's onAdShown can clear this view's parent.
        WaterfallAdLoader.this.adView = adView;
      }
    }

    @Override
    public void onAdSkipped(final Context context) {
    }
  };

  public Descriptor nextConfig() {
    if (request != null && request.size() > 0 && index < request.size()) {
      Descriptor nextConfig = request.get(index);
      index++;
      return nextConfig;
    }
    return null;
  }

  public void loadAd(final Activity from, AdList ads) {
    loadAdCapped(from, ads, false);
  }

  public void loadAdCapped(final Activity from, AdList ads, boolean freqCap) {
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
    if (!(ads.getListener() instanceof ViewAdCallback)) {
      throw new IllegalArgumentException(StringDecoder.decode("", ""));
    }

    index = 0;
    callback = (ViewAdCallback) ads.getListener();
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
    // Skips the second call when both slots hold the same provider after promotion.
    if (nextLoader != null && currentLoader != nextLoader) nextLoader.showAd(from);
    callback = null;
    activity = null;
  }

  public void pause() {
    if (currentLoader != null) currentLoader.prepareAd();
  }

  public void resume() {
    if (currentLoader != null) currentLoader.destroyAd();
  }

  public void notifyFailure(final Token token) {
    if (callback != null) {
      callback.onAdFailed(token);
    }
    // Clearing activity sends late provider callbacks into the null check at the top of
    // loadNextConfig.
    callback = null;
    activity = null;
  }
}
