/*
 * Produces the monthly analysis for one chart period: the highest and lowest chart entries plus,
 * only for metric type 0, goal statistics such as days reached and the longest run of consecutive
 * goal days. buildAnalysisData walks the stored daily list once, keeping days inside the month
 * that starts at the chart's start time, while refreshTempData updates a mutable accumulator for
 * each kept day. The extreme values come from the chart data itself, not from the daily list.
 */
package app.report.detail

import android.content.Context
import app.base.StringDecoder
import app.chart.ChartData
import app.config2.daysBetweenKeys
import app.config2.keyFromMillis
import app.timeline2.DailyUsage
import app.util.AppSettings
import java.util.Calendar

class StreakAnalysis(stepList: List<DailyUsage>) : ReportAnalysis(stepList) {

    override fun createAnalysis(
        context: Context,
        chartData: ChartData,
    ): AnalysisData {
        return buildAnalysisData(context, chartData.metric, chartData.startTime,
            mostData = { createChartData(chartData) }
        )
    }

    private fun buildAnalysisData(
        context: Context,
        type: Int,
        startDate: Long,
        onItem: ((DailyUsage) -> Unit)? = null,
        mostData: () -> AnalysisDataMost,
    ): AnalysisData {
        val now = System.currentTimeMillis()
        var startday = startDate
        var activeDay = startday
        var endDay = startday
        val list = steps
        val goal = AppSettings.getGoalSteps(context)
        val tempGoalData = if (type == 0) TempGoalData() else null
        val startCal = Calendar.getInstance()
        startCal.timeInMillis = startDate
        // Converting to day keys lets the range test and comparisons below work on keys from
        // keyFromMillis rather than raw milliseconds.
        startday = startDate.keyFromMillis()
        // Adding a month and subtracting a day gives the month's last day; a start on 1 February
        // lands on 28 or 29 February.
        startCal.add(Calendar.MONTH, 1)
        startCal.add(Calendar.DAY_OF_MONTH, -1)
        endDay = (startCal.timeInMillis).keyFromMillis()
        // The last active day starts at the month's end, or at today while the month is still running
        if (startCal.timeInMillis > now) {
            activeDay = now.keyFromMillis()
        } else {
            activeDay = startCal.timeInMillis.keyFromMillis()
        }
        list.forEach {
            val day = it.day
            val inRange = day in startday..endDay
            if (inRange) {
                if (onItem != null) onItem(it)
                // A later day with steps pushes activeDay forward, so it ends as the latest of its
                // starting bound and the last day with steps.
                if (it.totalCount > 0 && day > activeDay) {
                    activeDay = day
                }
                if (tempGoalData != null) {
                    // Goal statistics depend on the list order, because each streak step is judged
                    // against the previously reached day.
                    refreshTempData(context, tempGoalData, it, goal)
                }
            }
        }
        val dataMost = mostData()
        // Adding one counts both end days; if daysBetweenKeys returns 9 for the 1st and the 10th,
        // the result is 10.
        val dateBetween = daysBetweenKeys(startday, activeDay) + 1
        val goalData = if (tempGoalData != null) {
            with(tempGoalData) {
                AnalysisDataGoal(
                    dateBetween,
                    reachCount,
                    maxContinueReachCount,
                    maxContinueReachStartDate
                )
            }
        } else {
            null
        }
        return AnalysisData(type, 2, dataMost, goalData)
    }

    private fun refreshTempData(
        context: Context,
        tempGoalData: TempGoalData,
        element: DailyUsage,
        goal: Int,
    ) {
        val lastReach = tempGoalData.lastReachInfo
        if (lastReach != null) {
            // A reached day continues the streak only when daysBetweenKeys between it and the last
            // reached day equals 1; any other gap clears the running count before this day is
            // counted.
            if (daysBetweenKeys(
                    element.day, lastReach.day
                ) != 1
            ) {
                tempGoalData.continueReachCount = 0
            }
        }
        if (element.totalCount >= goal) {
            tempGoalData.reachCount++
            tempGoalData.continueReachCount++
            tempGoalData.lastReachInfo = element
        } else {
            // Missing the goal breaks the run even when the previous day reached it.
            tempGoalData.continueReachCount = 0
        }
        // A longer run replaces the record; an equal run replaces it only if the stored day is
        // later than this one, and the day stored is the one being processed.
        if (tempGoalData.continueReachCount > tempGoalData.maxContinueReachCount || (tempGoalData.continueReachCount == tempGoalData.maxContinueReachCount && tempGoalData.maxContinueReachStartDate > element.day)) {
            tempGoalData.maxContinueReachCount = tempGoalData.continueReachCount
            tempGoalData.maxContinueReachStartDate = element.day
        }
    }

    companion object {
        private fun createChartData(chartData: ChartData): AnalysisDataMost {
            // A missing entry, or a value of the wrong type, falls back to 0 for values and -1 for
            // dates.
            val maxValue = chartData.entries[chartData.maxIndex]?.get(StringDecoder.decode("", "")) as? Float ?: 0f
            val maxDate = chartData.entries[chartData.maxIndex]?.get(StringDecoder.decode("", "")) as? Long ?: -1L
            val maxIndex = chartData.maxIndex
            val minValue = chartData.entries[chartData.minIndex]?.get(StringDecoder.decode("", "")) as? Float ?: 0f
            val minDate = chartData.entries[chartData.minIndex]?.get(StringDecoder.decode("", "")) as? Long ?: -1L
            val minIndex = chartData.minIndex
            return AnalysisDataMost(maxDate, maxValue.toDouble(), minDate, minValue.toDouble()).apply {
                activeIndex = maxIndex
                leisureIndex = minIndex
            }
        }
    }

     /**
      * A fresh accumulator is created in each buildAnalysisData call when type is 0; lastReachInfo
      * stays null until the first day that reaches the goal.
      */
     data class TempGoalData(
         var reachCount: Int = 0,
         var continueReachCount: Int = 0,
         var maxContinueReachCount: Int = 0,
         var maxContinueReachStartDate: Long = 0,
         var lastReachInfo: DailyUsage? = null,
     )
}
