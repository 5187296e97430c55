/*
 * A fallback provider whose only custom behaviour is the unit id it reports, formed from its tag
 * and the suffix of sourceId. The companion fields are exposed to Java as static fields.
 */
package ads

import app.base.StringDecoder
import ads.base.AdFallbackProvider

class NoFillAdProvider : AdFallbackProvider() {

    companion object {
        @JvmField
        val ID_PREFIX = StringDecoder.decode("", "")
        @JvmField
        val STORAGE_KEY = StringDecoder.decode("", "")
        @JvmField
        val SETTINGS_KEY = StringDecoder.decode("", "")
    }

    private var sourceId: String = ""
    private val adTag: String = StringDecoder.decode("", "")

    override fun getAdUnitId(): String = "$adTag@${getSuffix(sourceId)}"
}
