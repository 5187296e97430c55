/*
 * Runs a set of analytics checks at most once per calendar day per process, plus a few standalone
 * checks that callers invoke directly. runPeriodicChecks is the daily path: it compares now with
 * lastRunTime, stores now, then runs the first-prompt, weekly, DAU, pending-notice and
 * daily-reminder checks in that order. Because lastRunTime is updated first, checkFirstPrompt and
 * checkWeeklyPrompt read today's time from it. The other public checks share no state with that
 * path and report through AnalyticsReporter on their own.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.config2.FeatureFlags as AppConfig
import app.config2.DateUtil
import app.constants.PermissionKeys
import app.device.DeviceUtils
import prefs.PrefsReader
import keepalive.DeviceChecker
import keepalive.reportDau
import permission.PermissionUtil

object AppGate {

    /**
     * Millis of the last call that passed the day check in runPeriodicChecks, 0 until then. It
     * lives only in memory, so a new process runs the checks again on its first call.
     */
    private var lastRunTime = 0L

    /**
     * Acts only when feature 95 is on and isFirstOccurrence passes. The getCount value is used as
     * a timestamp: when it is nonzero and on a different day than lastRunTime (today, during
     * runPeriodicChecks), one UV goes under uvKey, as event if permission is granted and ret
     * otherwise.
     */
    private fun checkFirstPrompt(context: Context) {
        if (!FeatureFlags.isFeature95(context)) return

        val group = StringDecoder.decode("", "")
        val event = StringDecoder.decode("", "")
        val ret = StringDecoder.decode("", "")

        if (!AnalyticsReporter.isFirstOccurrence(context, group, event)) return

        val firstTime = AnalyticsReporter.getCount(context, group)

        if (firstTime != 0L && !DateUtil.isSameDay(firstTime, lastRunTime)) {

            val uvKey = AnalyticsReporter.buildUvKey(StringDecoder.decode("", ""))
            val permission = PermissionUtil.hasPermission(context)
            if (permission) {
                AnalyticsReporter.recordUvOnce(context, group, event, uvKey)
            } else {
                AnalyticsReporter.recordUvOnce(context, group, ret, uvKey)
            }
        }
    }

    /**
     * Counts days inclusively from the stored first date to today's key. A first date six days
     * back gives 6 + 1 = 7, which reaches the threshold and records a UV. A negative first date or
     * feature 96 being off returns early.
     */
    private fun checkWeeklyPrompt(context: Context) {
        if (!FeatureFlags.isFeature96(context)) return
        val firstTime = AppSettings.getFirstDate(context)
        if (firstTime < 0) return

        val days = DateUtil.daysBetweenKeys(firstTime, DateUtil.keyFromMillis(lastRunTime)) + 1

        if (days >= 7) {
            val group = StringDecoder.decode("", "")
            val ret = StringDecoder.decode("", "")

            val uvKey = AnalyticsReporter.buildUvKey(StringDecoder.decode("", ""))
            val permission = PermissionUtil.hasPermission(context)

            if (permission) {
                AnalyticsReporter.recordUvOnce(context, group, ret, uvKey)
            } else {
                AnalyticsReporter.recordUvOnce(context, group, ret, uvKey)
            }
        }

    }

    /**
     * False when canUseNotificationChannels is false. Below Android 10 (Q) it is otherwise true
     * with no lookup, and from Q on it is true unless the checked permission is denied.
     */
    fun hasRequiredPermission(ctx: Context): Boolean {
        if (!DeviceUtils.canUseNotificationChannels(ctx)) {
            return false
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(
                    ctx,
                    StringDecoder.decode("", "")
                ) != PackageManager.PERMISSION_DENIED
    }

    fun runPeriodicChecks(context: Context?) {
        if (context == null) return
        val currentTime = System.currentTimeMillis()
        // 只在天数变化时执行
        if (DateUtil.isSameDay(currentTime, lastRunTime)) {
            return
        }

        // Stored before the checks run, so if one throws, the day still counts as handled and
        // later calls today return early.
        lastRunTime = currentTime
        // 各种检查
        checkFirstPrompt(context)
        checkWeeklyPrompt(context)

        reportDau(context)

        checkPendingNotice(context)

        checkDailyReminder(context)

    }

    /**
     * Returns when the pending-notice preference is missing or empty. Otherwise it records one
     * daily UV, choosing between two group and event pairs by whether the daily step reminder is
     * enabled. The return keeps the second call from also running.
     */
    fun checkPendingNotice(ctx: Context) {
        if (TextUtils.isEmpty(
                PrefsReader.getString(
                    ctx,
                    PermissionKeys.PENDING_NOTICE.toKey(), ""
                )
            )
        ) {
            return
        }
        val ret = StringDecoder.decode("", "")

        if (AppConfig.isDailyStepReminderEnabled(ctx)) {
            AnalyticsReporter.recordDailyUv(
                ctx,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                ret
            )
            return
        }
        AnalyticsReporter.recordDailyUv(
            ctx,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            ret
        )
    }

    /**
     * Returns early for a null, finishing or destroyed activity, under the same gates as
     * hasRequiredPermission, without an ActivityManager, and below Android 9 (P), where
     * isBackgroundRestricted does not exist.
     */
    fun checkBackgroundRestriction(activity: Activity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (!DeviceUtils.canUseNotificationChannels(activity)) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(
                activity,
                StringDecoder.decode("", "")
            ) == PackageManager.PERMISSION_DENIED
        ) {
            return
        }

        val manager =
            activity.getSystemService(StringDecoder.decode("", "")) as? ActivityManager ?: return

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }

        try {
            val restricted = manager.isBackgroundRestricted
            val isNo =
                NotificationUtils.hasNotification(activity, 1)
            val ret = StringDecoder.decode("", "")

            // The two flags give four outcomes, each recording a different daily UV: restricted
            // with hasNotification false, restricted with it true, unrestricted with it false, and
            // unrestricted with it true. Any exception here is printed and swallowed.
            if (restricted && !isNo) {
                AnalyticsReporter.recordDailyUv(
                    activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    ret
                )
            } else if (restricted) {
                AnalyticsReporter.recordDailyUv(
                    activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    ret
                )
            } else if (!isNo) {
                AnalyticsReporter.recordDailyUv(
                    activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    ret
                )
            } else {
                AnalyticsReporter.recordDailyUv(
                    activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    ret
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the goal from config preferences with a default of 6000 and records the UV pair once
     * steps reach it. Against the default, 6000 qualifies and 5999 does not.
     */
    fun checkStepGoal(context: Context?, steps: Int) {
        if (context == null) return

        val goalsPrefs = AppSettings.getConfigPreferences(context)
        val goalSteps = goalsPrefs.getInt(
            StringDecoder.decode("", ""), 6000
        )
        if (steps >= goalSteps) {
            AnalyticsReporter.recordDailyUvPair(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    }

    /**
     * Skipped unless isKeepAliveSupported is true. The recorded value is the AppConfig group
     * converted to text.
     */
    fun checkDailyReminder(ctx: Context) {
        if (!DeviceChecker.isKeepAliveSupported(ctx)) {
            return
        }
        val ret = StringDecoder.decode("", "")
        AnalyticsReporter.recordDailyUv(
            ctx, StringDecoder.decode("", ""),
            AppConfig.getXiaomiLockGroup(ctx).toString(), ret
        )
    }
}
