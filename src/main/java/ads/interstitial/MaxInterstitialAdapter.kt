/*
 * Loads an AppLovin MAX interstitial ad and relays its SDK events to an ad listener and the crash
 * reporter. loadAd must run first: it stores the listener and config, reads a saved unit id and a
 * token from the config extras, then initializes AppLovinTracker with the token as SDK key. Only a
 * successful initialization calls createAndLoad, which builds the MaxInterstitialAd, attaches the
 * event listener and starts loading. Once the ad has loaded, a revenue listener forwards each paid
 * event to AppLovinTracker. isReady and loadWithCallback read the shared interstitialAd field, and
 * showAd destroys the ad and clears that field.
 */
package ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import ads.base.AdLoader2
import ads.base.AdLoader2.LoadCallback
import ads.base.AdProvider.AdListener2
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.tracking.CrashReporter
import app.base.StringDecoder

/**
 * MaxInterstitialAdapter — AppLovin MAX interstitial ad loader.
 *
 * Forwards ad revenue to AppLovinTracker.trackAdRevenue().
 */
internal class MaxInterstitialAdapter : AdLoader2() {

    companion object {
        @JvmField
        val KEY_SAVED_AD_UNIT_ID: String = StringDecoder.decode("", "")
        @JvmField
        val KEY_BID_TOKEN: String = StringDecoder.decode("", "")
    }

    /**
     * Read from the config extras and passed to the tracker as remoteKey; it keeps its earlier
     * value when a later config has no extras.
     */
    private var savedAdUnitId: String? = null
    /**
     * Used as the SDK key for AppLovinTracker.initialize; a null or empty value makes loadAd
     * report failure.
     */
    private var bidToken: String? = null
    /**
     * Null until createAndLoad succeeds in constructing the ad, and set back to null by showAd.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    private val networkName: String = StringDecoder.decode("", "")

    /**
     * Both lateinit fields are assigned in loadAd, so reaching createAndLoad or any SDK callback
     * before loadAd would throw UninitializedPropertyAccessException.
     */
    private lateinit var adConfig: NamedBundle
    private lateinit var listener: AdListener2
    /**
     * Stays empty until loadAd passes the token check, so getAdUnitId and createAdInfo see an
     * empty id before then.
     */
    private var adUnitId: String = ""

    /**
     * Creates the MaxInterstitialAd, attaches the listener that forwards
     * its events to the ad listener and the crash reporter, and loads it.
     */
    private fun createAndLoad(activity: Activity, bundle: NamedBundle) {
        // Captured once so the SDK callbacks below report with the application context rather than
        // the activity.
        val contextApp = activity.applicationContext
        try {
            interstitialAd = MaxInterstitialAd(adUnitId, activity).apply {

                setListener(object : MaxAdListener {

                    // Invoked when the interstitial ad fails to load
                    override fun onAdLoadFailed(adUnitId: String, errorCode: MaxError) {
                        listener.onAdFailed(
                            contextApp,
                            Token("$networkName${StringDecoder.decode("", "")}${errorCode.code}${StringDecoder.decode("", "")}${errorCode.message}"),
                        )
                        CrashReporter.instance.logMessage(
                            contextApp,
                            "$networkName${StringDecoder.decode("", "")}${errorCode.code}${StringDecoder.decode("", "")}${errorCode.message}",
                        )
                    }

                    // Invoked when the Interstitial Ad is loaded
                    override fun onAdLoaded(ad: MaxAd) {
                        listener.onAdShown(contextApp, null, createAdInfo())
                        // The revenue listener is attached only after a load succeeds, so no
                        // revenue is tracked for an ad that never loaded.
                        interstitialAd?.setRevenueListener { revenueAd ->
                            trackRevenue(contextApp, this@MaxInterstitialAdapter, revenueAd)
                        }
                        CrashReporter.instance.logMessage(
                            contextApp,
                            "$networkName${StringDecoder.decode("", "")}",
                        )
                    }

                    // Invoked when the Interstitial Ad is hidden from view
                    override fun onAdHidden(ad: MaxAd) {
                        listener.onAdClicked(contextApp)
                        CrashReporter.instance.logMessage(
                            contextApp,
                            "$networkName${StringDecoder.decode("", "")}",
                        )
                    }

                    // Invoked when the Interstitial Ad failed to be shown
                    override fun onAdDisplayFailed(ad: MaxAd, errorCode: MaxError) {
                        listener.onAdClicked(contextApp)
                        CrashReporter.instance.logMessage(
                            contextApp,
                            "$networkName${StringDecoder.decode("", "")}${errorCode.code}${StringDecoder.decode("", "")}${errorCode.message}",
                        )
                    }

                    // Invoked when the Interstitial Ad is displayed
                    override fun onAdDisplayed(ad: MaxAd) {
                        listener.onAdClosed(contextApp)
                        CrashReporter.instance.logMessage(
                            contextApp,
                            "$networkName${StringDecoder.decode("", "")}",
                        )
                    }

                    // Invoked when the interstitial ad is clicked
                    override fun onAdClicked(ad: MaxAd) {
                        listener.onAdLoaded(contextApp, createAdInfo())
                        CrashReporter.instance.logMessage(
                            contextApp,
                            "$networkName${StringDecoder.decode("", "")}",
                        )
                    }
                })
            }
            // Loading starts only after the listener is attached, so no load result can arrive
            // without a listener to receive it.
            interstitialAd?.loadAd()
        } catch (ex: Throwable) {
            listener.onAdFailed(contextApp, Token("$networkName${StringDecoder.decode("", "")}"))
            CrashReporter.instance.logException(contextApp, ex)
        }
    }

    // Forwards the revenue of a MAX ad to the tracker
    private fun trackRevenue(context: Context, adapter: MaxInterstitialAdapter, ad: MaxAd) {
        AppLovinTracker.trackAdRevenue(
            context = context,
            ad = ad,
            unitId = adapter.adUnitId,
            adType = adapter.networkName,
            remoteKey = adapter.savedAdUnitId,
        )
    }

    override fun getAdUnitId(): String = "$networkName@${getSuffix(adUnitId)}"

    override fun loadAd(activity: Activity, config: Descriptor?, listener: AdListener2?) {
        CrashReporter.instance.logMessage(activity, "$networkName${StringDecoder.decode("", "")}")

        // With a listener, the missing config or payload is reported as a failure. With a null
        // listener the safe call yields null, so the elvis throws IllegalArgumentException.
        if (config == null || config.payload == null || listener == null) {
            listener?.onAdFailed(activity, Token("$networkName${StringDecoder.decode("", "")}"))
                ?: throw IllegalArgumentException("$networkName${StringDecoder.decode("", "")}")
            return
        }

        val listenerRef = listener
        val bundle = config.payload!!

        this.listener = listenerRef
        this.adConfig = bundle

        // Without extras, savedAdUnitId and bidToken are not reset, so values from an earlier
        // loadAd call on this instance carry over.
        if (bundle.bundle != null) {
            val extras: Bundle = bundle.bundle
            savedAdUnitId = extras.getString(KEY_SAVED_AD_UNIT_ID, "")
            bidToken = extras.getString(KEY_BID_TOKEN, "")
        }

        // Returning here leaves adUnitId unchanged and skips SDK initialization entirely.
        if (bidToken.isNullOrEmpty()) {
            listenerRef.onAdFailed(activity, Token("$networkName${StringDecoder.decode("", "")}"))
            return
        }

        this.adUnitId = bundle.name

        val contextApp = activity.applicationContext
        // Initialization reports back asynchronously. The callback keeps the activity until it
        // runs and then loads using the adConfig stored above.
        AppLovinTracker.initialize(
            context = contextApp,
            sdkKey = bidToken!!,
            listener = object : ResultCallback {
                override fun onComplete(success: Boolean) {
                    if (success) {
                        createAndLoad(activity, adConfig)
                    } else {
                        listenerRef.onAdFailed(activity, Token("$networkName${StringDecoder.decode("", "")}"))
                    }
                }
            },
        )
    }

    /**
     * False both before any ad has been created and after showAd has released it.
     */
    override fun isReady(): Boolean = interstitialAd?.isReady ?: false

    /**
     * The ad is presented only if it is ready. The callback gets false when it is not ready or
     * when showing throws, and the throwable is logged.
     */
    override fun loadWithCallback(activity: Activity?, callback: LoadCallback?) {
        try {
            if (isReady()) {
                interstitialAd?.showAd(activity)
                callback?.onResult(true)
            } else {
                callback?.onResult(false)
            }
        } catch (ex: Throwable) {
            callback?.onResult(false)
            CrashReporter.instance.logException(activity, ex)
        }
    }

    /**
     * The listener is detached before destroy so the released ad has no listener left to call.
     * Clearing the field then makes isReady return false.
     */
    override fun showAd(activity: Activity?) {
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
        CrashReporter.instance.logMessage(activity?.applicationContext, "$networkName${StringDecoder.decode("", "")}")
    }

    /**
     * Builds the AdInfo for this ad unit.
     */
    fun createAdInfo(): AdInfo {
        // Built from the current adUnitId, so it reflects the bundle name stored by the most
        // recent loadAd that passed the token check.
        return AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), adUnitId, null)
    }
}
