/*
 * Manages a launcher shortcut for today's steps through ShortcutManager on Android O and later.
 * Both builders make a ShortcutInfo from the shortcutTodaySteps label and the ic_shortcut_today
 * icon, with an intent to EmptyActivity that carries an int extra of 1. requestPinShortcut asks
 * the launcher to pin the shortcut, while canRequestPinShortcut and hasPinnedShortcut search the
 * pinned shortcuts for an id. createShortcutIfNeeded uses a stored int marker to refresh a
 * shortcut that is already pinned. Each ShortcutManager call is wrapped in a try block that prints
 * and swallows exceptions, and DeviceChecks.isSpecialSdk9Device turns off building and pinning.
 */
package app.util

import android.annotation.TargetApi
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import steptracker.stepcounter.pedometer.R
import app.base.StringDecoder
import steptracker.stepcounter.pedometer.activity.EmptyActivity

class ShortcutHelper {

    companion object {
        private val shortcutId = StringDecoder.decode("", "")
        @JvmField
        val shortcutAction = StringDecoder.decode("", "")

        /**
         * This method is private, so it runs only from createShortcutIfNeeded, and only after
         * hasPinnedShortcut has returned true.
         */
        private fun createShortcut(context: Context) {
            // ShortcutManager and ShortcutInfo exist from API 26, so on older devices this does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppLogger.logger().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                if (!DeviceChecks.isSpecialSdk9Device())
                    try {
                        // The !! throws if the service is missing, and the catch below turns that
                        // into a printed stack trace.
                        val shortcutManager = context.getSystemService(ShortcutManager::class.java)!!
                        val shortcutIntent = Intent(StringDecoder.decode("", ""))
                        // With both flags, an EmptyActivity already in the task is brought
                        // forward, the activities above it are finished, and no new copy is
                        // stacked.
                        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        shortcutIntent.putExtra(StringDecoder.decode("", ""), 1)
                        // setClass makes the intent explicit, so it goes to EmptyActivity whatever
                        // action string it carries.
                        shortcutIntent.setClass(context, EmptyActivity::class.java)
                        val shortcut = ShortcutInfo.Builder(
                            context,
                            StringDecoder.decode("", "")
                        )
                            .setShortLabel(context.getString(R.string.shortcutTodaySteps))
                            .setLongLabel(context.getString(R.string.shortcutTodaySteps))
                            .setIntent(shortcutIntent)
                            .setIcon(
                                Icon.createWithResource(
                                    context,
                                    R.drawable.ic_shortcut_today
                                )
                            )
                            .build()
                        // updateShortcuts only changes existing shortcuts that have the same id
                        // and never adds one, which is why the caller checks for a pinned shortcut
                        // first.
                        shortcutManager.updateShortcuts(arrayListOf(shortcut))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
            }
        }

        /**
         * TargetApi only silences lint and does not check the version, so callers must make sure
         * the device runs API 26 or later, for example through canRequestPinShortcut.
         */
        @TargetApi(Build.VERSION_CODES.O)
        fun requestPinShortcut(activity: Activity) {
            if (!DeviceChecks.isSpecialSdk9Device())
                try {
                    val shortcutManager = activity.getSystemService(ShortcutManager::class.java)!!
                    val shortcutIntent = Intent(StringDecoder.decode("", ""))
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    shortcutIntent.putExtra(StringDecoder.decode("", ""), 1)
                    shortcutIntent.setClass(activity, EmptyActivity::class.java)
                    val shortcut = ShortcutInfo.Builder(
                        activity,
                        StringDecoder.decode("", "")
                    )
                        .setShortLabel(activity.getString(R.string.shortcutTodaySteps))
                        .setLongLabel(activity.getString(R.string.shortcutTodaySteps))
                        .setIntent(shortcutIntent)
                        .setIcon(
                            Icon.createWithResource(
                                activity,
                                R.drawable.ic_shortcut_today
                            )
                        )
                        .build()
                    // This builds the result intent for a successful pin, and setPackage below
                    // limits its broadcast to one package.
                    val shortcutInfo = shortcutManager.createShortcutResultIntent(shortcut)
                    shortcutInfo.setPackage(StringDecoder.decode("", ""))
                    // The system fires this IntentSender only when the user accepts the pin.
                    // Request code 0 means equal intents share one PendingIntent, and
                    // FLAG_IMMUTABLE stops its extras from being changed.
                    shortcutManager.requestPinShortcut(
                        shortcut,
                        PendingIntent.getBroadcast(
                            activity, 0, shortcutInfo, PendingIntent.FLAG_IMMUTABLE
                        ).intentSender
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
        }

        fun createShortcutIfNeeded(context: Context?) {
            // On a device below O, or with a null context, nothing runs and the marker stays
            // unwritten.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
                // the stored marker makes the pinned shortcut refresh run only once
                if (AppSettings.getIntPref(
                        context,
                        StringDecoder.decode("", ""),
                        0
                    ) != 2
                ) {
                    // The marker is stored before the pinned check, so a first call made when
                    // nothing is pinned still uses up the single attempt.
                    AppSettings.setIntPref(
                        context,
                        StringDecoder.decode("", ""),
                        2
                    )
                    if (hasPinnedShortcut(context))
                        createShortcut(context)
                }
            }
        }

        /**
         * Returns true only on O or later, when the launcher supports pin requests and no pinned
         * shortcut has the searched id. Any exception gives false.
         */
        fun canRequestPinShortcut(activity: Activity): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false
            }
            try {
                val shortcutManager = activity.getSystemService(ShortcutManager::class.java)!!
                if (shortcutManager.isRequestPinShortcutSupported) {
                    val shortcuts = shortcutManager.pinnedShortcuts
                    for (info in shortcuts) {
                        if (info.id == StringDecoder.decode("", "")) {
                            return false
                        }
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Does the same scan as canRequestPinShortcut but skips the support check. A device below
         * O, or a thrown exception, gives false.
         */
        fun hasPinnedShortcut(context: Context): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                return false
            try {
                val shortcutManager = context.getSystemService(ShortcutManager::class.java)!!
                val shortcuts = shortcutManager.pinnedShortcuts
                for (info in shortcuts)
                    if (info.id == StringDecoder.decode("", ""))
                        return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }
}
