/*
 * Loads and shows a Google Ad Manager interstitial ad and reports what happens to an
 * AdProvider.AdListener2. loadAd stores the listener and payload and reads its flags from the
 * payload bundle, then initializes AdsManager; the result of that step is posted to the UI thread,
 * which either requests an ad or reports a failure. requestAd decides whether the ad plays muted,
 * starts the asynchronous SDK load and keeps the loaded ad in interstitialAd. loadWithCallback may
 * show a loading dialog first; presentAd then installs full-screen callbacks, lowers the volume
 * unless muted, shows the ad and reports whether one was present. loadAd must run first, because
 * callback and config are lateinit.
 */
package ads

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import app.base.StringDecoder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import ads.base.AdLoader2
import ads.base.AdProvider
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.policy.VolumeController
import ads.tracking.CrashReporter
import ads.util.SdkInitializer.debugEnabled
import ads.util.SdkInitializer.isRegionRestricted
import ads.view.LoadingDialog
import ads2.AdsManager

/**
 * Holds at most one loaded ad at a time: a successful load replaces interstitialAd, and showAd
 * clears it.
 */
class AdManagerInterstitial : AdLoader2() {

    /**
     * Set only in onAdLoaded and cleared by showAd; isReady and presentAd both depend on whether
     * it is null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Read from the payload bundle under optionKey and passed to AdsManager.initialize.
     */
    private var autoLoad = false
    /**
     * Read under flagKey; if the bundle is null, the value from an earlier loadAd call is kept.
     */
    private var preload = false
    /**
     * Read under idKey with an empty default, and passed to createAdForKey and logPaidEvent.
     */
    private var unitId: String? = null
    /**
     * Set by loadWithCallback; dismissDialog works on it, and showAd drops it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Empty until requestAd copies the payload name into it; it is the unit id for the load, and
     * getAdUnitId and createAdInfo also read it.
     */
    private var adUnit = ""
    private var placement = ""
    /**
     * Decided once per request; presentAd and the dismiss and show-failure handlers all check it,
     * so volume is lowered and restored under the same condition.
     */
    private var muted = false
    private val tag = StringDecoder.decode("", "")
    /**
     * Reading this before loadAd has stored a listener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: AdProvider.AdListener2
    private lateinit var config: NamedBundle
    /**
     * Bundle keys that loadAd uses to read the payload options.
     */
    companion object {
        @JvmField
        val flagKey = StringDecoder.decode("", "")
        @JvmField
        val idKey = StringDecoder.decode("", "")
        @JvmField
        val optionKey = StringDecoder.decode("", "")
        @JvmField
        val valueKey = StringDecoder.decode("", "")
        /**
         * Moves the decision onto the UI thread, so requestAd or the failure report runs there
         * whatever thread invokes the initialization callback.
         */
        private fun postLoad(
            activity: Activity,
            loader: AdManagerInterstitial,
            listener: AdProvider.AdListener2,
            initialized: Boolean
        ) = activity.runOnUiThread {
            onConfigReady(initialized, loader, activity, listener)
        }
        /**
         * On success, requests an ad with the application context and the payload that loadAd
         * stored. On failure, reports a failure token to the listener.
         */
        private fun onConfigReady(
            initialized: Boolean,
            loader: AdManagerInterstitial,
            activity: Activity,
            listener: AdProvider.AdListener2
        ) {
            if (initialized) {
                loader.requestAd(activity.applicationContext, loader.config)
            } else {
                listener.onAdFailed(activity, Token(loader.tag + StringDecoder.decode("", "")))
            }
        }
        /**
         * Used as the loading dialog's dismiss action, so the ad is presented only after the
         * dialog closes.
         */
        private fun showFromCallback(loader: AdManagerInterstitial, activity: Activity, resultCallback: LoadCallback?) =
            loader.presentAd(activity, resultCallback)
    }

    /**
     * Any Throwable thrown while building or starting the request is caught below, reported to the
     * listener as a failure and logged as an exception.
     */
    private fun requestAd(context: Context, bundle: NamedBundle) {
        try {
            val name = bundle.name
            if (debugEnabled) {
                Log.e(StringDecoder.decode("", ""), tag + StringDecoder.decode("", "") + name)
            }
            // A null payload name throws here, which ends in the failure path of the catch block.
            adUnit = name!!
            val builder = AdManagerAdRequest.Builder()
            // Ads play muted when the region check or the audio check says so
            val mute = isRegionRestricted(context) || VolumeController.isMusicPlaying(context)
            // Stored as well as passed to AdsManager.setMuted, so later show callbacks read the
            // same decision that was made at request time.
            muted = mute
            AdsManager.setMuted(context, mute)
            context.applicationContext
            val request = builder.build()
            val loadCallback = object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    // Immersive mode is set only on Vanilla Ice Cream and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        interstitialAd.setImmersiveMode(true)
                    }
                    // Storing the ad here is what makes isReady return true.
                    this@AdManagerInterstitial.interstitialAd = interstitialAd
                    callback.onAdShown(context, null, createAdInfo())
                    if (this@AdManagerInterstitial.interstitialAd != null) {
                        val paidEventListener = OnPaidEventListener { value ->
                            handlePaidEvent(
                                context,
                                loader = this@AdManagerInterstitial,
                                value = value
                            )
                        }
                    }
                    CrashReporter.instance.logMessage(
                        context,
                        tag + StringDecoder.decode("", "")
                    )
                }

                // The failure token joins tag, the SDK error code and the error message, so the
                // listener can tell load errors apart.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    callback.onAdFailed(
                        context, Token(
                            tag + StringDecoder.decode(
                                "", ""
                            ) + loadAdError.code + StringDecoder.decode(
                                "",
                                ""
                            ) + loadAdError.message
                        )
                    )
                    CrashReporter.instance.logMessage(
                        context,
                        tag + StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }

                // The mediation adapter class name is sent only when both the ad and its response
                // info exist; otherwise null is sent.
                private fun handlePaidEvent(
                    context: Context,
                    loader: AdManagerInterstitial,
                    value: AdValue
                ) {
                    val unit = loader.adUnit
                    val ad = loader.interstitialAd
                    val responseInfo = ad?.responseInfo
                    val mediationAdapterClassName: String? = if (ad != null && responseInfo != null) {
                        responseInfo.mediationAdapterClassName
                    } else {
                        null
                    }
                    AdsManager.logPaidEvent(
                        context,
                        value,
                        unit,
                        mediationAdapterClassName,
                        loader.tag,
                        loader.unitId
                    )
                }
            }
            // The load is asynchronous; requestAd returns at once, and the outcome arrives through
            // loadCallback.
            AdManagerInterstitialAd.load(context.applicationContext, adUnit, request, loadCallback)
        } catch (e: Throwable) {
            this.callback.onAdFailed(context, Token(this.tag + StringDecoder.decode("", "")))
            CrashReporter.instance.logException(context, e)
        }
    }

    /**
     * Returns nothing itself; resultCallback gets true only when an ad was present and no
     * exception was thrown, and false otherwise.
     */
    private fun presentAd(activity: Activity, resultCallback: LoadCallback?) {
        val shown = try {
            // The callbacks are installed before show, so events from this showing reach them;
            // with no ad loaded, the whole step is skipped.
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    callback.onAdClosed(activity)
                    CrashReporter.instance.logMessage(
                        activity,
                        tag + StringDecoder.decode("", "")
                    )
                    dismissDialog()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    if (!isMuted()) {
                        VolumeController.instance.restoreVolume(activity)
                    }
                    callback.onAdClicked(activity)
                    CrashReporter.instance.logMessage(
                        activity,
                        tag + StringDecoder.decode("", "") + adError
                    )
                    dismissDialog()
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    if (!isMuted()) {
                        VolumeController.instance.restoreVolume(activity)
                    }
                    callback.onAdClicked(activity)
                    CrashReporter.instance.logMessage(
                        activity,
                        tag + StringDecoder.decode("", "")
                    )
                    dismissDialog()
                }

                override fun onAdClicked() {
                    callback.onAdLoaded(activity, createAdInfo())
                    CrashReporter.instance.logMessage(
                        activity,
                        tag + StringDecoder.decode("", "")
                    )
                }

                override fun onAdImpression() {
                    CrashReporter.instance.logMessage(
                        activity,
                        tag + StringDecoder.decode("", "")
                    )
                }
            })
            // Volume is lowered only for an unmuted, existing ad; the dismiss and show-failure
            // handlers restore it under the same !isMuted check.
            if (!muted && interstitialAd != null) {
                VolumeController.instance.lowerVolume(activity)
            }
            interstitialAd?.show(activity)
            interstitialAd != null
        } catch (e: Exception) {
            e.printStackTrace()
            dismissDialog()
            false
        }
        resultCallback?.onResult(shown)
    }

    /**
     * Does nothing when there is no dialog or it is not showing; exceptions from dismiss are
     * printed and not rethrown.
     */
    private fun dismissDialog() {
        try {
            val dialog = loadingDialog
            if (dialog != null) {
                if (dialog.isShowing()) {
                    loadingDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the full-screen callback before dropping the ad, then drops the dialog. It shares
     * the instance lock with isReady, so isReady sees the ad either before or after this reset,
     * never part way through.
     */
    @Synchronized
    override fun showAd(activity: Activity?) {
        try {
            interstitialAd?.fullScreenContentCallback = null
            interstitialAd = null
            loadingDialog = null
            CrashReporter.instance.logMessage(activity, tag + StringDecoder.decode("", ""))
        } catch (e: Throwable) {
            CrashReporter.instance.logException(activity, e)
        }
    }

    override fun getAdUnitId(): String {
        // The tag followed by "@" and getSuffix applied to adUnit.
        return tag + "@" + getSuffix(adUnit)
    }

    /**
     * Needs activity, descriptor, payload and listener all non-null. A null listener throws
     * IllegalArgumentException, since there is nothing to report to; any other missing input is
     * reported to the listener as a failure.
     */
    override fun loadAd(
        activity: Activity?, descriptor: Descriptor?,
        listener: AdProvider.AdListener2?
    ) {
        CrashReporter.instance.logMessage(activity, tag + StringDecoder.decode("", ""))
        if (activity != null && descriptor != null && descriptor.payload != null && listener != null) {
            callback = listener
            config = descriptor.payload
            // Options are overwritten only when the bundle exists; otherwise the values from
            // earlier calls stay in effect.
            if (config.bundle != null) {
                preload = config.bundle.getBoolean(flagKey)
                unitId = config.bundle.getString(idKey, "")
                placement = config.bundle.getString(
                    valueKey,
                    ""
                )
                autoLoad = config.bundle.getBoolean(optionKey)
            }
            if (preload) {
                // Applied before initialization, so the configuration is in place before any
                // request is built.
                AdProviderRegistry.applyChildSafeRequestConfiguration()
            }
            // The initialization result goes through postLoad, which decides between requesting
            // and failing.
            AdsManager.initialize(activity, autoLoad) { initialized -> postLoad(activity, this, listener, initialized) }
        } else {
            if (listener == null) {
                throw IllegalArgumentException(tag + StringDecoder.decode("", ""))
            }
            listener.onAdFailed(activity, Token(tag + StringDecoder.decode("", "")))
        }
    }

    /**
     * True from a successful load until showAd clears the ad.
     */
    @Synchronized
    override fun isReady(): Boolean {
        return interstitialAd != null
    }

    /**
     * If createAdForKey returns a dialog, presentation waits until that dialog is dismissed; if it
     * returns null, the ad is presented at once. Any Throwable closes the dialog and reports
     * false.
     */
    override fun loadWithCallback(context: Activity, resultCallback: LoadCallback?) {
        try {
            loadingDialog = createAdForKey(
                context,
                placement,
                StringDecoder.decode("", ""),
                unitId
            )
            if (loadingDialog != null) {
                loadingDialog!!.onDismiss { showFromCallback(this, context, resultCallback) }
                loadingDialog!!.show()
            } else {
                presentAd(context, resultCallback)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            dismissDialog()
            resultCallback?.onResult(false)
        }
    }

    /**
     * adUnit is empty here until requestAd has run.
     */
    fun createAdInfo(): AdInfo {
        return AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), adUnit, null)
    }

    /**
     * Reflects the mute decision of the most recent requestAd call.
     */
    fun isMuted(): Boolean {
        return muted
    }
}
