/*
 * Loads a single AppLovin MAX native ad and hands it to an AdListener2 inside an inflated
 * container view. loadAd checks the descriptor, copies its bundle settings into fields and, only
 * when a saved unit id is present, initializes AppLovinTracker, whose completion callback starts
 * loadNativeAd. loadNativeAd creates the loader and attaches a listener that forwards load,
 * failure and click events to the caller and revenue to AppLovinTracker, then starts loading into
 * the template from createAdView. showAd tears the loader and ad down again. The lateinit listener
 * and config are set only in loadAd, so loadNativeAd must not run before it.
 */
package ads.interstitial

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.base.StringDecoder
import ads.base.AdProvider
import ads.base.FullScreenAdProvider
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.tracking.CrashReporter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

class MaxNativeAdProvider : FullScreenAdProvider() {
    private var loader: MaxNativeAdLoader? = null
    /**
     * Held so that showAd can pass it to loader.destroy.
     */
    private var ad: MaxAd? = null

    private val logTag: String = StringDecoder.decode("", "")
    private var adUnitId: String = ""

    private var adLayoutId: Int = Defaults.defaultAdLayoutId
    private var containerLayoutId: Int = Defaults.defaultContainerLayoutId

    /**
     * Read from the descriptor bundle; the saved ad id goes to revenue tracking, and the saved
     * unit id gates initialization.
     */
    private var savedAdId: String? = null
    private var savedUnitId: String? = null

    /**
     * Assigned in loadAd before any loading starts; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: AdProvider.AdListener2
    private lateinit var config: NamedBundle

    companion object {
        @JvmField
        val savedAdIdKey = StringDecoder.decode("", "")
        @JvmField
        val adLayoutKey = StringDecoder.decode("", "")
        @JvmField
        val containerLayoutKey = StringDecoder.decode("", "")
        @JvmField
        val savedUnitIdKey = StringDecoder.decode("", "")
    }

    private fun createAdView(activity: Activity): MaxNativeAdView {
        val context = activity.applicationContext

        val nativeAdLayout = LayoutInflater.from(activity).inflate(adLayoutId, null)
        val optionsContainer = nativeAdLayout.findViewById<LinearLayout>(ViewIds.optionsContainerId)!!

        val optionsParams = optionsContainer.layoutParams
        // Converts 24 dp to pixels, so on a density-2.0 screen the options row is 48 px tall.
        optionsParams.height = (24.0f * activity.resources.displayMetrics.density).toInt()

        // Maps the ViewIds children of the inflated layout to the title, body, icon, options and
        // call-to-action slots that the loader fills.
        val binder = MaxNativeAdViewBinder.Builder(nativeAdLayout)
            .setTitleTextViewId(ViewIds.titleTextId)
            .setBodyTextViewId(ViewIds.bodyTextId)
            .setIconImageViewId(ViewIds.iconId)
            .setOptionsContentViewGroupId(ViewIds.optionsContainerId)
            .setCallToActionButtonId(ViewIds.callToActionId)
            .build()

        return MaxNativeAdView(binder, context)
    }

    private fun loadNativeAd(activity: Activity, config: NamedBundle) {
        val context = activity.applicationContext
        try {
            this.loader = MaxNativeAdLoader(adUnitId, context)

            val adListener: MaxNativeAdListener = object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, maxAd: MaxAd) {
                    // The callback runs later on the SDK side, so it updates the provider's fields
                    // rather than locals.
                    ad = maxAd

                    // A fresh container is inflated for each loaded ad, and the native view is
                    // placed inside its adContainerId LinearLayout.
                    val container = LayoutInflater.from(activity).inflate(containerLayoutId, null)
                    val adContainer = container.findViewById<View>(ViewIds.adContainerId) as LinearLayout
                    adContainer.addView(nativeAdView)
                    listener.onAdShown(activity, container, buildAdInfo())

                    // The revenue listener is registered only once the first ad has loaded, and it
                    // reports the provider's unit id, tag and saved ad id.
                    loader?.setRevenueListener { ad -> trackRevenue(context, this@MaxNativeAdProvider, ad) }
                    listener.onAdClosed(context)

                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", ""))
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    super.onNativeAdLoadFailed(adUnitId, error)
                    // A failure message combines the tag with the MAX error code and message, and
                    // the same text is also logged.
                    listener.onAdFailed(
                        context,
                        Token(logTag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message)
                    )

                    CrashReporter.getInstance().logMessage(
                        context,
                        logTag + StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message
                    )
                }

                override fun onNativeAdClicked(maxAd: MaxAd) {
                    listener.onAdLoaded(context, buildAdInfo())
                    CrashReporter.getInstance().logMessage(context, logTag + StringDecoder.decode("", ""))
                }

                private fun trackRevenue(context: Context, provider: MaxNativeAdProvider, ad: MaxAd) {
                    AppLovinTracker.trackAdRevenue(
                        context,
                        ad,
                        provider.adUnitId,
                        provider.logTag,
                        provider.savedAdId
                    )
                }
            }

            if (loader != null) {
                loader!!.setNativeAdListener(adListener)
                loader!!.loadAd(createAdView(activity))
            }
        } catch (ex: Throwable) {
            listener.onAdFailed(context, Token(logTag + StringDecoder.decode("", "")))
            CrashReporter.getInstance().logException(context, ex)
        }
    }

    // Releases the loader and the loaded ad.
    override fun showAd(activity: Activity?) {
        try {
            if (loader != null) {

            }
            // Destroy runs only when a loader exists, and both fields are then cleared, so calling
            // this again does nothing.
            if (loader != null) {
                loader!!.destroy(ad)
            }
            loader = null
            ad = null
        } catch (ex: Throwable) {
            // activity may be null, in which case a null context reaches the crash reporter.
            CrashReporter.getInstance().logException(activity?.applicationContext, ex)
        }
    }

    /**
     * Both lifecycle hooks are no-ops; cleanup happens in showAd.
     */
    override fun prepareAd() {}
    override fun destroyAd() {}
    override fun getAdUnitId(): String {
        return logTag + "@" + getSuffix(adUnitId)
    }

    override fun loadAd(
        activity: Activity?,
        descriptor: Descriptor?,
        listener: AdProvider.AdListener2?
    ) {
        CrashReporter.getInstance().logMessage(activity, logTag + StringDecoder.decode("", ""))
        // The setup path needs a non-null activity, descriptor, payload and listener. If any is
        // missing, control falls through to the checks below.
        if (activity != null && descriptor != null && descriptor.payload != null && listener != null) {
            this.listener = listener
            this.config = descriptor.payload!!
            val bundle = config.bundle
            // If the bundle is null, the fields keep their values from any earlier call or their
            // defaults.
            if (bundle != null) {
                savedAdId = bundle.getString(savedAdIdKey, "")
                adLayoutId = bundle.getInt(
                    adLayoutKey,
                    Defaults.defaultAdLayoutId
                )
                containerLayoutId = bundle.getInt(
                    containerLayoutKey,
                    Defaults.defaultContainerLayoutId
                )
                savedUnitId = bundle.getString(savedUnitIdKey, "")
            }

            // A null or empty saved unit id fails at once without initializing the tracker.
            if (savedUnitId != null && !savedUnitId!!.isEmpty()) {
                // The ad unit id comes from the config name, not from the bundle.
                adUnitId = config.name
                AppLovinTracker.initialize(
                    activity.applicationContext,
                    savedUnitId!!,
                    object : ResultCallback {
                        // Loading starts only after the tracker reports success, and a false
                        // result is passed to the listener as a failure.
                        override fun onComplete(success: Boolean) {
                            if (success) {
                                loadNativeAd(activity, config)
                            } else {
                                listener.onAdFailed(activity, Token(logTag + StringDecoder.decode("", "")))
                            }
                        }
                    })
            } else {
                listener.onAdFailed(
                    activity,
                    Token(logTag + StringDecoder.decode("", ""))
                )
            }
            return
        }
        // Without a listener there is nowhere to send a failure, so the call throws instead; with
        // a listener, the missing arguments are reported through onAdFailed.
        if (listener == null) {
            throw IllegalArgumentException(logTag + StringDecoder.decode("", ""))
        }
        listener.onAdFailed(activity, Token(logTag + StringDecoder.decode("", "")))
    }

    /**
     * The unit id field is the config name set in loadAd, and the last AdInfo argument is always
     * null here.
     */
    fun buildAdInfo(): AdInfo {
        return AdInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""), adUnitId, null)
    }
}
