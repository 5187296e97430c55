/*
 * Registers each ad provider class with AdRegistry, pairing it with a factory that builds a fresh
 * instance, and keeps the key string that each register call returns. The registrations run once,
 * in declaration order, when the object is first initialized, so reading any key triggers all of
 * them. It also offers a switch to child-directed ad requests.
 */
package ads

import app.base.StringDecoder
import ads.base.AdProvider
import ads.base.AdRegistry
import ads2.InterstitialAdProvider
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

object AdProviderRegistry {

    @JvmField
    val BANNER_KEY_NAME = StringDecoder.decode("", "")
    @JvmField
    val INTERSTITIAL_KEY_NAME = StringDecoder.decode("", "")
    @JvmField
    val REWARDED_KEY_NAME = StringDecoder.decode("", "")
    @JvmField
    val NATIVE_KEY_NAME = StringDecoder.decode("", "")

    /**
     * Each key holds whatever AdRegistry.register returns for its class, so callers look providers
     * up with these fields rather than with the class.
     */
    @JvmField
    val bannerKey: String = AdRegistry.register(BannerAdProvider::class.java, ::createBannerProvider)

    @JvmField
    val interstitialKey: String = AdRegistry.register(InterstitialAdProvider::class.java, ::createInterstitialProvider)

    @JvmField
    val rewardedKey: String = AdRegistry.register(RewardedAdProvider::class.java, ::createRewardedProvider)

    @JvmField
    val nativeKey: String = AdRegistry.register(AdManagerInterstitial::class.java, ::createNativeProvider)

    @JvmField
    val noFillKey: String = AdRegistry.register(NoFillAdProvider::class.java, ::createNoFillProvider)

    @JvmField
    val appOpenKey: String = AdRegistry.register(AppOpenAdManager::class.java, ::createAppOpenProvider)

    private fun createBannerProvider(): AdProvider = BannerAdProvider()

    private fun createNativeProvider(): AdProvider = AdManagerInterstitial()

    private fun createInterstitialProvider(): AdProvider = InterstitialAdProvider()

    private fun createRewardedProvider(): AdProvider = RewardedAdProvider()

    private fun createAppOpenProvider(): AdProvider = AppOpenAdManager()

    private fun createNoFillProvider(): AdProvider = NoFillAdProvider()

    @JvmStatic
    fun applyChildSafeRequestConfiguration() {
        // Starting from the current configuration through toBuilder keeps any settings made
        // elsewhere and changes only the child-directed tag and the maximum content rating.
        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            .setMaxAdContentRating(
                StringDecoder.decode("", "")
            )
            .build()
        // The request configuration is global to the Mobile Ads SDK, so it affects every later
        // request from every provider, not just the one that called this.
        MobileAds.setRequestConfiguration(requestConfiguration)
    }
}
