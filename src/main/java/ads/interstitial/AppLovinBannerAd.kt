/*
 * Wraps an AppLovin MAX adaptive banner in the FullScreenAdProvider contract. loadAd checks its
 * arguments, reads the ad unit, auto-refresh flag and custom data from the descriptor's bundle,
 * then starts AppLovinTracker initialization. createAdView runs only if that initialization
 * succeeds, so the view is built after an asynchronous step. createAdView sizes a MaxAdView to the
 * adaptive banner height and starts its load. SDK callbacks are passed to the stored
 * AdProvider.AdListener2 and logged through CrashReporter, and revenue goes to AppLovinTracker
 * once an ad has loaded. loadAd must set listener and config before createAdView or any SDK
 * callback reads them.
 */
package ads.interstitial

import ads.base.AdProvider
import ads.base.FullScreenAdProvider
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.tracking.CrashReporter
import app.base.StringDecoder
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

class AppLovinBannerAd : FullScreenAdProvider() {
    /**
     * Prefix on every CrashReporter message and failure Token this class produces.
     */
    private val tag: String = StringDecoder.decode("", "")

    /**
     * Set only by loadAd; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var config: NamedBundle
    private var adUnitId: String? = null
    /**
     * Passed as the default to getBoolean, so a bundle without the key keeps the current value.
     */
    private var autoRefreshEnabled = true
    /**
     * Empty until loadAd copies config.name into it; used as the MaxAdView unit id and in
     * getAdUnitId and createAdInfo.
     */
    private var adId = ""
    private var customData: String? = null

    /**
     * Null before createAdView runs and after showAd releases it.
     */
    private var adView: MaxAdView? = null
    private lateinit var listener: AdProvider.AdListener2

    companion object {
        @JvmField
        val KEY_AD_UNIT_PREF = StringDecoder.decode("", "")
        @JvmField
        val KEY_AUTO_REFRESH_PREF = StringDecoder.decode("", "")
        @JvmField
        val KEY_CUSTOM_DATA_PREF = StringDecoder.decode("", "")
    }

    override fun showAd(activity: Activity?) {
        // The listener is detached before destroy so the released view delivers no more callbacks
        // to this object.
        adView?.setListener(null)
        adView?.destroy()
        adView = null
        CrashReporter.getInstance().logMessage(
            activity?.applicationContext,
            tag + StringDecoder.decode("", "")
        )
    }

    override fun getAdUnitId(): String {
        return tag + "@" + getSuffix(adId)
    }

    override fun loadAd(activity: Activity?, descriptor: Descriptor?, listener: AdProvider.AdListener2?) {
        CrashReporter.getInstance().logMessage(activity, tag + StringDecoder.decode("", ""))

        // With no listener to report to, a bad argument can only surface as an exception.
        if (activity == null || descriptor == null || descriptor.payload == null || listener == null) {
            if (listener != null) {
                listener.onAdFailed(activity, Token(tag + StringDecoder.decode("", "")))
            } else {
                throw IllegalArgumentException(tag + StringDecoder.decode("", ""))
            }
            return
        }

        this.listener = listener
        config = descriptor.payload

        // If the bundle is null, the fields keep their earlier values; on a first load customData
        // is still null, so the check below fails the load.
        config.bundle?.let { it ->
            adUnitId = it.getString(KEY_AD_UNIT_PREF, "")
            autoRefreshEnabled = it.getBoolean(KEY_AUTO_REFRESH_PREF, autoRefreshEnabled)
            // A bundle without this key yields "" here, which the next check treats as a failure.
            customData = it.getString(KEY_CUSTOM_DATA_PREF, "")
        }

        if (customData.isNullOrEmpty()) {
            listener.onAdFailed(activity, Token(tag + StringDecoder.decode("", "")))
            return
        }

        adId = config.name

        // Initialization completes asynchronously, and the callback captures activity and listener
        // for the later view creation.
        AppLovinTracker.initialize(
            activity.applicationContext,
            customData!!,
            object : ResultCallback {
                override fun onComplete(success: Boolean) {
                    if (success) {
                        createAdView(activity, config)
                    } else {
                        listener.onAdFailed(activity, Token(tag + StringDecoder.decode("", "")))
                    }
                }
            }
        )
    }

    /**
     * Applies the same parameter and stopAutoRefresh that createAdView uses when auto-refresh is
     * off; nothing happens before a view exists.
     */
    override fun prepareAd() {
        adView?.let { view ->
            view.setExtraParameter(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            view.stopAutoRefresh()
        }
    }

    override fun destroyAd() {
        adView?.startAutoRefresh()
    }

    private fun createAdView(activity: Activity, namedBundle: NamedBundle) {
        val context = activity.applicationContext

        try {
            // The adaptive height is in dp and is converted to pixels for the layout; for example,
            // 50 dp on a density-2.0 screen gives 100 px.
            val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(context).height
            val heightPx = AppLovinSdkUtils.dpToPx(context, heightDp)

            // The ad unit id comes from the descriptor name, not from the adUnitId read out of the
            // bundle.
            val adView = MaxAdView(adId, activity)
            adView.setExtraParameter("adaptive_banner", "true")
            adView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightPx
            )

            this.adView = adView
            adView.setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    listener.onAdShown(activity, this@AppLovinBannerAd.adView, createAdInfo())

                    // Registered on each load, so a later load replaces the earlier revenue
                    // listener; the safe call skips this if showAd has already cleared the view.
                    this@AppLovinBannerAd.adView?.setRevenueListener { maxAd ->
                        AppLovinTracker.trackAdRevenue(context, maxAd, adId, tag, adUnitId)
                    }

                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                }

                override fun onAdClicked(ad: MaxAd) {
                    listener.onAdLoaded(context, createAdInfo())
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                }

                override fun onAdCollapsed(ad: MaxAd) {
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message
                    )
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                    listener.onAdClosed(context)
                }

                override fun onAdExpanded(ad: MaxAd) {
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                }

                override fun onAdHidden(ad: MaxAd) {
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                }

                // This adUnitId parameter shadows the field of the same name inside this method.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    listener.onAdFailed(
                        context,
                        Token(tag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message)
                    )
                    CrashReporter.getInstance().logMessage(
                        context,
                        tag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message
                    )
                }
            })

            if (!autoRefreshEnabled) {
                adView.setExtraParameter(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                adView.stopAutoRefresh()
            }
            // The load starts only after the listener and refresh settings are in place, so no
            // early callback is missed.
            adView.loadAd()
        } catch (throwable: Throwable) {
            listener.onAdFailed(context, Token(tag + StringDecoder.decode("", "")))
            CrashReporter.getInstance().logException(context, throwable)
        }
    }

    /**
     * adId is the third AdInfo argument and the fourth is always null.
     */
    fun createAdInfo(): AdInfo =
        AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), adId, null)
}
