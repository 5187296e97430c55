/*
 * Starts the AppLovin SDK, hands the outcome to every waiting caller, and reports each ad's
 * revenue to Firebase Analytics and AnalyticsReporter. Calls to initialize that arrive during
 * setup wait in pendingListeners, which notifyPendingListeners drains with true from
 * onSdkInitialized or false if setup throws. Loading the object registers six ad classes with
 * AdRegistry and keeps the returned names in public fields.
 */
package ads.interstitial

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import ads.base.AdRegistry
import ads.tracking.CrashReporter
import ads.util.SdkInitializer
import ads2.AnalyticsReporter
import app.base.StringDecoder
import prefs.PrefsReader
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.firebase.analytics.FirebaseAnalytics

object AppLovinTracker {
    private var initialized: Boolean = false
    private var initializing: Boolean = false
    private val pendingListeners = ArrayList<ResultCallback>()
    /**
     * -1 means not read yet; once trackAdRevenue loads a value it is never reset, so a changed
     * preference only counts in a new process.
     */
    private var revenueMode: Int = -1

    /**
     * These run when the object is first accessed, so any use of AppLovinTracker, even a call to
     * initialize, registers all six factories with AdRegistry.
     */
    @JvmField
    val firstModuleName: String = AdRegistry.register(AppLovinBannerAd::class.java) { AppLovinBannerAd() }
    @JvmField
    val secondModuleName: String = AdRegistry.register(MaxAdapterStub::class.java) { MaxAdapterStub() }
    @JvmField
    val thirdModuleName: String = AdRegistry.register(MaxNativeAdProvider::class.java) { MaxNativeAdProvider() }
    @JvmField
    val fourthModuleName: String = AdRegistry.register(MaxInterstitialAdapter::class.java) { MaxInterstitialAdapter() }
    @JvmField
    val sixthModuleName: String = AdRegistry.register(AppOpenAdInfo::class.java) { AppOpenAdInfo() }
    @JvmField
    val fifthModuleName: String = AdRegistry.register(AppLovinAppOpenAd::class.java) { AppLovinAppOpenAd() }
    @JvmField
    val FIRST_TEXT: String = StringDecoder.decode("", "")
    @JvmField
    val SECOND_TEXT: String = StringDecoder.decode("", "")
    @JvmField
    val THIRD_TEXT: String = StringDecoder.decode("", "")
    @JvmField
    val FOURTH_TEXT: String = StringDecoder.decode("", "")

    // Keeps at most five waiting listeners; the oldest one is told that it failed.
    private fun addPendingListener(context: Context, listener: ResultCallback) {
        synchronized(this) {
            if (pendingListeners.size >= 5) {
                pendingListeners.get(0).onComplete(false)
                pendingListeners.removeAt(0)
            }
            pendingListeners.add(listener)
        }
    }

    @JvmStatic
    fun initialize(context: Context, sdkKey: String, listener: ResultCallback) {
        if (!initialized) {
            AppLovinSdk.getInstance(context)
            // A caller arriving before the SDK reports back only joins the queue, so the SDK's
            // initialize is not called again while one attempt is running.
            if (!initializing) {
                initializing = true
                addPendingListener(context, listener)
                try {
                    val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
                        .setMediationProvider(StringDecoder.decode("", ""))
                        .build()
                    val sdk = AppLovinSdk.getInstance(context)
                    // When setup finishes, onSdkInitialized marks the tracker ready and answers
                    // every queued listener with true.
                    val initializationListener = AppLovinSdk.SdkInitializationListener { appLovinSdkConfiguration ->
                        onSdkInitialized(context, appLovinSdkConfiguration)
                    }
                    sdk.initialize(initConfig, initializationListener)
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    // Clearing the flag lets a later call try again; every queued listener, this
                    // caller's included, is told false.
                    initializing = false
                    notifyPendingListeners(context, false)
                }
            } else {
                addPendingListener(context, listener)
            }
        } else {
            listener.onComplete(true)
        }
    }

    private fun onSdkInitialized(context: Context, configuration: AppLovinSdkConfiguration) {
        CrashReporter.getInstance().logMessage(
            context,
            StringDecoder.decode("", "")
        )
        initializing = false
        initialized = true
        notifyPendingListeners(context, true)
    }

    /**
     * Locks the same monitor as addPendingListener, so no listener is added while the queue is
     * walked. If a listener throws, the loop stops and the queue is not cleared, so the rest wait
     * for the next notification.
     */
    @Synchronized
    private fun notifyPendingListeners(context: Context, success: Boolean) {
        try {
            for (listener in pendingListeners) {
                listener.onComplete(success)
            }
            pendingListeners.clear()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    fun trackAdRevenue(context: Context, ad: MaxAd, unitId: String?, adType: String?, remoteKey: String?) {
        try {
            if (revenueMode == -1) {
                // Without a remoteKey the mode comes from PrefsReader.getInt, otherwise from
                // getIntFrom with that key; both calls pass 0 as the fallback.
                if (TextUtils.isEmpty(remoteKey)) {
                    revenueMode = PrefsReader.getInt(
                        context,
                        StringDecoder.decode("", ""),
                        0
                    )
                } else {
                    revenueMode = PrefsReader.getIntFrom(context, remoteKey, StringDecoder.decode("", ""), 0)
                }
            }
            Log.e(
                StringDecoder.decode("", ""),
                ad.getRevenue().toString()
            )
            // Only mode 0 reports: a stored 1, for example, makes every call log the revenue and
            // return here without any analytics event.
            if (revenueMode != 0) {
                return
            }
            val params = Bundle().apply {
                putDouble(StringDecoder.decode("", ""), ad.getRevenue())
                putString(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                putString(StringDecoder.decode("", ""), unitId)
                putString(StringDecoder.decode("", ""), adType)
                putString(StringDecoder.decode("", ""), ad.getRevenuePrecision())
                putString(StringDecoder.decode("", ""), ad.getNetworkName())
            }
            FirebaseAnalytics.getInstance(context).logEvent(
                StringDecoder.decode("", ""),
                params
            )
            // When SdkInitializer.enabled is set, the same bundle is logged a second time under
            // another event name.
            if (SdkInitializer.enabled) {
                FirebaseAnalytics.getInstance(context)
                    .logEvent(
                        StringDecoder.decode("", ""),
                        params
                    )
            }
            AnalyticsReporter.logRevenue(context, params)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }
}
