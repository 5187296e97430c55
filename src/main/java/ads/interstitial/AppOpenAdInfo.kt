/*
 * Provides an AdFallbackProvider whose getAdUnitId joins a decoded prefix, "@" and getSuffix of
 * adUnitId.
 */
package ads.interstitial

import ads.base.AdFallbackProvider
import app.base.StringDecoder

class AppOpenAdInfo : AdFallbackProvider(){
    companion object {
        @JvmField
        val prefKeyPrimary = StringDecoder.decode("", "")
        @JvmField
        val prefKeySecondary = StringDecoder.decode("", "")
    }
    private var adUnitId: String = "";
    private val prefix  = StringDecoder.decode("", "")
    override fun getAdUnitId(): String {
        return prefix + "@" + getSuffix(adUnitId)
    }
}
