/*
 * Loads an adaptive banner into an AdManagerAdView and reports its lifecycle to a listener
 * supplied by the caller. loadAd checks its arguments and copies options from the descriptor's
 * bundle into fields. It applies the child-directed configuration when asked, then waits for
 * AdsManager to initialize. The initialization result is moved onto the UI thread, which either
 * builds and loads the view or reports a failure. Later SDK events arrive on an AdListener that
 * forwards them to the stored callback and logs them through CrashReporter. callback and
 * adRequestData are lateinit and set only in loadAd, so loadAd must run before any of the later
 * steps.
 */
package ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import app.base.StringDecoder
import ads.base.AdProvider
import ads.base.FullScreenAdProvider
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.policy.VolumeController
import ads.tracking.CrashReporter
import ads.util.SdkInitializer
import ads2.AdsManager

internal class BannerAdProvider : FullScreenAdProvider() {

    private var adView: AdManagerAdView? = null
    private var testMode = false
    private var childDirected = false
    private var adUnitOverride: String? = null
    /**
     * Assigned in loadAd only after the null checks pass, so every later event reaches the
     * listener that the last successful loadAd received.
     */
    private lateinit var callback: AdProvider.AdListener2
    private lateinit var adRequestData: NamedBundle
    private val adTag: String = StringDecoder.decode("", "")
    private var adUnitId: String = ""
    /**
     * A non-positive value selects the anchored adaptive size. Bundle.getInt returns 0 for a
     * missing key, so a bundle without the height also gets the anchored size.
     */
    private var maxAdHeight: Int = -1

    private fun createAdSize(activity: Activity): AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // Converts pixels to dp and truncates the result. For example, 1080 px at density 2.625
        // gives 411 dp.
        val dpWidth = (outMetrics.widthPixels / outMetrics.density).toInt()
        val adSize = if (maxAdHeight <= 0) {
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, dpWidth
            )
        } else {
            AdSize.getInlineAdaptiveBannerAdSize(
                dpWidth, maxAdHeight
            )
        }
        // The first log records the size in pixels, and the next one records it in dp.
        CrashReporter.instance.logMessage(
            activity,
            "${adSize.getWidthInPixels(activity)}${StringDecoder.decode("", "")}${
                adSize.getHeightInPixels(
                    activity
                )
            }"
        )
        CrashReporter.instance.logMessage(
            activity,
            "${adSize.width}${StringDecoder.decode("", "")}${adSize.height}"
        )
        return adSize
    }

    private fun loadAdView(activity: Activity, adRequestData: NamedBundle) {
        val context = activity.applicationContext
        try {
            adView = AdManagerAdView(context)
            adView?.setAdSizes(createAdSize(activity))
            val adUnitId = adRequestData.name
            if (SdkInitializer.debugEnabled) {
                Log.e(StringDecoder.decode("", ""), "$adTag${StringDecoder.decode("", "")}$adUnitId")
            }
            // A null name throws here. The catch block below turns that into onAdFailed instead of
            // a crash.
            this.adUnitId = adUnitId!!
            adView?.adUnitId = adUnitId
            val adBuilder = AdManagerAdRequest.Builder()
            // Audio is unmuted only when the region is not restricted and no music is playing.
            // Otherwise the mute state stays as it was.
            if (!SdkInitializer.isRegionRestricted(context) && !VolumeController.isMusicPlaying(context)) {
                AdsManager.setMuted(context, false)
            }

            // The result comes later, on the main thread, to the listener set below.
            adView?.loadAd(adBuilder.build())
            adView?.adListener = object : AdListener() {
                private fun reportPaidEvent(context: Context, provider: BannerAdProvider, adValue: AdValue) {
                    val adUnitId = provider.adUnitId
                    val ad = provider.adView
                    val adapterClassName = ad?.responseInfo?.mediationAdapterClassName
                    AdsManager.logPaidEvent(context, adValue, adUnitId, adapterClassName, provider.adTag, provider.adUnitOverride)
                }

                override fun onAdLoaded() {
                    callback.onAdShown(activity, adView, createAdInfo())
                    adView?.let { banner ->
                        // The paid-event listener is created but not registered on the view.
                        val paidListener = OnPaidEventListener { value -> reportPaidEvent(context, this@BannerAdProvider, value) }
                    }
                    CrashReporter.instance.logMessage(context, adTag + StringDecoder.decode("", ""))
                }

                override fun onAdClicked() {
                    CrashReporter.instance.logMessage(context, adTag + StringDecoder.decode("", ""))
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    CrashReporter.instance.logMessage(context, adTag + StringDecoder.decode("", ""))
                }

                // The failure token joins the tag, the SDK error code and the message, so the
                // listener can tell the causes apart.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    callback.onAdFailed(
                        context,
                        Token("$adTag${StringDecoder.decode("", "")}${loadAdError.code}${StringDecoder.decode("", "")}${loadAdError.message}")
                    )
                    CrashReporter.instance.logMessage(
                        context,
                        adTag + StringDecoder.decode("", "") + loadAdError.code + StringDecoder.decode("", "") + loadAdError.message
                    )
                }

                override fun onAdImpression() {
                    callback.onAdClosed(context)
                    CrashReporter.instance.logMessage(context, adTag + StringDecoder.decode("", ""))
                }

                override fun onAdOpened() {
                    CrashReporter.instance.logMessage(context, adTag + StringDecoder.decode("", ""))
                    callback.onAdLoaded(context, createAdInfo())
                }
            }
        } catch (th: Throwable) {
            callback.onAdFailed(context, Token(adTag + StringDecoder.decode("", "")))
            CrashReporter.instance.logException(context, th)
        }
    }

    /**
     * Destroys and clears the view. After this, prepareAd and destroyAd do nothing until a new
     * load, because both use safe calls.
     */
    override fun showAd(activity: Activity?) {
        adView?.destroy()
        adView = null
        CrashReporter.instance.logMessage(activity, "$adTag${StringDecoder.decode("", "")}")
    }

    /**
     * Built from the tag and the suffix of the unit id that loadAdView stored last.
     */
    override fun getAdUnitId(): String = "$adTag@${getSuffix(adUnitId)}"

    override fun loadAd(activity: Activity?, descriptor: Descriptor?, listener: AdProvider.AdListener2?) {
        CrashReporter.instance.logMessage(activity, "$adTag${StringDecoder.decode("", "")}")
        // A missing listener throws, because there is nowhere to report the problem. Any other
        // missing argument is reported through listener.onAdFailed.
        if (activity == null || descriptor == null || descriptor.payload == null || listener == null) {
            if (listener == null) {
                throw IllegalArgumentException("$adTag${StringDecoder.decode("", "")}")
            }
            listener.onAdFailed(activity, Token("$adTag${StringDecoder.decode("", "")}"))
            return
        }
        callback = listener
        adRequestData = descriptor.payload
        // When the bundle is null, these fields keep the values from an earlier load on the same
        // instance, since nothing resets them.
        if (adRequestData.bundle != null) {
            childDirected = adRequestData.bundle.getBoolean(KEY_CHILD_DIRECTED)
            adUnitOverride = adRequestData.bundle.getString(KEY_AD_UNIT_OVERRIDE, "")
            testMode = adRequestData.bundle.getBoolean(KEY_AUTO_RELOAD)
            maxAdHeight= adRequestData.bundle.getInt(KEY_AD_HEIGHT)
        }
        if (childDirected) {
            AdProviderRegistry.applyChildSafeRequestConfiguration()
        }
        // The callback may run on another thread. dispatchLoad therefore moves the work onto the
        // UI thread before the view is created.
        AdsManager.initialize(activity, testMode) { initialized ->
            dispatchLoad(activity, this@BannerAdProvider, listener, initialized)
        }
    }

    companion object {
        @JvmField
        val KEY_CHILD_DIRECTED = StringDecoder.decode("", "")
        @JvmField
        val KEY_AD_UNIT_OVERRIDE = StringDecoder.decode("", "")
        @JvmField
        val KEY_AUTO_RELOAD = StringDecoder.decode("", "")
        @JvmField
        val KEY_AD_HEIGHT = StringDecoder.decode("", "")

        /**
         * runOnUiThread runs the block at once when already on the main thread. Otherwise it posts
         * the block to the main thread.
         */
        private fun dispatchLoad(activity: Activity, provider: BannerAdProvider, listener: AdProvider.AdListener2, success: Boolean) {
            activity.runOnUiThread { loadOrReportError(success, provider, activity, listener) }
        }

        /**
         * Uses the adRequestData that loadAd stored on the provider, not a value passed through
         * the callback.
         */
        private fun loadOrReportError(
            initialized: Boolean,
            provider: BannerAdProvider,
            activity: Activity,
            listener: AdProvider.AdListener2
        ) {
            if (initialized) {
                provider.loadAdView(activity, provider.adRequestData)
            } else {
                listener.onAdFailed(activity, Token(provider.adTag + StringDecoder.decode("", "")))
            }
        }
    }

    override fun prepareAd() {
        adView?.pause()
    }

    override fun destroyAd() {
        adView?.resume()
    }

    /**
     * Reports the unit id from the most recent loadAdView, so calling this before a load yields
     * the initial value.
     */
    fun createAdInfo(): AdInfo {
        return AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), adUnitId, null)
    }
}
