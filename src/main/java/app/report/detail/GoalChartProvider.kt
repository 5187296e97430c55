/*
 * Turns chart data into ReportData for a seven-day window starting at the chart's start time.
 * buildReachSummary scans the step list, keeps only days inside the window, and, when the metric
 * is 0, tracks goal reach and the longest run of consecutive reached days. updateReachState
 * mutates one TempGoalData per in-window day in list order, so the list order shapes the streak
 * results. The day count runs from the window start to today, or to a later in-window day that has
 * counts, and never past the window end. The chart's max and min entries become the active and
 * leisure stats.
 */
package app.report.detail

import app.base.StringDecoder
import app.chart.ChartData
import app.config2.DateUtil
import app.timeline2.DailyUsage
import app.util.AppSettings
import android.content.Context
import java.util.Calendar

class GoalChartProvider(stepList: List<DailyUsage>) : ReportAnalysis(stepList) {

    /**
     * Mutable accumulator for a single scan; lastReachInfo holds the most recent day that met the
     * goal.
     */
    data class TempGoalData(
        var reachCount: Int = 0,
        var continueReachCount: Int = 0,
        var maxContinueReachCount: Int = 0,
        var maxContinueReachStartDate: Long = 0,
        var lastReachInfo: DailyUsage? = null,
    )

    override fun createAnalysis(context: Context, chartData: ChartData): ReportData {
        /**
         * onEach is null here, so there is no per-day callback, and the stats lambda runs only
         * after the scan.
         */
        return buildReachSummary(context, chartData.metric, chartData.startTime, null) {
            buildChartEntry(chartData)
        }
    }

    private fun buildReachSummary(
        context: Context,
        dataType: Int,
        startDay: Long,
        onEach: ((DailyUsage) -> Unit)?,
        statsProvider: () -> Stats,
    ): ReportData {
        val dailyUsageList = stepList
        // The goal is read once, so every day in the scan is compared against the same threshold.
        val reachGoal = AppSettings.stepGoal(context)

        val startDate = Calendar.getInstance()
        startDate.timeInMillis = startDay
        val startDayId = DateUtil.keyFromMillis(startDay)
        // The calendar is moved six days ahead, so the window covers the start key through six
        // days later, inclusive.
        startDate.add(Calendar.DAY_OF_YEAR, 6)

        val now = System.currentTimeMillis()
        val endDayId = DateUtil.keyFromMillis(startDate.timeInMillis)
        // the counted range never extends past today
        var maxDayId = if (startDate.timeInMillis > now) {
            DateUtil.keyFromMillis(now)
        } else {
            DateUtil.keyFromMillis(startDate.timeInMillis)
        }

        // Reach tracking runs only when dataType is 0, and any other metric returns a null
        // summary.
        val reachState = if (dataType == 0) TempGoalData() else null

        for (dailyUsage in dailyUsageList) {
            // Days outside the window are skipped wherever they appear in the list.
            if (dailyUsage.day !in startDayId..endDayId) {
                continue
            }
            if (onEach!= null)
            {
                onEach.invoke(dailyUsage)
            }

            // An in-window day after today that already has counts extends the counted range past
            // today.
            if (dailyUsage.totalCount > 0 && dailyUsage.day > maxDayId) {
                maxDayId = dailyUsage.day
            }
            if (reachState != null) {
                updateReachState(context, reachState, dailyUsage, reachGoal)
            }
        }

        val stats = statsProvider.invoke()

        // The +1 makes the count include both end keys.
        val totalDays = DateUtil.daysBetweenKeys(startDayId, maxDayId) + 1

        val summary = if (reachState != null) {
            Summary(
                totalDays, reachState.reachCount,
                reachState.maxContinueReachCount,
                reachState.maxContinueReachStartDate
            )
        } else {
            null
        }

        return ReportData(dataType, 1, stats, summary)
    }


    /**
     * Called once per in-window day, in list order.
     */
    private fun updateReachState(
        context: Context,
        tempGoalData: TempGoalData,
        dailyUsage: DailyUsage,
        reachGoal: Int,
    ) {
        // a streak breaks when the last reached day is not adjacent to this one
        tempGoalData.lastReachInfo?.let {
            // The gap from the last reached day to this day must be exactly 1 for the run to
            // continue. Any other gap resets continueReachCount before this day is counted.
            val lastIndex = DateUtil.daysBetweenKeys(dailyUsage.day, it.day)
            if (lastIndex != 1) {
                tempGoalData.continueReachCount = 0
            }
        }

        // Meeting the goal exactly counts as reached.
        if (dailyUsage.totalCount >= reachGoal) {
            tempGoalData.reachCount++
            tempGoalData.continueReachCount++
            tempGoalData.lastReachInfo = dailyUsage
        } else {
            tempGoalData.continueReachCount = 0
        }

        // A tie replaces the record only when the stored key is larger than this day's key, so
        // among equal-length runs the smaller day key is kept. For a day that misses the goal, 0
        // equals a max of 0, but 0 is not greater than the key, so nothing changes.
        if (tempGoalData.continueReachCount > tempGoalData.maxContinueReachCount ||
            (tempGoalData.continueReachCount == tempGoalData.maxContinueReachCount
                    && tempGoalData.maxContinueReachStartDate > dailyUsage.day)
        ) {
            tempGoalData.maxContinueReachCount = tempGoalData.continueReachCount
            tempGoalData.maxContinueReachStartDate = dailyUsage.day
        }
    }

    companion object {
        /**
         * Entries are maps read by key, and the max entry becomes active while the min becomes
         * leisure. A null entries list, a missing entry or a mistyped value falls back to a value
         * of 0.0 and a time of -1.
         */
        private fun buildChartEntry(chartData: ChartData): Stats {
            val entries = chartData.entries
            val maxStats = entries?.get(chartData.maxIndex)

            val maxValue = (maxStats?.get(StringDecoder.decode("", "")) as? Float)?.toDouble() ?: 0.0
            val maxTime = (maxStats?.get(StringDecoder.decode("", "")) as? Long) ?: -1L
            val maxIndex = chartData.maxIndex

            val minStats = chartData.entries?.get(chartData.minIndex)

            val minValue = (minStats?.get(StringDecoder.decode("", "")) as? Float)?.toDouble() ?: 0.0
            val minTime = (minStats?.get(StringDecoder.decode("", "")) as? Long) ?: -1L
            val minIndex = chartData.minIndex

            return Stats(maxTime, maxValue, minTime, minValue).apply {
                this.activeIndex = maxIndex
                this.leisureIndex = minIndex
            }
        }
    }
}
