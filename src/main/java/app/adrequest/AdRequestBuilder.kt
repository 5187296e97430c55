/*
 * Turns ad unit parameters plus optional AdConfig settings into Descriptor entries appended to a
 * caller-owned list, one method family per ad format. Each builder checks the parameter and its
 * SDK key, fills a NamedBundle (named by the SDK key) with the unit id and optional label or
 * counts under decoded keys, then tags the descriptor with one of AppLovinTracker's module names
 * and an order string. The short wrappers drop the order argument, so the decoded default order
 * string is used instead. Nothing is removed from or deduplicated in the list; repeated calls
 * append repeated descriptors.
 */
package app.adrequest

import adconfig.AdConfig
import ads.model.Descriptor
import ads.model.NamedBundle
import adparam.IntAdParam
import adparam.ItemHistory
import adparam.NativeAdParam
import adparam.StringAdParam
import adparam.VideoAdParam
import app.base.StringDecoder
import ads.interstitial.AppLovinTracker
import java.util.ArrayList

object AdRequestBuilder {

    @JvmStatic
    fun addBanner(
        requestList: ArrayList<Descriptor>,
        adId: StringAdParam?,
        model: AdConfig?
    ) {
        addBannerWithOrder(requestList, adId, model)
    }

    @JvmStatic
    fun addBannerWithOrder(
        requestList: ArrayList<Descriptor>,
        adId: StringAdParam?,
        model: AdConfig?,
        order: String = StringDecoder.decode("", "")
    ) {
        // Nothing is appended unless both checks pass: a null param, a null SDK key or an empty
        // one such as "" leaves requestList unchanged, with no error reported.
        if (adId != null) {
            if (!adId.sdkKey().isNullOrEmpty()) {
                val bundle = NamedBundle(adId.sdkKey())
                // The unit id is always stored, even when it is empty, because only the SDK key is
                // validated.
                bundle.extras().putString(StringDecoder.decode("", ""), adId.unitId())
                // The label is added only for a non-null model whose label is not the empty
                // string, so a blank label never reaches the bundle.
                if (model != null && model.label() != "")
                    bundle.extras().putString(StringDecoder.decode("", ""), model.label())
                // Banner descriptors carry AppLovinTracker.firstModuleName; the order string is
                // stored exactly as passed, including the full raw entry when called from
                // OrderDispatcher.
                requestList.add(Descriptor(AppLovinTracker.firstModuleName, order, bundle))
            }
        }
    }

    @JvmStatic
    fun addInterstitial(
        requestList: ArrayList<Descriptor>,
        adId: ItemHistory?,
        model: AdConfig?
    ) {
        // Same shape as the banner path, but the descriptor is tagged with
        // AppLovinTracker.fourthModuleName.
        addInterstitialWithOrder(requestList, adId, model)
    }

    @JvmStatic
    fun addInterstitialWithOrder(
        requestList: ArrayList<Descriptor>,
        adId: ItemHistory?,
        model: AdConfig?,
        order: String = StringDecoder.decode("", "")
    ) {
        if (adId != null) {
            if (!adId.sdkKey().isNullOrEmpty()) {
                val bundle = NamedBundle(adId.sdkKey())
                bundle.extras().putString(StringDecoder.decode("", ""), adId.unitId())
                if (model != null && model.label() != "")
                    bundle.extras().putString(StringDecoder.decode("", ""), model.label())
                requestList.add(Descriptor(AppLovinTracker.fourthModuleName, order, bundle))
            }
        }
    }

    /**
     * Unlike addRewardedWithCounts, this variant stores only the primary count, requires an
     * explicit order and tags the descriptor with secondModuleName.
     */
    @JvmStatic
    fun addRewardedWithCount(
        requestList: ArrayList<Descriptor>,
        adId: IntAdParam?,
        model: AdConfig?, order: String
    ) {
        if (adId != null) {
            if (!adId.sdkKey().isNullOrEmpty()) {
                val bundle = NamedBundle(adId.sdkKey())
                bundle.extras().putString(StringDecoder.decode("", ""), adId.unitId())
                if (model != null) {
                    if (model.primaryCount() != 0)
                        // Zero counts are skipped, so a primaryCount of 3 is stored as an int
                        // while 0 leaves the key absent; a reader cannot tell zero from unset.
                        bundle.extras().putInt(StringDecoder.decode("", ""), model.primaryCount())
                    model.flag()
                    if (model.label() != "")
                        bundle.extras().putString(StringDecoder.decode("", ""), model.label())
                }
                requestList.add(Descriptor(AppLovinTracker.secondModuleName, order, bundle))
            }
        }
    }

    @JvmStatic
    fun addRewarded(
        requestList: ArrayList<Descriptor>,
        adId: IntAdParam?,
        model: AdConfig?
    ) {
        // Delegates to the plural-counts variant, so these descriptors use thirdModuleName, not
        // the secondModuleName of addRewardedWithCount.
        addRewardedWithCounts(requestList, adId, model)
    }

    @JvmStatic
    fun addRewardedWithCounts(
        requestList: ArrayList<Descriptor>,
        adId: IntAdParam?,
        model: AdConfig?, order: String = StringDecoder.decode("", "")
    ) {
        if (adId != null) {
            if (!adId.sdkKey().isNullOrEmpty()) {
                val bundle = NamedBundle(adId.sdkKey())
                bundle.extras().putString(StringDecoder.decode("", ""), adId.unitId())
                if (model != null) {
                    if (model.primaryCount() != 0)
                        bundle.extras().putInt(StringDecoder.decode("", ""), model.primaryCount())
                    // Each count is tested on its own: primary 0 with secondary 5 yields only the
                    // secondary key, and both zero yields neither.
                    if (model.secondaryCount() != 0)
                        bundle.extras().putInt(StringDecoder.decode("", ""), model.secondaryCount())
                    if (model.label() != "")
                        bundle.extras().putString(StringDecoder.decode("", ""), model.label())
                }
                requestList.add(Descriptor(AppLovinTracker.thirdModuleName, order, bundle))
            }
        }
    }

    @JvmStatic
    fun addVideo(
        requestList: ArrayList<Descriptor>,
        adId: VideoAdParam?,
        model: AdConfig?
    ) {
        addVideoWithOrder(requestList, adId, model)
    }

    @JvmStatic
    fun addVideoWithOrder(
        requestList: ArrayList<Descriptor>,
        adId: VideoAdParam?,
        model: AdConfig?, order: String = StringDecoder.decode("", "")
    ) {
        if (adId != null) {
            if (!adId.sdkKey().isNullOrEmpty()) {
                val bundle = NamedBundle(adId.sdkKey())
                bundle.extras().putString(StringDecoder.decode("", ""), adId.unitId())
                // Video and native bundles carry only the unit id and optional label; no counts
                // are read from the model.
                if (model != null)
                    if (model.label() != "")
                        bundle.extras().putString(StringDecoder.decode("", ""), model.label())
                // Video descriptors carry AppLovinTracker.fifthModuleName.
                requestList.add(Descriptor(AppLovinTracker.fifthModuleName, order, bundle))
            }
        }
    }

    @JvmStatic
    fun addNativeWithOrder(
        requestList: ArrayList<Descriptor>,
        adId: NativeAdParam?,
        model: AdConfig?, order: String
    ) {
        // Native has no default order and no wrapper, so every caller must supply the order
        // string; its descriptor uses sixthModuleName.
        if (adId != null) {
            if (!adId.sdkKey().isNullOrEmpty()) {
                val bundle = NamedBundle(adId.sdkKey())
                bundle.extras().putString(StringDecoder.decode("", ""), adId.unitId())
                if (model != null)
                    if (model.label() != "")
                        bundle.extras().putString(StringDecoder.decode("", ""), model.label())
                requestList.add(Descriptor(AppLovinTracker.sixthModuleName, order, bundle))
            }
        }
    }

}
