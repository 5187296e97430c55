/*
 * Loads a Vungle native ad and hands a ready-made view to the caller. The public loadAd checks its
 * inputs and reads ad id, layouts and width from the request bundle. It then initializes the SDK
 * through AdSdkInitializer and, once that succeeds, calls the private loadAd. That method creates
 * the NativeAd and attaches a listener. When the ad loads, createAdView inflates the ad layout,
 * fills it from the ad and nests it inside a second wrapper layout. Callback, nativeAd, adRequest
 * and the layout fields are shared state that the public loadAd sets and the later steps read.
 */
package ads.provider

import app.base.StringDecoder
import ads.base.AdProvider
import ads.base.FullScreenAdProvider
import ads.model.AdInfo
import ads.model.Descriptor
import ads.model.NamedBundle
import ads.model.Token
import ads.tracking.CrashReporter
import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView

/**
 * Native ad provider adapter for Vungle.
 */
public class NativeAdProvider : FullScreenAdProvider() {
    private val tag: String = StringDecoder.decode("", "")
    /**
     * Created by the private loadAd; showAd detaches its listener and clears it.
     */
    var nativeAd: NativeAd? = null
    /**
     * Stored only when the public loadAd gets non-null context, request, payload and callback;
     * every listener event reports through it.
     */
    var callback: AdProvider.AdListener2? = null
    private var placementId: String = ""
    /**
     * Assigned in the public loadAd before the SDK is initialized; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adRequest: NamedBundle
    /**
     * Stays -1 until loadAd sets it; as a LayoutParams width, -1 equals MATCH_PARENT.
     */
    private var adWidth: Int = -1
    private var layoutId: Int = AdLayouts.nativeAdLayout
    private var secondLayoutId: Int = AdLayouts.nativeAdWrapperLayout
    private var adId: String = ""

    companion object {
        @JvmField
        val adIdKey: String = StringDecoder.decode("", "")
        @JvmField
        val layoutKey: String = StringDecoder.decode("", "")
        @JvmField
        val secondLayoutKey: String = StringDecoder.decode("", "")
        @JvmField
        val widthKey: String = StringDecoder.decode("", "")
    }

    /**
     * Inflates layoutId with the application context and binds the ad's title, body and call to
     * action. It adds a MediaView adWidth pixels wide, wraps the ad view in a FrameLayout and
     * places that inside the container of secondLayoutId. Any throwable, including a missing view
     * id hit by !!, is logged, reported as a failure and turns the result into null.
     */
    private fun createAdView(activity: Activity, ad: NativeAd?): View? {
        val context = activity.applicationContext
        try {
            val inflater = LayoutInflater.from(context)
            val adView = inflater.inflate(layoutId, null) as ViewGroup
            val headLineView = adView.findViewById<TextView>(AdViewIds.headline)!!
            val bodyView = adView.findViewById<TextView>(AdViewIds.body)!!
            val ctaView = adView.findViewById<Button>(AdViewIds.callToAction)!!
            val iconView = adView.findViewById<ImageView>(AdViewIds.icon)!!
            // The icon is hidden, yet it is still passed to registerViewForInteraction as the icon
            // view.
            iconView.visibility = View.GONE
            val mediaLayout = adView.findViewById<View>(AdViewIds.mediaContainer)
            val mediaLayoutView = mediaLayout as ViewGroup
            mediaLayoutView.visibility = View.VISIBLE
            val mediaViewLayoutParam =
                LinearLayout.LayoutParams(adWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            val mediaView = MediaView(context)
            mediaLayoutView.addView(mediaView, mediaViewLayoutParam)
            headLineView.text = ad?.adTitle
            bodyView.text = ad?.adBodyText
            // With a null ad or no call to action, the button is hidden instead of left with empty
            // text.
            if (ad != null && ad.hasCallToAction()) {
                ctaView.text = ad.adCallToActionText
            } else {
                ctaView.visibility = View.GONE
            }
            ad?.setAdOptionsPosition(2)
            // This FrameLayout is the view registered for interaction, so the clickable views must
            // be inside it.
            val wrapperView = FrameLayout(context)
            wrapperView.addView(adView)
            // The outer layout is inflated from the activity, so it takes the activity's theme;
            // the inner one uses the application context.
            val secondInflater = LayoutInflater.from(activity)
            val secondAdView = secondInflater.inflate(secondLayoutId, null) as ViewGroup
            val container = secondAdView.findViewById<View>(AdViewIds.adContainer) as LinearLayout
            container.addView(wrapperView)
            // The icon is not in this list, so only headline, body, button and media respond to
            // clicks.
            val clickableViews = arrayListOf<View>(headLineView, bodyView, ctaView, mediaView)
            ad?.registerViewForInteraction(wrapperView, mediaView, iconView, clickableViews)
            return secondAdView
        } catch (t: Throwable) {
            CrashReporter.instance.logException(context, t)
            callback?.onAdFailed(context, Token(tag + StringDecoder.decode("", "") + t.message + ""))
            return null
        }
    }

    /**
     * Detaches the listener and drops the ad and callback, so later SDK events for this ad reach
     * no caller; a new loadAd is needed to show another ad.
     */
    override fun showAd(activity: Activity?) {
        nativeAd?.setAdListener(null)
        nativeAd = null
        callback = null
        CrashReporter.instance.logMessage(activity!!.applicationContext, tag + StringDecoder.decode("", ""))
    }

    override fun getAdUnitId(): String {
        return tag + "" + getSuffix(placementId)
    }

    /**
     * A null activity throws at the first line. A null callback throws IllegalArgumentException.
     * Any other missing input, an empty ad id or a failed SDK init is reported through
     * callback.onAdFailed. Exceptions thrown while the request is read are only logged.
     */
    override fun loadAd(activity: Activity?, request: Descriptor?, callback: AdProvider.AdListener2?) {
        val context = activity!!.applicationContext
        CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
        if (context != null && request != null && request.payload != null && callback != null) {
            this.callback = callback
            try {
                val displayMetrics = context.resources.displayMetrics
                // Default media width is 72 dp in pixels, e.g. density 2.75 gives 198.0, which
                // becomes 198; a width in the bundle overrides it.
                val width = 72 * displayMetrics.density
                adWidth = width.toInt()
                adRequest = request.payload!!
                val bundle = adRequest.bundle
                adId = bundle.getString(adIdKey, "")
                layoutId = bundle.getInt(layoutKey, AdLayouts.nativeAdLayout)
                secondLayoutId = bundle.getInt(secondLayoutKey, AdLayouts.nativeAdWrapperLayout)
                adWidth = bundle.getInt(widthKey, adWidth)
                if (TextUtils.isEmpty(adId)) {
                    callback.onAdFailed(context, Token(tag + StringDecoder.decode("", "")))
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                    return
                }
                placementId = adRequest.name
                // Initialization completes asynchronously; the ad loads only if the callback
                // reports success and VungleAds also reports itself initialized.
                AdSdkInitializer.initialize(context, adId) { success ->
                    if (success && VungleAds.isInitialized()) {
                        loadAd(activity, adRequest)
                    } else {
                        callback.onAdFailed(context, Token(tag + StringDecoder.decode("", "")))
                        CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                    }
                }
            } catch (t: Throwable) {
                CrashReporter.instance.logException(context, t)
            }
        } else if (callback == null) {
            throw IllegalArgumentException(tag + StringDecoder.decode("", ""))
        } else {
            callback.onAdFailed(context, Token(tag + StringDecoder.decode("", "")))
        }
    }

    /**
     * The request argument is not read; the NativeAd uses the placementId field that the public
     * loadAd copied from adRequest.name.
     */
    private fun loadAd(activity: Activity, request: NamedBundle) {
        val context = activity.applicationContext
        try {
            nativeAd = NativeAd(activity, placementId)
            nativeAd?.setAdListener(object : NativeAdListener {
                override fun onAdLoaded(baseAd: BaseAd) {
                    // The view is built from the field, so it reflects whichever NativeAd is
                    // current when the load event arrives.
                    val nativeAdView = createAdView(activity, nativeAd)
                    if (nativeAdView != null) {
                        callback?.onAdShown(activity, nativeAdView, buildAdInfo())
                    } else {
                        callback?.onAdFailed(context, Token(tag + StringDecoder.decode("", "")))
                    }
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }

                override fun onAdImpression(baseAd: BaseAd) {
                    callback?.onAdClosed(context)
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }

                // The failure token and the log message both carry the SDK error code and message,
                // separated by a space.
                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    callback?.onAdFailed(
                        context,
                        Token(tag + StringDecoder.decode("", "") + adError.code + " " + adError.message)
                    )
                    CrashReporter.instance.logMessage(
                        context,
                        tag + StringDecoder.decode("", "") + adError.code + " " + adError.message
                    )
                }

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }

                override fun onAdClicked(baseAd: BaseAd) {
                    callback?.onAdLoaded(context, buildAdInfo())
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }

                override fun onAdLeftApplication(baseAd: BaseAd) {
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }

                override fun onAdEnd(baseAd: BaseAd) {
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }

                override fun onAdStart(baseAd: BaseAd) {
                    CrashReporter.instance.logMessage(context, tag + StringDecoder.decode("", ""))
                }
            })
            // Starts the load; results arrive only through the listener set above.
            nativeAd?.load(null)
        } catch (t: Throwable) {
            CrashReporter.instance.logException(context, t)
            callback?.onAdFailed(context, Token(tag + StringDecoder.decode("", "") + t.message + ""))
        }
    }

    override fun prepareAd() {}

    override fun destroyAd() {
    }

    /**
     * Pairs two decoded constant strings with the current placementId and a null fourth value.
     */
    fun buildAdInfo(): AdInfo {
        return AdInfo(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            placementId,
            null
        )
    }
}
