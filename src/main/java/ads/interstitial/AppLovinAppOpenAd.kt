/*
 * Loads and shows an AppLovin MAX app open ad through the AdLoader2 contract. The overriding
 * loadAd checks its arguments, reads two saved ids from the descriptor's bundle, and initializes
 * the SDK through AppLovinTracker with the saved unit id. Only when that succeeds does the private
 * loadAd create and load a MaxAppOpenAd, forwarding its SDK events to the stored AdListener2 and
 * logging them with CrashReporter. The public loadAd sets listener, adConfig, adUnitId and
 * savedAdId, which the SDK callbacks read later, so it must run first. loadWithCallback displays a
 * ready ad, and showAd detaches and destroys it.
 */
package ads.interstitial

import ads.base.AdLoader2
import ads.base.AdProvider
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.tracking.CrashReporter
import app.base.StringDecoder
import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd

/**
 * A class that extends AdLoader2 and handles loading and releasing AppLovin App Open Ads.
 */
class AppLovinAppOpenAd : AdLoader2() {
    /**
     * Assigned from adConfig.name once the saved unit id is non-empty; until then getAdUnitId and
     * createAdInfo see the empty initial value.
     */
    private var adUnitId = ""
    private val logTag = StringDecoder.decode("", "")
    /**
     * Stays null until the private loadAd runs and is reset to null by showAd; isReady reports
     * false while it is null.
     */
    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * Set by the public loadAd; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adConfig: NamedBundle
    /**
     * Passed to the revenue tracker on each paid event; savedUnitId below is what the SDK is
     * initialized with.
     */
    private var savedAdId: String? = null
    private var savedUnitId: String? = null
    /**
     * Set by the public loadAd; every SDK callback in the private loadAd reads it, so those
     * callbacks depend on that method having run.
     */
    private lateinit var listener: AdProvider.AdListener2

    /**
     * Creates the App Open Ad, attaches its listener and loads it.
     *
     * @param activity The activity from which the ad is loaded.
     * @param bundle The bundle containing ad unit information.
     */
    private fun loadAd(activity: Activity, bundle: NamedBundle) {
        // The application context, not the activity, is handed to the ad, the listener and every
        // log call.
        val context = activity.applicationContext
        try {
            appOpenAd = MaxAppOpenAd(adUnitId, context)
            appOpenAd?.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    listener.onAdShown(context, null, createAdInfo())
                    // The revenue listener is attached only after a successful load, and each
                    // later load attaches it again.
                    appOpenAd?.setRevenueListener { ad -> AppLovinTracker.trackAdRevenue(context, ad, adUnitId, logTag, savedAdId) }
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", ""))
                }

                // This parameter shadows the adUnitId field inside the callback.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    // The failure token carries the SDK error code and message, so the caller can
                    // tell failures apart.
                    listener.onAdFailed(context, Token(logTag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message))
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message)
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    listener.onAdClosed(context)
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", ""))
                }

                override fun onAdHidden(ad: MaxAd) {
                    listener.onAdClicked(context)
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", ""))
                }

                override fun onAdClicked(ad: MaxAd) {
                    listener.onAdLoaded(context, createAdInfo())
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", ""))
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    listener.onAdClicked(context)
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message)
                }
            })
            // Loading is asynchronous; the outcome arrives only through the listener above.
            appOpenAd?.loadAd()

        }
        catch (e: Throwable) {
            // Any Throwable from creating or loading the ad is turned into a failure report and a
            // logged exception instead of propagating.
            listener.onAdFailed(context,Token( logTag + StringDecoder.decode("", "")));
            CrashReporter.getInstance().logException(context, e);
        }
    }

    companion object {
        @JvmField
        val prefAdIdKey = StringDecoder.decode("", "")
        @JvmField
        val prefUnitIdKey = StringDecoder.decode("", "")
    }

    /**
     * Initializes the AppLovin SDK and loads the App Open Ad.
     *
     * @param activity The activity from which the ad is loaded.
     * @param adData The ad data containing information about the ad.
     * @param interstitialCallback The callback for handling ad events.
     */
    override fun loadAd(activity: Activity?, adData: Descriptor?, interstitialCallback: AdProvider.AdListener2?) {
        CrashReporter.getInstance().logMessage(activity, logTag + StringDecoder.decode("", ""))
        // All four values must be present; otherwise a failure goes to the callback if one exists,
        // else an exception is thrown.
        if (activity != null && adData != null && adData.payload != null && interstitialCallback != null) {
            listener = interstitialCallback
            adConfig = adData.payload!!
            // When the bundle is null, savedAdId and savedUnitId keep whatever an earlier call
            // stored.
            adConfig.bundle?.let {
                savedAdId = adConfig.bundle.getString(prefAdIdKey,"")
                savedUnitId = adConfig.bundle.getString(prefUnitIdKey,"")
            }

            // A missing or empty unit id ends the call before SDK initialization.
            if(savedUnitId.isNullOrEmpty()){
                interstitialCallback.onAdFailed(activity,Token(logTag+StringDecoder.decode("", "")))
            }
            else{
                // Set before initialization so the ad, its callbacks and revenue tracking all see
                // this name.
                adUnitId = adConfig.name
                val context = activity.applicationContext
                AppLovinTracker.initialize(context, savedUnitId!!, object : ResultCallback {
                    override fun onComplete(isSdkInitialized: Boolean) {
                        if (isSdkInitialized) {
                            // Runs only after the SDK reports successful initialization.
                            loadAd(activity, adConfig)
                        } else {
                            interstitialCallback.onAdFailed(activity, Token(logTag + StringDecoder.decode("", "")))
                        }
                    }
                })
            }


        } else if (interstitialCallback != null) {
            interstitialCallback.onAdFailed(activity, Token(logTag + StringDecoder.decode("", "")));
        } else {
            // Reached only when there is no callback to report the failure to.
            throw IllegalArgumentException(logTag + StringDecoder.decode("", ""))
        }
    }

    override fun getAdUnitId(): String {
        return logTag + "@" + getSuffix(adUnitId)
    }

    /**
     * Detaches the listener from the App Open Ad and destroys it.
     *
     * @param activity The activity used for logging.
     */
    override fun showAd(activity: Activity?) {
        try {
            // The listener is cleared before destroy so that no further events reach the stored
            // listener, and nulling the field makes isReady return false until the next load.
            appOpenAd?.setListener(null)
            appOpenAd?.destroy()
            appOpenAd = null
            CrashReporter.getInstance().logMessage(activity?.applicationContext, logTag + StringDecoder.decode("", ""))
        }
        catch (e: Throwable){
            CrashReporter.getInstance().logException(activity?.applicationContext, e);
        }
    }

    override fun isReady(): Boolean {
        appOpenAd?.let {
            // Defers to the SDK's own readiness flag.
            return appOpenAd!!.isReady
        }?: return false
    }

    override fun loadWithCallback(activity: Activity?, loadInterstitialCallback: AdLoader2.LoadCallback?) {
        try {
            if (isReady()) {
                // Reports true right after asking the SDK to show, without waiting for display
                // events.
                appOpenAd?.showAd()
                loadInterstitialCallback?.onResult(true);
                return
            }
        }
        catch (e: Throwable){
            CrashReporter.getInstance().logException(activity?.applicationContext, e)
        }
        // Reached when no ready ad exists or when showing threw.
        loadInterstitialCallback?.onResult(false);
    }

    /**
     * Creates an AdInfo object for tracking purposes.
     *
     * @return The AdInfo object.
     */
    fun createAdInfo(): AdInfo {
        // The third field is adUnitId, which is empty if the descriptor's name has not been read
        // yet.
        return AdInfo(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            adUnitId,
            null
        );
    }
}
