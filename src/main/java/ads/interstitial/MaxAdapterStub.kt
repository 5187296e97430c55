/*
 * Ad adapter that keeps a log tag, an ad unit id, a type code and a ratio, and builds its describe
 * text from the tag and a suffix of the unit id.
 */
package ads.interstitial

import ads.base.AdAdapterBase
import app.base.StringDecoder

class MaxAdapterStub : AdAdapterBase() {
    private val logTag = StringDecoder.decode("", "")
    private var adUnitId = ""
    private var typeCode = Defaults.defaultTypeCode
    private var ratio = 1.7758986f

    companion object {
        @JvmField
        val keyOne = StringDecoder.decode("", "")
        @JvmField
        val keyTwo = StringDecoder.decode("", "")
        @JvmField
        val keyThree = StringDecoder.decode("", "")
        @JvmField
        val keyFour = StringDecoder.decode("", "")
    }

    /**
     * Uses the same tag@suffix form that the native provider's getAdUnitId returns.
     */
    override val describe: String
        get() = logTag + "@" + getSuffix(adUnitId)
}
