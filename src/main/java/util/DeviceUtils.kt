package util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import dbutil.DaoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo

/** The heart-rate data the home card shows (read through DaoUtil), and the measure screen's first visit. */
class DeviceUtils {
    companion object {
        private const val PREFS = "heart_rate_state"
        private const val KEY_VISITED = "measure_visited"

        /** The user has at least one heart rate measured and not deleted. */
        @JvmStatic
        fun hasHeartRateData(context: Context?): Boolean =
            context != null && latest(context) != null

        /** Loads the latest measured heart rate off the main thread and hands it (or null) to the callback. */
        @JvmStatic
        fun loadLatestHeartRate(owner: LifecycleOwner, callback: (HeartRateInfo?) -> Unit) {
            val context = (owner as? androidx.fragment.app.Fragment)?.context ?: owner as? Context ?: return
            owner.lifecycleScope.launch {
                val info = withContext(Dispatchers.IO) { latest(context.applicationContext) }
                callback(info)
            }
        }

        /** The measure screen was never opened before. */
        @JvmStatic
        fun isNewUser(context: Context): Boolean =
            !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_VISITED, false)

        @JvmStatic
        fun markVisit(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_VISITED, true).apply()
        }

        private fun latest(context: Context): HeartRateInfo? =
            DaoUtil.queryRecordsInRange(context, false, 0L, Long.MAX_VALUE)?.firstOrNull()
    }
}
