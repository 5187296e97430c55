/*
 * Tracks days per week and reports analytics once three such days are reached. checkWeeklyStreak
 * marks today in a seven-bit mask kept in a stored string. updateWeeklyHistory counts history days
 * that reached the step goal. Both depend on getWeekStartDay, which caches a Calendar day of week
 * in cachedDay and saves today's weekday on first use. Both return early without a week start, or
 * when isEligible finds no suitable visible activity. saveWeekStart and markFirstLaunch update a
 * stored int as notification permission turns off or on.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.config2.DateUtil
import app.config2.StepHistoryManager
import app.lifecycle2.AppLifecycleObserver
import app.timeline2.DailyUsage
import steptracker.stepcounter.pedometer.activity.EmptyActivity
import steptracker.stepcounter.pedometer.activity.SplashActivity
import java.util.Calendar
import java.util.Locale

/**
 * All state lives in the companion StreakManager, so its fields are process-wide and shared by
 * every caller.
 */
class WeekStreakHelper {
    companion object StreakManager {
        /**
         * isEligible sets this to true each time it rejects an activity; this class never sets it
         * back to false.
         */
        @JvmField
        var suppressed = false

        private val logTag = StringDecoder.decode("", "")

        /**
         * Week start day held after the first lookup, with -1 meaning not loaded yet. Once set it
         * is never re-read from settings, so a changed stored value takes effect only in a new
         * process.
         */
        private var cachedDay = -1

        /**
         * Entry point for fresh history records; it only forwards to updateWeeklyHistory.
         */
        @JvmStatic
        fun onNewHistory(
            context: Context?,
            historyRecords: ArrayList<DailyUsage>?,
        ) {
            StreakManager.updateWeeklyHistory(context, historyRecords)
        }


        /**
         * Counts days from startKey to endKey inclusive whose totalCount reaches the goal. It
         * passes the count to AnalyticsReporter.checkAndLogSubStatus, whose boolean result goes on
         * to onCountDialogResult.
         */
        private fun showWeekCount(context: Context, startKey: Long, endKey: Long) {
            val records = StepHistoryManager.ensureRecords()
            val goal = AppSettings.getGoalSteps(context)

            var count = 0
            for (r in records) {
                val key = r.day
                if (startKey <= key && key <= endKey && r.totalCount >= goal) {
                    count++
                }
                // The break assumes ensureRecords lists newest first, so the first record older
                // than startKey ends the scan. Example: keys 7, 6, 5, 4 with startKey 5 and endKey
                // 7 check 7, 6 and 5, then stop at 4.
                if (r.day < startKey) break
            }

            AnalyticsReporter.checkAndLogSubStatus(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                count.toString()
            ) { ok ->
                onCountDialogResult(context, ok)
            }
        }

        /**
         * Stores 1 only when the callback reports success; a false result writes nothing.
         */
        private fun onCountDialogResult(context: Context, ok: Boolean) {
            if (ok) {
                AppSettings.getOrSetInt(
                    context,
                    StringDecoder.decode("", ""),
                    1,
                    0
                )
            }
        }

        /**
         * Takes the context itself if it is an Activity, otherwise the top of ActivityStack. With
         * neither, it returns false without touching suppressed.
         */
        private fun isEligible(context: Context): Boolean {
            val activity = (context as? Activity)
                ?: ActivityStack.getInstance().getTopActivity()
            ?: return false

            // The splash and empty screens, and a moment with no started activities, are rejected
            // and mark suppressed.
            if (activity is SplashActivity || activity is EmptyActivity) {
                suppressed = true
                return false
            }
            if (AppLifecycleObserver.getStartedActivityCount() <= 0) {
                suppressed = true
                return false
            }
            return true
        }

        /**
         * Returns a Calendar.DAY_OF_WEEK value (1 = Sunday through 7 = Saturday), or -1 for a null
         * context with nothing cached. It looks first in cachedDay, then in the saved setting,
         * then uses today's weekday. The weekday fallback is saved and cached.
         */
        fun getWeekStartDay(context: Context?): Int {
            // The cache is checked before the null-context check, so a null context still gets a
            // cached value.
            if (cachedDay != -1) return cachedDay

            if (context == null) return -1

            // The null value argument makes this a read, with -1 as the fallback that the check
            // below relies on.
            val saved = AppSettings.getOrSetInt(
                context,
                StringDecoder.decode("", ""),
                null,
                -1
            )
            if (saved != -1) {
                cachedDay = saved
                return saved
            }

            // Default to the current day of the week
            val cal = Calendar.getInstance()
            // Each branch maps a weekday to its own Calendar constant (MONDAY is 2 through
            // SATURDAY 7, and SUNDAY falls to else as 1), so the default is just today's
            // DAY_OF_WEEK. Example: a first call on a Thursday makes 5 the week start.
            val day = when (cal[Calendar.DAY_OF_WEEK]) {
                Calendar.MONDAY -> Calendar.MONDAY
                Calendar.TUESDAY -> 3
                Calendar.WEDNESDAY -> 4
                Calendar.THURSDAY -> 5
                Calendar.FRIDAY -> 6
                Calendar.SATURDAY -> 7
                else -> 1
            }
            AppSettings.getOrSetInt(
                context,
                StringDecoder.decode("", ""),
                day,
                -1
            )
            cachedDay = day
            // The notification permission is stored as 1 or 0 only on this first-default path; a
            // cached or saved start day skips it.
            val hasPermission: Int =
                if (AppSettings.areNotificationsEnabled(context)) 1 else 0
            if (AppSettings.isDebugLogEnabled()) {
                Log.d(StringDecoder.decode("", ""), "" + hasPermission)
            }

            AppSettings.getOrSetInt(
                context,
                StringDecoder.decode("", ""),
                hasPermission,
                -1
            )
            return day
        }

        /**
         * Marks today in the current week's seven-bit day mask without checking steps. It logs
         * when three distinct days are marked and asks showWeekCount for the goal count. It does
         * nothing without a week start or an eligible activity.
         */
        fun checkWeeklyStreak(context: Context?) {
            if (context == null) return
            getWeekStartDay(context)
            val startDay = getWeekStartDay(context)
            if (startDay != -1 && isEligible(context)) {
                val today = Calendar.getInstance()
                val now = today.time
                val startCal = Calendar.getInstance()
                startCal.time = now
                // Days since the week start, from 0 to 6; adding 7 keeps the dividend non-negative
                // before the modulo. Example: startDay 5 (Thursday) and today Tuesday (3) gives (3
                // - 5 + 7) % 7 = 5.
                val todayDayIndex = (startCal[Calendar.DAY_OF_WEEK] - startDay + 7) % 7
                // Moves startCal back to the week start; Calendar.add also carries across month
                // and year ends.
                startCal.add(Calendar.DAY_OF_YEAR, -todayDayIndex)
                val startKey = DateUtil.keyFromMillis(startCal.timeInMillis).toString()

                val startDate = AppSettings.getOrSetString(
                    context,
                    StringDecoder.decode("", ""),
                    null,
                    ""
                )!!
                val wasSuccess = AppSettings.getOrSetInt(
                    context,
                    StringDecoder.decode("", ""),
                    null,
                    0
                )

                // The stored value must split into at least three parts: the week key, a flag
                // compared with a fixed string, and the mask as binary digits. Fewer parts leave
                // an empty key, false and 0.
                val parts = startDate.split(StringDecoder.decode("", ""))
                val storedDate = if (parts.size >= 3) parts[0] else ""
                var keepStreak = if (parts.size >= 3)
                    parts[1] == StringDecoder.decode("", "")
                else false
                // Reads the mask in base 2; any digit other than 0 or 1 throws
                // NumberFormatException and resets the mask to 0.
                var days = try {
                    if (parts.size >= 3) {
                        parts[2].toInt(2)
                    } else 0
                } catch (e: NumberFormatException) {
                    0
                }


                // A stored key that differs from this week's key means a new week, so the mask,
                // keepStreak and the reported marker all restart.
                val dateSame = storedDate == startKey
                if (!dateSame) {
                    days = 0
                }
                if (!dateSame) {
                    keepStreak = false
                }
                var alreadyReported = false
                if (!dateSame) {
                    AppSettings.getOrSetInt(
                        context,
                        StringDecoder.decode("", ""),
                        0,
                        0
                    )
                } else {
                    // In the same week, a non-zero stored int blocks shouldLogWeek.
                    alreadyReported = (wasSuccess != 0)
                }

                // Mark today's bit; bit 6 is the first day of the week
                days = days or (1 shl (6 - todayDayIndex))
                // bitCount is the number of distinct marked days; repeat calls on one day set the
                // same bit. Example: days 0, 1 and 2 set bits 6, 5 and 4, giving mask 1110000
                // (112) and a count of 3.
                val successThisWeekCount = Integer.bitCount(days)
                // The streak event needs three days and keepStreak false; the week count needs
                // three days and no earlier report this week.
                val shouldLogStreak = successThisWeekCount >= 3 && !keepStreak
                val shouldLogWeek = successThisWeekCount >= 3 && !alreadyReported
                // One stored string is chosen when the streak event fires now, another when no
                // streak is kept, and a third when keepStreak was already true.
                val badge =
                    if (shouldLogStreak) StringDecoder.decode("", "")
                    else if (!keepStreak) StringDecoder.decode("", "") else StringDecoder.decode("", "")


                // toBinaryString then toInt turns the mask into a decimal int with the same
                // digits, so 112 becomes 1110000, and toInt(2) reads it back as 112 on the next
                // call. The largest mask, 1111111, fits in an Int.
                val dayStr = String.format(
                    Locale.ENGLISH,
                    StringDecoder.decode("", ""),
                    Integer.toBinaryString(days).toInt()
                )

                val newDate = startKey + "" + badge + "" + dayStr
                AppSettings.getOrSetString(
                    context,
                    StringDecoder.decode("", ""),
                    newDate,
                    ""
                )
                if (AppSettings.isDebugLogEnabled()) {
                    Log.d(StringDecoder.decode("", ""), "" + newDate + "  " + shouldLogStreak)
                    Log.d(StringDecoder.decode("", ""), "" + shouldLogWeek)
                }

                if (shouldLogStreak) {
                    AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                if (shouldLogWeek) {
                    // Passing the week-start key and today's key counts goal days so far this
                    // week, not the whole week.
                    showWeekCount(context, DateUtil.keyFromCalendar(startCal), DateUtil.keyFromCalendar(today))
                }
            }
        }

        /**
         * Counts how many days of the current week in historyRecords reached the step goal and
         * logs an event once three are found. It needs a context, an eligible activity, non-empty
         * records and a known week start.
         */
        fun updateWeeklyHistory(context: Context?, historyRecords: ArrayList<DailyUsage>?) {
            if (context == null) return
            if (!isEligible(context)) return
            if (historyRecords == null || historyRecords.isEmpty()) return

            AppSettings.getConfigPreferences(context)
            val goal = AppSettings.getGoalSteps(context)

            val startDay = getWeekStartDay(context)
            if (startDay == -1) return

            val now = Calendar.getInstance().time
            val startCal = Calendar.getInstance()
            startCal.time = now
            val dow = startCal[Calendar.DAY_OF_WEEK]
            // Same week-start arithmetic as checkWeeklyStreak: an offset of 0 to 6 days back from
            // today.
            val daysSinceStart = (dow - startDay + 7) % 7
            startCal.add(Calendar.DAY_OF_YEAR, -daysSinceStart)

            val startKey = DateUtil.keyFromMillis(startCal.timeInMillis).toString()
            val startDate = AppSettings.getOrSetString(
                context,
                StringDecoder.decode("", ""),
                null,
                ""
            )!!

            // Only two parts are needed here, the week key and a flag; the flag counts only when
            // the key matches this week.
            val parts = startDate.split(StringDecoder.decode("", ""))
            val storedDate = if (parts.size >= 2) parts[0] else ""
            var alreadyLogged = if (parts.size >= 2)
                parts[1] == StringDecoder.decode("", "")
            else false

            if (storedDate != startKey) {
                alreadyLogged = false
            }

            var weekGoalReached = false
            var countGoalDays = 0

            // When the flag shows this week is already logged, the scan is skipped and
            // weekGoalReached stays false, so no event is logged on this call.
            if (!alreadyLogged) {
                val weekEndCal = Calendar.getInstance()
                weekEndCal.time = startCal.time
                weekEndCal.add(Calendar.DAY_OF_YEAR, 6)
                val startKeyVal = DateUtil.keyFromMillis(startCal.timeInMillis)
                val weekEndKey = DateUtil.keyFromMillis(weekEndCal.timeInMillis)
                val todayKey = DateUtil.todayKey()

                // Records are newest first; stop once the week start is passed
                for (r in historyRecords) {
                    val key = r.day
                    if (key < startKeyVal) break
                    // Records after the week end are skipped, but they do not end the loop the way
                    // older records do.
                    if (key > weekEndKey) continue

                    // For today's key the live AppSettings.todaySteps is used in place of the
                    // record's totalCount.
                    val steps = if (todayKey == key) AppSettings.todaySteps else r.totalCount
                    // Counting stops at three, so countGoalDays never shows more than 3 in the
                    // log.
                    if (steps >= goal) {
                        countGoalDays++
                        if (countGoalDays >= 3) break
                    }
                }
                weekGoalReached = countGoalDays >= 3
            }

            // Three outcomes: goal reached on this call, not yet logged this week, or already
            // logged.
            val weekResult =
                if (weekGoalReached) StringDecoder.decode("", "")
                else if (!alreadyLogged) StringDecoder.decode("", "") else StringDecoder.decode("", "")

            val newDate = startKey + "" + weekResult
            // Writes only when the value changed, so repeated history updates in one state do not
            // rewrite the setting.
            if (startDate != newDate) {

                AppSettings.getOrSetString(
                    context,
                    StringDecoder.decode("", ""),
                    newDate,
                    ""
                )
            }

            if (AppSettings.isDebugLogEnabled()) {
                Log.d(
                    StringDecoder.decode("", ""),
                    "" + newDate + "" + countGoalDays + "" + weekGoalReached
                )
            }

            if (weekGoalReached) {
                AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }

        /**
         * Acts only when notifications are now off and a stored int is 1. It then records a
         * one-time event tagged with DeviceChecks.getLowerManufacturer() and sets that int to 0.
         */
        fun saveWeekStart(context: Context?) {
            if (context == null) return
            val hasPermission: Boolean = AppSettings.areNotificationsEnabled(context)
            if (!hasPermission) {
                val before = AppSettings.getOrSetInt(context, StringDecoder.decode("", ""), null, -1)
                if (before == 1) {
                    val uvKey = AnalyticsReporter.buildUvKey(StringDecoder.decode("", ""))
                    AnalyticsReporter.recordUvOnce(context, StringDecoder.decode("", ""), "" + DeviceChecks.getLowerManufacturer(), uvKey)
                    AppSettings.getOrSetInt(context, StringDecoder.decode("", ""), 0, -1)
                }
            }
        }

        /**
         * With notifications on and a stored int of 0, sets it to 1; -1, the never-stored
         * fallback, is left alone.
         */
        fun markFirstLaunch(activity: Activity) {
            val hasPermission: Boolean = AppSettings.areNotificationsEnabled(activity)
            if (hasPermission) {
                val firstTime = AppSettings.getOrSetInt(activity, StringDecoder.decode("", ""), null, -1)
                if (firstTime == 0) {
                    if (AppSettings.isDebugLogEnabled()) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                    AppSettings.getOrSetInt(activity, StringDecoder.decode("", ""), 1, -1)
                }
            }
        }
    }
}
