/*
 * Converts a server-supplied JSON array of strings into queued ad requests through
 * AdRequestBuilder. Each array entry names its network by a decoded marker substring. The unit id
 * is the entry with that marker removed, while the whole entry becomes the request's order string.
 * All four public load methods delegate identically to one routine. They differ only in name, and
 * each shares the caller's list and AdConfig.
 */
package app.ads.request

import android.content.Context
import adunit.FifthAdUnit
import adunit.FirstAdUnit
import adunit.FourthAdUnit
import adunit.ItemRanker
import adunit.SixthAdUnit
import adunit.ThirdAdUnit
import app.base.StringDecoder
import config.AdConfig
import ads.model.Descriptor
import org.json.JSONArray
import org.json.JSONException

object AdRequestLoader {
    // Each entry of the order selects its source by a marker; the entry without the marker is passed on.
    private fun fillRequestList(context: Context, requestList: ArrayList<Descriptor>, config: String, appName: String, setter: AdConfig) {
        // The markers are checked in a fixed sequence and only the first match is queued. An entry
        // that contains none of the markers is dropped without any log.
        try {
            val json = JSONArray(config)
            val size = json.length()
            // The loop runs over indices 0 until size, so an empty array queues nothing and leaves
            // the list unchanged.
            for (i in 0..<size) {
                val position = json.getString(i)
                // The branch order decides ties: an entry containing two markers goes to whichever
                // branch is tested first.
                if (position.contains(StringDecoder.decode("", ""))) {
                    // For an entry made of a marker plus an id, the unit is built from just the
                    // id, since replace strips every occurrence of the marker. The order argument
                    // still carries the full entry.
                    AdRequestBuilder.queueFirstWithOrder(
                        requestList,
                        FirstAdUnit(
                            context,
                            appName,
                            position.replace(StringDecoder.decode("", ""), "")
                        ),
                        setter,
                        position
                    )
                } else if (position.contains(StringDecoder.decode("", ""))) {
                    AdRequestBuilder.queueSecondWithOrder(
                        requestList,
                        ItemRanker(
                            context,
                            appName,
                            position.replace(StringDecoder.decode("", ""), "")
                        ),
                        setter,
                        position
                    )
                } else if (position.contains(StringDecoder.decode("", ""))) {
                    // The sixth network is tested before the fifth, third and fourth, so the check
                    // sequence does not follow the network numbering.
                    AdRequestBuilder.queueSixth(
                        requestList,
                        SixthAdUnit(
                            context,
                            appName,
                            position.replace(StringDecoder.decode("", ""), "")
                        ),
                        setter,
                        position
                    )
                } else if (position.contains(StringDecoder.decode("", ""))) {
                    AdRequestBuilder.queueFifthWithOrder(
                        requestList,
                        FifthAdUnit(
                            context,
                            appName,
                            position.replace(StringDecoder.decode("", ""), "")
                        ),
                        setter,
                        position
                    )
                } else if (position.contains(StringDecoder.decode("", ""))) {
                    // queueThird also clears the AdConfig cache, so every third-network entry in
                    // one array clears it again.
                    AdRequestBuilder.queueThird(
                        requestList,
                        ThirdAdUnit(
                            context,
                            appName,
                            position.replace(StringDecoder.decode("", ""), "")
                        ),
                        setter,
                        position
                    )
                } else if (position.contains(StringDecoder.decode("", ""))) {
                    AdRequestBuilder.queueFourthWithOrder(
                        requestList,
                        FourthAdUnit(
                            context,
                            appName,
                            position.replace(StringDecoder.decode("", ""), "")
                        ),
                        setter,
                        position
                    )
                }
            }
        } catch (error: JSONException) {
            // A JSONException stops the loop and is only printed. Entries queued before the
            // failure stay in the list, so the caller may receive a partial list.
            error.printStackTrace()
        }
    }

    /**
     * The same AdConfig is passed to every queued unit, so its recordRequest runs once per
     * accepted entry.
     */
    @JvmStatic
    fun loadBanner(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        appId: String,
        adParam: AdConfig
    ) {
        fillRequestList(context, requestList, serverOrder, appId, adParam)
    }

    /**
     * The interstitial path is identical to the banner path, with no format-specific handling.
     */
    @JvmStatic
    fun loadInterstitial(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        appId: String,
        adParam: AdConfig
    ) {
        fillRequestList(context, requestList, serverOrder, appId, adParam)
    }

    /**
     * The native path is likewise identical and applies no format-specific handling.
     */
    @JvmStatic
    fun loadNative(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        appId: String,
        adParam: AdConfig
    ) {
        fillRequestList(context, requestList, serverOrder, appId, adParam)
    }

    /**
     * The splash path also passes through unchanged, reusing the same marker parsing.
     */
    @JvmStatic
    fun loadSplash(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        appId: String,
        adParam: AdConfig
    ) {
        fillRequestList(context, requestList, serverOrder, appId, adParam)
    }
}
