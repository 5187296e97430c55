package ads2

import ads.tracking.CrashReporter
import ads.util.SdkInitializer
import android.content.Context
import android.os.Bundle
import app.base.StringDecoder
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsReporter {

    /**
     * Adds the value from the bundle to the stored total and logs an event once the total reaches 0.01.
     *
     * @param context     Context
     * @param bundleInfo  Bundle holding the value to add; nothing happens when null.
     */
    @JvmStatic
    fun logRevenue(context: Context, bundleInfo: Bundle?) {
        bundleInfo ?: return

        val current = bundleInfo.getDouble(StringDecoder.decode("", "")).toFloat()
        val accumulated = FloatPreferences.getAccumulated(context)
        val micro = accumulated + current

        logIfDebug(context, StringDecoder.decode("", "") + accumulated + StringDecoder.decode("", "") + current + StringDecoder.decode("", "") + micro)

        // the total must be at least 0.01 before it is logged
        if (micro < 0.01) {
            FloatPreferences.setAccumulated(context, micro)
            return
        }

        val bundle = Bundle().apply {
            putDouble(StringDecoder.decode("", ""), micro.toDouble())
            putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }

        logFirebaseEvent(context, StringDecoder.decode("", ""), bundle)

        FloatPreferences.setAccumulated(context, 0f)
    }

    private fun logIfDebug(context: Context, message: String) {
        if (SdkInitializer.debugEnabled) {
            CrashReporter.getInstance().logMessage(context, message)
        }
    }

    private fun logFirebaseEvent(context: Context, event: String, bundle: Bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        logIfDebug(context, StringDecoder.decode("", "") + event + StringDecoder.decode("", "") + bundle)
    }

}
