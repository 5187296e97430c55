/*
 * Turns configured ad units into request descriptors and appends them to a caller-owned list, one
 * method pair per ad network. Each method accepts a unit only if the unit and its text are
 * non-null and the text is non-empty. An accepted unit gets a NamedBundle named by that text, with
 * the unit's key stored in the bundle. The method then notifies the optional AdConfig and appends
 * a Descriptor tagged with its network constant and an order string. The overloads without an
 * order argument pass a fixed decoded default order. The third and sixth networks have no such
 * overload, so their callers must always supply the order.
 */
package app.ads.request

import adunit.FifthAdUnit
import adunit.FirstAdUnit
import adunit.FourthAdUnit
import adunit.ItemRanker
import adunit.SixthAdUnit
import adunit.ThirdAdUnit
import app.base.StringDecoder
import config.AdConfig
import ads.model.Descriptor
import ads.model.NamedBundle
import network.AdNetwork

object AdRequestBuilder {
    /**
     * Delegates to queueFirstWithOrder with the default order. queueSecond, queueFourth and
     * queueFifth follow the same pattern for their networks.
     */
    @JvmStatic
    fun queueFirst(requestList: ArrayList<Descriptor>, appName: FirstAdUnit?, appStatus: AdConfig?) {
        queueFirstWithOrder(
            requestList,
            appName,
            appStatus,
            StringDecoder.decode("", "")
        )
    }

    @JvmStatic
    fun queueFirstWithOrder(
        requestList: ArrayList<Descriptor>,
        appName: FirstAdUnit?,
        appStatus: AdConfig?,
        order: String
    ) {
        // A null unit, or a unit whose text is null or empty, returns without touching either the
        // list or the AdConfig. A skipped unit therefore leaves no trace.
        if (appName != null && !appName.text.isNullOrEmpty()) {
            val pageName = NamedBundle(appName.text!!)
            // The unit's key is stored under a fixed decoded name, so whatever reads the bundle
            // must use the same decoded name.
            pageName.bundle.putString(StringDecoder.decode("", ""), appName.key)
            // recordRequest runs only for accepted units and before the append. A null AdConfig
            // just skips the recording.
            appStatus?.recordRequest()
            requestList.add(Descriptor(AdNetwork.FIRST, order, pageName))
        }
    }

    @JvmStatic
    fun queueSecond(requestList: ArrayList<Descriptor>, appName: ItemRanker?, appStatus: AdConfig?) {
        queueSecondWithOrder(
            requestList,
            appName,
            appStatus,
            StringDecoder.decode("", "")
        )
    }

    @JvmStatic
    fun queueSecondWithOrder(
        requestList: ArrayList<Descriptor>,
        appName: ItemRanker?,
        appStatus: AdConfig?,
        order: String
    ) {
        if (appName != null && !appName.text.isNullOrEmpty()) {
            val pageName = NamedBundle(appName.text!!)
            pageName.bundle.putString(StringDecoder.decode("", ""), appName.key)
            appStatus?.recordRequest()
            requestList.add(Descriptor(AdNetwork.SECOND, order, pageName))
        }
    }

    @JvmStatic
    fun queueThird(requestList: ArrayList<Descriptor>, appName: ThirdAdUnit?, appStatus: AdConfig?, order: String) {
        // Takes the order directly and has no default-order overload. Its guard matches the other
        // methods.
        if (appName != null && !appName.text.isNullOrEmpty()) {
            val pageName = NamedBundle(appName.text!!)
            pageName.bundle.putString(StringDecoder.decode("", ""), appName.key)
            if (appStatus != null) {
                // A zero retryCount is left out of the bundle, so the reader finds the value
                // absent rather than set to 0.
                if (appStatus.retryCount != 0) {
                    pageName.bundle.putInt(
                        StringDecoder.decode("", ""),
                        appStatus.retryCount
                    )
                }
                // Only this network clears the AdConfig cache, and it does so before recording the
                // request, on every accepted unit.
                appStatus.clearCache()
                appStatus.recordRequest()
            }
            requestList.add(Descriptor(AdNetwork.THIRD, order, pageName))
        }
    }

    @JvmStatic
    fun queueFourth(requestList: ArrayList<Descriptor>, appName: FourthAdUnit?, appStatus: AdConfig?) {
        queueFourthWithOrder(
            requestList,
            appName,
            appStatus,
            StringDecoder.decode("", "")
        )
    }

    @JvmStatic
    fun queueFourthWithOrder(
        requestList: ArrayList<Descriptor>,
        appName: FourthAdUnit?,
        appStatus: AdConfig?,
        order: String
    ) {
        if (appName != null && !appName.text.isNullOrEmpty()) {
            val pageName = NamedBundle(appName.text!!)
            pageName.bundle.putString(StringDecoder.decode("", ""), appName.key)
            if (appStatus != null) {
                // The fourth network forwards both retryCount and timeout, each only when
                // non-zero. For example, retryCount 3 with timeout 0 puts just the retry entry
                // into the bundle.
                if (appStatus.retryCount != 0) {
                    pageName.bundle.putInt(
                        StringDecoder.decode("", ""),
                        appStatus.retryCount
                    )
                }
                if (appStatus.timeout != 0) {
                    pageName.bundle.putInt(
                        StringDecoder.decode("", ""),
                        appStatus.timeout
                    )
                }
                // Recording happens after both optional values are read. Neither read depends on
                // recordRequest having run.
                appStatus.recordRequest()
            }
            requestList.add(Descriptor(AdNetwork.FOURTH, order, pageName))
        }
    }

    @JvmStatic
    fun queueFifth(requestList: ArrayList<Descriptor>, appName: FifthAdUnit?, appStatus: AdConfig?) {
        queueFifthWithOrder(
            requestList,
            appName,
            appStatus,
            StringDecoder.decode("", "")
        )
    }

    @JvmStatic
    fun queueFifthWithOrder(
        requestList: ArrayList<Descriptor>,
        appName: FifthAdUnit?,
        appStatus: AdConfig?,
        order: String
    ) {
        if (appName != null && !appName.text.isNullOrEmpty()) {
            val pageName = NamedBundle(appName.text!!)
            pageName.bundle.putString(StringDecoder.decode("", ""), appName.key)
            appStatus?.recordRequest()
            requestList.add(Descriptor(AdNetwork.FIFTH, order, pageName))
        }
    }

    /**
     * Builds the same bundle as the first, second and fifth networks, but always with an order
     * given by the caller.
     */
    @JvmStatic
    fun queueSixth(requestList: ArrayList<Descriptor>, appName: SixthAdUnit?, appStatus: AdConfig?, order: String) {
        if (appName != null && !appName.text.isNullOrEmpty()) {
            val pageName = NamedBundle(appName.text!!)
            pageName.bundle.putString(StringDecoder.decode("", ""), appName.key)
            appStatus?.recordRequest()
            requestList.add(Descriptor(AdNetwork.SIXTH, order, pageName))
        }
    }
}
