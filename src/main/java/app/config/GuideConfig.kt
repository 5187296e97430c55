package app.config

import android.content.Context

/**
 * Switches of the guides. The heart-rate guide's remote switch is not served, so it stays on.
 */
object GuideConfig {
    @JvmStatic
    fun isHeartRateGuideEnabled(context: Context): Boolean = true
}
