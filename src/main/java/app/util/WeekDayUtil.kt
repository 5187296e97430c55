/*
 * Fills a seven-slot WeekDayInfo from a list of daily records: step counts, scores, shares of the
 * step goal, weekday labels and an average. Slot 6 is today and slot 0 is six days earlier.
 * fillWeekDayInfo compares today's date key, the list size and whether labels exist against what
 * the previous call stored on the info. On a repeat call it redoes the counts for every day but
 * relabels only today. loadWeek feeds it the step history, and refreshWeek recomputes the shares
 * alone.
 */
package app.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.base.StringDecoder
import app.config2.DateUtil
import app.config2.StepHistoryManager
import app.device.DeviceUtils
import app.timeline2.DailyUsage
import app.timeline2.WeekDayInfo
import java.util.Calendar
import steptracker.stepcounter.pedometer.R
import kotlin.math.roundToInt

class WeekDayUtil {
    companion object {
        private val logTag = StringDecoder.decode("", "")

        /**
         * Writes each count divided by the goal into rates for all seven slots, in place. For
         * example, 5000 steps against a goal of 10000 gives 0.5. With a goal of zero or less
         * nothing changes and null is returned.
         */
        fun normalizeRatios(weekDayInfo: WeekDayInfo): WeekDayInfo? {
            if (weekDayInfo.goal > 0) {
                for (i in 0 until 7) {
                    weekDayInfo.rates[i] = weekDayInfo.counts[i] * 1.0f / weekDayInfo.goal
                }
                return weekDayInfo
            }
            return null
        }

        /** The last seven days from the step history, starting at [weekStart]. */
        fun loadWeek(context: Context, weekStart: Long, weekDayInfo: WeekDayInfo?): WeekDayInfo {
            // weekStart is only stored on the info; fillWeekDayInfo counts the days back from the
            // current date.
            val info = weekDayInfo ?: WeekDayInfo()
            info.weekStart = weekStart
            return fillWeekDayInfo(context, StepHistoryManager.getRecords(), info)
        }

        /** Shares of the goal again after the goal changed. */
        fun refreshWeek(weekDayInfo: WeekDayInfo): WeekDayInfo = normalizeRatios(weekDayInfo) ?: weekDayInfo

        /**
         * Lookups use binarySearch with the target key minus the record's day key. This finds
         * matches only if the list runs from the newest to the oldest day key. Scores keep their
         * old values while StepHistoryManager is still loading.
         */
        fun fillWeekDayInfo(context: Context, list: List<DailyUsage>, weekDayInfo: WeekDayInfo): WeekDayInfo {
            val shortDays = context.resources.getTextArray(R.array.shortWeekDayArray)
            val calendar = Calendar.getInstance()
            val today = DateUtil.keyFromCalendar(calendar)
            var dateKey = today
            val isInit = TextUtils.isEmpty(weekDayInfo.labels[6])
            val isChange = dateKey != weekDayInfo.latestTime
            val isReLayout = list.size != weekDayInfo.listSize
            // With labels present, the same day and the same list size only the newest slot is relabelled
            val start = if (!isInit && !isChange && !isReLayout) 6 else 0
            val isLoading = StepHistoryManager.isLoading()
            // start is 6 here, so every slot's count and score is refreshed from today back while
            // the labels stay as stored.
            if (start != 0) {
                val calendarTemp = Calendar.getInstance()
                var yesterday = DateUtil.keyFromCalendar(calendarTemp)
                var j = 6
                while (j >= 0) {
                    val index = list.binarySearch { (yesterday - it.day).toInt() }
                    if (index >= 0) {
                        weekDayInfo.counts[j] = list[index].totalCount
                        if (!isLoading) {
                            weekDayInfo.scores[j] = list[index].ratio
                        }
                    } else {
                        weekDayInfo.counts[j] = 0
                        if (!isLoading) {
                            weekDayInfo.scores[j] = 0f
                        }
                    }
                    calendarTemp.add(Calendar.DAY_OF_YEAR, -1)
                    yesterday = DateUtil.keyFromCalendar(calendarTemp)
                    j--
                }
                // This uses the goal stored by the previous call, because the goal is read again
                // only below. The loop below recomputes the rate for slot 6 only.
                this.normalizeRatios(weekDayInfo)
            }
            DeviceUtils.logMessage(StringDecoder.decode("", ""), "list size ${list.size}")
            weekDayInfo.goal = StepUtils.getGoalSteps(context)
            weekDayInfo.latestTime = dateKey
            weekDayInfo.listSize = list.size
            Log.w(StringDecoder.decode("", ""), "start: $start")
            // On a fresh fill the calendar steps back one day after each slot and stops on slot
            // 0's day. DAY_OF_WEEK minus 1 indexes the short day names; for example, Wednesday (4)
            // picks index 3.
            for (k in 6 downTo start) {
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK] - 1
                val index = list.binarySearch { (dateKey - it.day).toInt() }
                weekDayInfo.labels[k] = shortDays[dayOfWeek]
                if (index >= 0) {
                    weekDayInfo.counts[k] = list[index].totalCount
                    if (!isLoading) {
                        weekDayInfo.scores[k] = list[index].ratio
                    }
                } else {
                    weekDayInfo.counts[k] = 0
                    if (!isLoading) {
                        weekDayInfo.scores[k] = 0f
                    }
                }
                // With no positive goal the slot keeps its previous rate.
                if (weekDayInfo.goal > 0) {
                    weekDayInfo.rates[k] = weekDayInfo.counts[k] * 1.0f / weekDayInfo.goal
                }
                if (k != start) {
                    calendar.add(Calendar.DAY_OF_YEAR, -1)
                    dateKey = DateUtil.keyFromCalendar(calendar)
                }
            }
            calendar.clear()
            calendar.timeInMillis = System.currentTimeMillis()
            var days = 0
            var total = 0
            var before = DateUtil.keyFromCalendar(calendar)
            var temp: Long = 0
            // Average over the last seven days that have data or are today
            for (m in 6 downTo 0) {
                val index = list.binarySearch { (before - it.day).toInt() }
                // temp skips a record already added in the step before. Days with no record add
                // nothing and are not counted.
                if (index >= 0 && temp != list[index].day) {
                    temp = list[index].day
                    val count = list[index].totalCount
                    total += count
                    if (count > 0 || temp == today) {
                        days++
                    }
                }
                if (m != 0) {
                    calendar.add(Calendar.DAY_OF_YEAR, -1)
                    before = DateUtil.keyFromCalendar(calendar)
                }
            }
            // Example: today with 0 steps, yesterday with 4000 and the day before with 5000 give a
            // total of 9000 over 3 days, so the average is 3000. A zero-step day other than today
            // adds 0 to the total and is not counted as a day.
            if (days > 0) {
                weekDayInfo.average = (total.toDouble() / days).roundToInt()
            } else {
                weekDayInfo.average = 0
            }
            return weekDayInfo
        }
    }
}
