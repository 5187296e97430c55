/*
 * Keeps a second tab badge in step with a boolean setting and tells other screens when it changes.
 * refreshState hides the badge when FeatureFlags.isFeature147 is true and otherwise shows the
 * result of AppSettings.boolPref, called with a null value and a default of true. saveState passes
 * the new value to AppSettings.boolPref and updates the badge at the same time. broadcastState
 * sends the value in a local broadcast with the stats_steps layout id, the same id that hasIcon
 * compares against the active fragment's layout.
 */
package app.util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.StringDecoder
import app.fragments.ReceiverFragment
import app.lottie.TabViewStyler
import pedometer.steptracker.calorieburner.stepcounter.R

class ReminderHelper {

    companion object {
        @JvmField
        val channel = StringDecoder.decode("", "")
        @JvmField
        val prefKey = StringDecoder.decode("", "")

        @JvmStatic
        fun refreshState(context: Context) {
            if (FeatureFlags.isFeature147(context))
                TabViewStyler.setShowSecondBadge(false)
            else
                TabViewStyler.setShowSecondBadge(
                    AppSettings.boolPref(
                        context,
                        StringDecoder.decode("", ""),
                        null,
                        true
                    )
                )
        }

        @JvmStatic
        fun hasIcon(activeFragment: ReceiverFragment?) :Boolean {
            // With a null fragment the left side is null, which never equals the layout id, so the
            // result is false.
            return activeFragment?.getLayoutId() == R.layout.stats_steps
        }

        @JvmStatic
        fun broadcastState(context: Context, hasProReminder : Boolean) {
            val intent = Intent(StringDecoder.decode("", ""))
            intent.putExtra(StringDecoder.decode("", ""), hasProReminder)
            intent.putExtra(StringDecoder.decode("", ""), R.layout.stats_steps)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        @JvmStatic
        fun saveState(context: Context, hasProReminder: Boolean) {
            AppSettings.boolPref(context, StringDecoder.decode("", ""), hasProReminder, true)
            TabViewStyler.setShowSecondBadge(hasProReminder)
        }
    }
}
