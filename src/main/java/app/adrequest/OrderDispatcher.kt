/*
 * Turns a server-supplied JSON array of order strings into ad request descriptors by matching each
 * entry's prefix to an AdRequestBuilder method. The public loaders pass their arguments unchanged
 * into one shared parser, so banner, interstitial and rewarded loading all accept every format's
 * entries. The SDK key becomes the key of every parameter object built, and each raw entry string
 * is reused as that descriptor's order. Parsing is best effort: bad JSON is logged and whatever
 * was appended before the failure stays in the list.
 */
package app.adrequest

import adconfig.AdConfig
import ads.model.Descriptor
import adparam.IntAdParam
import adparam.ItemHistory
import adparam.NativeAdParam
import adparam.StringAdParam
import adparam.VideoAdParam
import android.content.Context
import app.base.StringDecoder
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList

object OrderDispatcher {

    /**
     * All three loaders behave identically; the name does not restrict which prefixes are
     * accepted. An empty sdkKey makes every builder skip its entry, so nothing is appended.
     */
    @JvmStatic
    fun loadBannerOrders(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        sdkKey: String,
        adParam: AdConfig
    ) {
        parseOrders(context, requestList, serverOrder, sdkKey, adParam)
    }

    @JvmStatic
    fun loadInterstitialOrders(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        sdkKey: String,
        adParam: AdConfig
    ) {
        parseOrders(context, requestList, serverOrder, sdkKey, adParam)
    }

    @JvmStatic
    fun loadRewardedOrders(
        context: Context,
        requestList: ArrayList<Descriptor>,
        serverOrder: String,
        sdkKey: String,
        adParam: AdConfig
    ) {
        parseOrders(context, requestList, serverOrder, sdkKey, adParam)
    }

    // Entries are routed by their prefix; the matched marker is removed before building the request.
    private fun parseOrders(
        context: Context,
        requestList: ArrayList<Descriptor>,
        order: String,
        appId: String,
        model: AdConfig
    ) {
        try {
            // A malformed array fails here before any entry is handled; an empty array "[]"
            // appends nothing.
            val array = JSONArray(order)
            for (i in 0 until array.length()) {
                val s = array.getString(i)
                // Branches are tested top to bottom and only the first matching prefix is used; an
                // entry matching none is dropped silently.
                when {
                    s.startsWith(StringDecoder.decode("", "")) -> AdRequestBuilder.addBannerWithOrder(
                        requestList,
                        StringAdParam(appId, s.replace(StringDecoder.decode("", ""), "")),
                        model,
                        s
                    )

                    s.startsWith(StringDecoder.decode("", "")) -> AdRequestBuilder.addInterstitialWithOrder(
                        requestList,
                        ItemHistory(appId, s.replace(StringDecoder.decode("", ""), "")),
                        model,
                        s
                    )

                    s.startsWith(StringDecoder.decode("", "")) -> AdRequestBuilder.addNativeWithOrder(
                        requestList,
                        NativeAdParam(appId, s.replace(StringDecoder.decode("", ""), "")),
                        model,
                        s
                    )

                    s.startsWith(StringDecoder.decode("", "")) -> AdRequestBuilder.addVideoWithOrder(
                        requestList,
                        VideoAdParam(appId, s.replace(StringDecoder.decode("", ""), "")),
                        model,
                        s
                    )

                    // The two rewarded branches differ in builder: the first stores only the
                    // primary count under secondModuleName, the second both counts under
                    // thirdModuleName.
                    s.startsWith(StringDecoder.decode("", "")) -> AdRequestBuilder.addRewardedWithCount(
                        requestList,
                        IntAdParam(appId, s.replace(StringDecoder.decode("", ""), "")),
                        model,
                        s
                    )

                    s.startsWith(StringDecoder.decode("", "")) -> AdRequestBuilder.addRewardedWithCounts(
                        requestList,
                        IntAdParam(appId, s.replace(StringDecoder.decode("", ""), "")),
                        model,
                        s
                    )
                }
            }
        } catch (e: JSONException) {
            // The exception is only printed and swallowed, so callers learn of a failure only
            // through a shorter list; an exception midway keeps earlier descriptors.
            e.printStackTrace()
        }
    }
}
