/*
 * Parses a JSON array of order strings and, for each string that matchesOrder accepts against the
 * supplied publisher id, adds one request to the caller's list through an AdEventBuilder call. The
 * four public entry points all forward to loadOrders. Only loadAdsWithKey passes a non-null
 * AdEventExtra, and that value reaches only the reward branches. Entries are handled in array
 * order and the list is changed in place, so a later failure leaves earlier additions in it.
 */
package ads2

import Ic.p_2
import adconfig.AdConfig
import adevents.AdEventClick
import adevents.AdEventExtra
import adevents.AdEventImpression
import adevents.AdEventLoad
import adevents.AdEventShow
import adevents.AdEventSource
import ads.model.Descriptor
import android.content.Context
import app.base.StringDecoder
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import unitid.UnitIdConverter

object AdOrderLoader {

    /**
     * Forwards with a null AdEventExtra, so any reward entry built from this call receives null as
     * its source.
     */
    @JvmStatic
    fun loadAds(context: Context,
                requestList: java.util.ArrayList<Descriptor>,
                serverOrder: String,
                adParam: AdConfig,
                admobPublishId: String) {
        loadOrders(context, requestList, serverOrder, adParam, admobPublishId, null)
    }

    /**
     * The only entry point that forwards a caller-supplied AdEventExtra into loadOrders.
     */
    @JvmStatic fun loadAdsWithKey(context: Context,
                                  requestList: java.util.ArrayList<Descriptor>,
                                  serverOrder: String,
                                  serverKey: AdEventExtra,
                                  adParam: AdConfig,
                                  admobPublishId: String) {
        loadOrders(context, requestList, serverOrder, adParam, admobPublishId, serverKey)
    }

    /**
     * Forwards exactly the same arguments as loadAds, so the name does not change the outcome.
     */
    @JvmStatic
    fun loadAdsPrimary(context: Context,
                       requestList: java.util.ArrayList<Descriptor>,
                       serverOrder: String,
                       adParam: AdConfig,
                       admobPublishId: String) {
        loadOrders(context, requestList, serverOrder, adParam, admobPublishId, null)
    }

    /**
     * Also forwards the same arguments as loadAds with a null extra.
     */
    @JvmStatic
    fun loadAdsFallback(context: Context,
                        requestList: java.util.ArrayList<Descriptor>,
                        serverOrder: String,
                        adParam: AdConfig,
                        admobPublishId: String) {
        loadOrders(context, requestList, serverOrder, adParam, admobPublishId, null)
    }

    /**
     * config is the JSON array text, remote is the publisher id used to filter entries, event is
     * the AdConfig given to every builder call, and source is passed only to addRewardEntry.
     */
    private fun loadOrders(
        context: Context,
        descriptors: ArrayList<Descriptor>,
        config: String,
        event: AdConfig,
        remote: String,
        source: AdEventExtra?) {
        // Malformed config text makes the JSONArray constructor throw before anything is added. A
        // failure inside the loop ends processing of the remaining entries.
        try {
            val json = JSONArray(config)
            for (i in 0 until json.length()) {
                val order = json.getString(i)
                // An entry that matchesOrder rejects is skipped without changing descriptors.
                if (!matchesOrder(remote, order)) continue
                // The marker found in each entry decides which kind of request is added to the list.
                when {
                    // Branches are tested top to bottom and only the first passing p_2.T check
                    // runs, so an entry passes through at most one builder call. An entry that
                    // passes none adds nothing. The value extracted by p_2.P becomes the argument
                    // of the event object handed to the builder.
                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addInterstitialEntry(
                        descriptors, AdEventShow(context, p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null)), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addNativeEntry(
                        descriptors, AdEventShow(context, p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null)), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addBannerEntry(
                        descriptors, AdEventSource(context, p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null)), order, event)

                    // The reward branch is the only one that also receives source.
                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addRewardEntry(
                        descriptors, AdEventLoad(context, p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null)), order, source, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addOpenEntry(
                        descriptors, AdEventImpression(context, p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null)), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addSplashEntry(
                        descriptors, AdEventClick(context, p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null)), order, event)

                    // From here the branches call the same six builders as above, but the
                    // extracted value goes through UnitIdConverter.convert before the event object
                    // is constructed.
                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addInterstitialEntry(
                        descriptors, AdEventShow(context, UnitIdConverter.convert(p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null))), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addNativeEntry(
                        descriptors, AdEventShow(context, UnitIdConverter.convert(p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null))), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addBannerEntry(
                        descriptors, AdEventSource(context, UnitIdConverter.convert(p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null))), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addRewardEntry(
                        descriptors, AdEventLoad(context, UnitIdConverter.convert(p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null))), order, source, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addOpenEntry(
                        descriptors, AdEventImpression(context, UnitIdConverter.convert(p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null))), order, event)

                    p_2.T(order, StringDecoder.decode("", ""), false, 2, null) -> AdEventBuilder.addSplashEntry(
                        descriptors, AdEventClick(context, UnitIdConverter.convert(p_2.P(order, StringDecoder.decode("", ""), "", false, 4, null))), order, event)
                }
            }
        } catch (e: JSONException) {
            // The exception is printed and swallowed, so callers get no signal that some or all
            // entries were not added.
            e.printStackTrace()
        }
    }

    /**
     * The result rests entirely on p_2.Z, applied to the order string and to the value p_2.P
     * derives from remote.
     */
    private fun matchesOrder(remote: String, order: String): Boolean {
        return p_2.Z(order, p_2.P(remote, StringDecoder.decode("", ""), "", false, 4, null), false, 2, null)
    }

}
