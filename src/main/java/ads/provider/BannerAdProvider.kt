/*
 * Android banner ad adapter that extends AdAdapterBase and builds its ad unit id from a decoded
 * tag and its placement id.
 */
package ads.provider

import ads.base.AdAdapterBase
import app.base.StringDecoder

public class BannerAdProvider : AdAdapterBase() {
    private val tag: String = StringDecoder.decode("", "")
    private var adId: String = ""
    private var placementId: String = ""
    private var bannerSize: Int = AdLayouts.bannerLayout

    /**
     * Returns the tag followed by whatever getSuffix yields for placementId.
     */
    override fun getAdUnitId(): String {
        return tag + "" + getSuffix(placementId)
    }

    companion object {
        @JvmField
        val adIdKey: String = StringDecoder.decode("", "")
        @JvmField
        val placementKey: String = StringDecoder.decode("", "")
        @JvmField
        val sizeKey: String = StringDecoder.decode("", "")
        @JvmField
        val extraKey: String = StringDecoder.decode("", "")
    }
}
