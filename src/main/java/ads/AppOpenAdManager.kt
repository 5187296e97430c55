/*
 * Loads and shows one Google Mobile Ads app-open ad at a time, reporting load and display events
 * to an AdListener2 and logging each step to CrashReporter. The public loadAd checks its inputs,
 * reads flags from the descriptor's bundle and waits for AdsManager.initialize; it then hands off
 * on the UI thread to the private loadAd, which issues AppOpenAd.load and stores the result with
 * its load time. loadWithCallback later checks isReady, attaches a FullScreenContentCallback,
 * lowers the volume unless networkReady is set and shows the ad. showAd drops the held ad and both
 * stored callbacks. The SDK callbacks that change shared state do so under the inherited lock.
 */
package ads

import android.app.Activity
import android.os.Build
import android.util.Log
import app.base.StringDecoder.decode
import ads.base.AdLoader2
import ads.base.AdProvider.AdListener2
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.policy.VolumeController
import ads.tracking.CrashReporter
import ads.util.SdkInitializer
import ads2.AdsManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback

class AppOpenAdManager : AdLoader2() {
    /**
     * The result joins logTag, "@" and getSuffix(adId); adId stays empty until the private loadAd
     * runs, so before any load the suffix is taken from "".
     */
    override fun getAdUnitId(): String = logTag + "@" + getSuffix(adId)
    /**
     * A stale ad is cleared here as a side effect, so later calls see null. Example: an ad loaded
     * at time T still counts at T+14,400,000 and is dropped at T+14,400,001. With loadTimeMillis
     * still -1 the difference is always above the limit, so the result is false.
     */
    override fun isReady(): Boolean {
            // Loaded ads expire after four hours.
            if (System.currentTimeMillis() - this.loadTimeMillis > 14400000) {
                this.appOpenAd = null
                return false
            }
            return appOpenAd != null
        }

    private lateinit var adConfig: NamedBundle
    var appOpenAd: AppOpenAd? = null
    private lateinit var callback: AdListener2
    var loadTimeMillis = -1L
    /**
     * Used as the prefix of log messages, of the failure Tokens and of getAdUnitId.
     */
    private val logTag = decode("", "")
    var adId = ""
        private set
    /**
     * Read from the bundle with "" as the default when the key is absent, and passed on to
     * AdsManager.logPaidEvent. Like the two flags below, it is only reassigned when the bundle is
     * non-null, so otherwise it keeps the value from an earlier load.
     */
    var cachedKey: String? = null
        private set
    private var preloadEnabled = false
    private var requestConsent = false
    /**
     * Detaches the full-screen callback and clears appOpenAd, loadCallback and fullScreenCallback,
     * so isReady returns false afterwards. Any Throwable is logged rather than rethrown.
     */
    override fun showAd(activity: Activity?) {
        try {
            if (this.appOpenAd != null) {
                this.appOpenAd!!.setFullScreenContentCallback(null)
            }
            this.appOpenAd = null
            this.loadCallback = null
            this.fullScreenCallback = null
            CrashReporter.getInstance().logMessage(
                activity?.applicationContext,
                this.logTag + decode("", "")
            )
        } catch (e: Throwable) {
            CrashReporter.getInstance().logException(
                if (activity != null) activity.applicationContext else null,
                e
            )
        }
    }

    override fun loadAd(activity: Activity?, adInfo: Descriptor?, callback: AdListener2?) {
        CrashReporter.getInstance().logMessage(activity, this.logTag + decode("", ""))
        // A missing argument is reported through onAdFailed when a listener exists. The throw
        // below is reached only when callback itself is null.
        if (activity == null || adInfo == null || adInfo.payload == null || callback == null) {
            if (callback != null) {
                callback.onAdFailed(activity, Token(this.logTag + decode("", "")))
                return
            }
            throw IllegalArgumentException(this.logTag + decode("", ""))
        }
        this.callback = callback
        this.adConfig = adInfo.payload
        val bundle = this.adConfig.bundle

        if (bundle != null) {
            this.preloadEnabled = bundle.getBoolean(KEY_SHOW_FLAG)
            this.cachedKey = bundle.getString(KEY_UNIT_ID, "")
            this.requestConsent = bundle.getBoolean(KEY_CONSENT_FLAG)
        }
        // With the flag set, the registry configuration is applied before SDK initialization, and
        // AdsManager.applyRequestConfiguration is applied again before each request in the private
        // loadAd.
        if (this.preloadEnabled) {
            AdProviderRegistry.applyChildSafeRequestConfiguration()
        }
        // The result is posted to the UI thread, so the load and the failure report both run there
        // whichever thread delivers it.
        AdsManager.initialize(
            activity,
            this.requestConsent
        ) { ready ->

            activity.runOnUiThread {
                if (ready) {
                    // Resolves to the private two-argument overload and passes adConfig, which was
                    // assigned above before initialization started.
                    this@AppOpenAdManager.loadAd(activity, adConfig)
                } else {
                    callback.onAdFailed(
                        activity,
                        Token(this@AppOpenAdManager.logTag + decode("", ""))
                    )
                }
            }
        }
    }

    private fun loadAd(
        activity: Activity,
        adInfo: NamedBundle
    ) {
        val applicationContext = activity.applicationContext
        if (this.preloadEnabled) {
            AdsManager.applyRequestConfiguration()
        }
        try {
            val unitId = adInfo.name

            if (SdkInitializer.debugEnabled) {
                Log.e(decode("", ""), this@AppOpenAdManager.logTag + decode("", "") + unitId)
            }
            // Recorded before the request, so getAdUnitId and buildAdInfo reflect this unit even
            // if the load later fails.
            this.adId = unitId
            val builder = AdRequest.Builder()

            // Kept in a field so the callback stays referenced while the load is pending; showAd
            // clears it.
            this.loadCallback = object : AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // The failure path clears any earlier ad, so a failed reload also makes
                    // isReady false.
                    synchronized(
                        this@AppOpenAdManager.lock
                    ) {
                        this@AppOpenAdManager.appOpenAd = null
                        this@AppOpenAdManager.callback.onAdFailed(
                            applicationContext,
                            Token(
                                this@AppOpenAdManager.logTag + decode(
                                    "",
                                    ""
                                ) + loadAdError.message
                            )
                        )
                        CrashReporter.getInstance().logMessage(
                            applicationContext,
                            this@AppOpenAdManager.logTag + decode(
                                "",
                                ""
                            ) + loadAdError.message
                        )
                    }
                }

                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    synchronized(
                        this@AppOpenAdManager.lock
                    ) {
                        // Immersive mode is requested only on API level 35 and above.
                        if (Build.VERSION.SDK_INT >= 35) {
                            appOpenAd.setImmersiveMode(true)
                        }
                        this@AppOpenAdManager.appOpenAd = appOpenAd
                        // Starts the expiry window that isReady checks.
                        this@AppOpenAdManager.loadTimeMillis = System.currentTimeMillis()

                        this@AppOpenAdManager.callback.onAdShown(
                            applicationContext,
                            null,
                            this@AppOpenAdManager.buildAdInfo()
                        )

                        if (this@AppOpenAdManager.appOpenAd != null) {
                            val paidEventListener =
                                OnPaidEventListener { adValue: AdValue ->
                                    val unitIdStr = this@AppOpenAdManager.adId
                                    val appOpenAd = this@AppOpenAdManager.appOpenAd
                                    val adapterName =
                                        appOpenAd?.responseInfo?.mediationAdapterClassName
                                    AdsManager.logPaidEvent(
                                        applicationContext,
                                        adValue,
                                        unitIdStr,
                                        adapterName,
                                        this@AppOpenAdManager.logTag,
                                        this@AppOpenAdManager.cachedKey
                                    )
                                }
                        }

                        CrashReporter.getInstance().logMessage(
                            applicationContext,
                            this@AppOpenAdManager.logTag + decode("", "")
                        )
                    }
                }
            }


            // networkReady becomes true when the region is restricted or music is already playing,
            // and the same value goes to AdsManager.setMuted. Example: no restriction and no music
            // gives false, so setMuted(false) is called and loadWithCallback later lowers the
            // volume around the ad.
            val isChildMode = SdkInitializer.isRegionRestricted(applicationContext)
            this.networkReady =
                isChildMode || VolumeController.isMusicPlaying(applicationContext)
            AdsManager.setMuted(applicationContext, this.networkReady)

            AppOpenAd.load(applicationContext, unitId, builder.build(), this.loadCallback!!)
        } catch (e: Throwable) {
            this.callback.onAdFailed(
                applicationContext,
                Token(this.logTag + decode("", ""))
            )
            CrashReporter.getInstance().logException(applicationContext, e)
        }
    }


    /**
     * Set only by the private loadAd. loadWithCallback and the dismiss and failure callbacks read
     * it to decide whether to change the volume.
     */
    var networkReady = false
        private set
    private var loadCallback: AppOpenAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null
    /**
     * A null activity throws. When no fresh ad is held, a non-null callback gets onResult(false)
     * and a null callback gets nothing. Calling isReady here can also discard an expired ad.
     */
    override fun loadWithCallback(activity: Activity?, callback: LoadCallback?) {
        if (activity == null) {
            throw IllegalArgumentException(decode("", ""))
        }

        if (this.isReady()) {
            this.fullScreenCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    this@AppOpenAdManager.callback.onAdLoaded(
                        activity,
                        this@AppOpenAdManager.buildAdInfo()
                    )
                    CrashReporter.getInstance().logMessage(
                        activity,
                        this@AppOpenAdManager.logTag + decode("", "")
                    )
                }

                override fun onAdDismissedFullScreenContent() {
                    // The volume is restored under the same condition that lowered it before show,
                    // so lower and restore calls stay paired.
                    if (!this@AppOpenAdManager.networkReady) {
                        VolumeController.getInstance().restoreVolume(activity)
                    }

                    CrashReporter.getInstance().logMessage(activity, decode("", ""))

                    this@AppOpenAdManager.callback.onAdClicked(activity)

                    // The ad is detached and dropped after dismissal, so each loaded ad is shown
                    // once and isReady stays false until the next load.
                    this@AppOpenAdManager.appOpenAd?.setFullScreenContentCallback(null)
                    this@AppOpenAdManager.appOpenAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    synchronized(
                        this@AppOpenAdManager.lock
                    ) {
                        if (!this@AppOpenAdManager.networkReady) {
                            VolumeController.getInstance().restoreVolume(activity)
                        }


                        CrashReporter.getInstance().logMessage(activity, decode("", "") + adError.message)
                        // The LoadCallback is answered false on a show failure and true once
                        // content appears (below); dismissal does not answer it.
                        callback?.onResult(false)
                    }
                }

                override fun onAdImpression() {
                    CrashReporter.getInstance().logMessage(
                        activity,
                        this@AppOpenAdManager.logTag + decode("", "")
                    )
                }

                override fun onAdShowedFullScreenContent() {
                    synchronized(
                        this@AppOpenAdManager.lock
                    ) {
                        CrashReporter.getInstance().logMessage(
                            activity,
                            this@AppOpenAdManager.logTag + decode("", "")
                        )
                        callback?.onResult(true)
                    }
                }
            }
            this.appOpenAd?.setFullScreenContentCallback(this.fullScreenCallback)

            // Lowered only when networkReady is false; the dismiss and show-failure callbacks
            // restore it.
            if (!(this@AppOpenAdManager.networkReady)) {
                VolumeController.getInstance().lowerVolume(activity)
            }

            // The field is read again because other callbacks can set it to null. The !! relies on
            // it not changing between this check and the call.
            if (this@AppOpenAdManager.appOpenAd != null) {
                this@AppOpenAdManager.appOpenAd!!.show(activity)
                return
            }
        } else if (callback != null) {
            callback.onResult(false)
        }
    }

    /**
     * Combines two decoded constants, the current adId and null. adId is empty when no load has
     * run.
     */
    fun buildAdInfo(): AdInfo {
        return AdInfo(decode("", ""), decode("", ""), this.adId, null)
    }

    /**
     * Bundle keys read in the public loadAd. KEY_SHOW_FLAG sets preloadEnabled, KEY_UNIT_ID sets
     * cachedKey and KEY_CONSENT_FLAG sets requestConsent, which is passed to
     * AdsManager.initialize.
     */
    companion object {
        @JvmField
        val KEY_SHOW_FLAG = decode("", "")
        @JvmField
        val KEY_UNIT_ID = decode("", "")
        @JvmField
        val KEY_CONSENT_FLAG = decode("", "")
    }
}
