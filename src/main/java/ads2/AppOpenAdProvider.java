/*
 * Loads and presents a Google Mobile Ads app-open ad for one provider instance. loadAd checks its
 * arguments, stores the listener and the descriptor payload, and asks AdsManager to initialize.
 * AdResultHandler and ResultPoster then call requestAd on the UI thread, which reads flags from
 * the bundle, sets muting and starts AppOpenAd.load with an AppOpenLoadCallback. That callback
 * stores the loaded ad and its load time under the shared lock, and isReady and loadWithCallback
 * read both. loadWithCallback attaches full-screen callbacks and lowers the volume; dismissal
 * restores the volume and releases the ad.
 */
package ads2;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.base.AdLoader2;
import ads.base.AdProvider;
import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.NamedBundle;
import ads.model.Token;
import ads.policy.VolumeController;
import ads.tracking.CrashReporter;
import ads.util.SdkInitializer;

public class AppOpenAdProvider extends AdLoader2 {

    private static final String logTag = StringDecoder.decode("", "");

    public static final String keyWarmFlag = StringDecoder.decode("", "");
    public static final String keyAdUnit = StringDecoder.decode("", "");
    public static final String keyKeepAlive = StringDecoder.decode("", "");

    String adUnitId;
    boolean preload;
    boolean keepAlive;
    NamedBundle adConfig;
    AdProvider.AdListener2 loadListener;

    AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Set by AppOpenLoadCallback on a successful load. It is cleared on load failure, dismissal,
     * showAd or expiry, so non-null means an ad is held.
     */
    AppOpenAd appOpenAd = null;
    String requestId = "";

    /**
     * Starts at -1, so isReady sees an elapsed time far beyond four hours and reports false until
     * a load succeeds.
     */
    long loadTimeMillis = -1;
    /**
     * Recomputed on each requestAd. When true, neither lowerVolume nor restoreVolume is called.
     */
    boolean skipLog = false;  //判断是否跳过音量控制

    /**
     * Called by ResultPoster with the payload saved in loadAd. The three flags are read only when
     * the bundle exists; otherwise the earlier values stay. The descriptor name is used as the ad
     * unit passed to AppOpenAd.load and is also kept as requestId.
     */
    final void requestAd(Activity activity, NamedBundle adInfo) {
        Context context = activity.getApplicationContext();
        if(adInfo.getBundle() != null) {
            preload = adInfo.getBundle().getBoolean(keyWarmFlag);
            adUnitId = adInfo.getBundle().getString(keyAdUnit, "");
            keepAlive = adInfo.getBundle().getBoolean(keyKeepAlive);
        }

        if(preload)
            AdsManager.applyRequestConfiguration();

        try {
            String adId = adInfo.getName();
            if(SdkInitializer.debugEnabled) Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "")+adId);
            requestId = adId;
            AdRequest request = new AdRequest.Builder().build();
            loadCallback = new AppOpenLoadCallback(this, context);

            // True when the region is restricted or music is already playing; AdsManager is then
            // told to mute.
            skipLog = SdkInitializer.isRegionRestricted(context) || VolumeController.isMusicPlaying(context);
            AdsManager.setMuted(context, skipLog);
            AppOpenAd.load(context, adId, request, loadCallback);
        } catch (Throwable e) {
            if(loadListener != null)
                loadListener.onAdFailed(context, new Token(StringDecoder.decode("", "")));
            CrashReporter.getInstance().logException(context, e);
        }
    }

    /**
     * Releases the held ad: it detaches the full-screen callback, drops the ad, the listener and
     * the load callback, and logs. After this, isReady returns false.
     */
    @Override
    public void showAd(Activity activity) {
        //不需要调用父类方法
        try {
            if (appOpenAd != null) {
                appOpenAd.setFullScreenContentCallback(null);
                appOpenAd = null;
            }
            loadListener = null; loadCallback = null;
            CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
        } catch (Throwable e) {
            CrashReporter.getInstance().logException(activity, e);
        }
    }

    /**
     * Uses the last requested id, which is empty before the first requestAd.
     */
    @Override
    public String getAdUnitId() {
        return StringDecoder.decode("", "")+getSuffix(requestId);
    }

    /**
     * With a listener present, a missing activity, descriptor or payload is reported through
     * onAdFailed. Without a listener, any missing argument throws IllegalArgumentException. The
     * keepAlive value passed to initialize is the one read by the previous requestAd, or false
     * before the first.
     */
    @Override
    public void loadAd(Activity activity, Descriptor descriptor, AdProvider.AdListener2 listener) {
        CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));

        if (activity == null || descriptor == null || descriptor.getPayload() == null || listener == null){
            if (listener != null) listener.onAdFailed(activity, new Token(StringDecoder.decode("", "")));
            else throw new IllegalArgumentException(StringDecoder.decode("", ""));
            return;
        }

        this.loadListener = listener;
        this.adConfig = descriptor.getPayload();
        AdsManager.initialize(activity, this.keepAlive, new AdResultHandler(this, activity, listener)); //启动加载广告。
    }

    /**
     * Four hours is 1000*60*60*4 = 14,400,000 ms. An ad loaded at time T counts as ready only
     * until T plus that span. Before any load, loadTimeMillis is -1, so the elapsed time is always
     * beyond the limit.
     */
    @Override
    public boolean isReady() {
        long diffMills = System.currentTimeMillis()-loadTimeMillis;
        if(diffMills > 1000*60*60*4){ //加载时间过长，需要重置状态。
            appOpenAd = null;
            return false;
        }
        return appOpenAd != null;
    }

    /**
     * Throws on a null activity. When an ad is ready, it attaches callbacks that later report true
     * if the ad shows and false if it fails to show. When no ad is ready, it reports false at
     * once, provided a callback was given.
     */
    @Override
    public void loadWithCallback(Activity activity, LoadCallback callback) {
        if(activity == null) throw new IllegalArgumentException(StringDecoder.decode("", ""));

        if(this.isReady()){
            //预备回调，设置全屏广告的事件
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if(loadListener != null) loadListener.onAdLoaded(activity, createAdInfo());
                    CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Volume is restored only when it was lowered, that is when skipLog is false.
                    // The ad is then released, so isReady stays false until the next load.
                    if(activity != null){
                        if(!skipLog) VolumeController.getInstance().restoreVolume(activity);
                        CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
                        if(loadListener != null) loadListener.onAdClicked(activity);
                    }
                    if (appOpenAd != null) {
                        appOpenAd.setFullScreenContentCallback(null);
                        appOpenAd = null;
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Uses the same lock as AppOpenLoadCallback, so results are not reported while
                    // the load callback is updating the provider's fields.
                    synchronized(lock){
                        if(activity != null){
                            if(!skipLog) VolumeController.getInstance().restoreVolume(activity);
                            CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", "")+adError.getMessage());
                            if(callback!=null) callback.onResult(false);
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    synchronized(lock){
                        if(activity != null){
                            CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
                            if(callback!=null) callback.onResult(true);
                        }
                    }
                }
            };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

            //降低音量
            if(!skipLog) VolumeController.getInstance().lowerVolume(activity);
        }else if(callback != null){
            callback.onResult(false);
        }
    }

    /**
     * Built from two decoded strings and the current requestId; the fourth argument is null.
     */
    public AdInfo createAdInfo() {
        return new AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), requestId, null);
    }
}
