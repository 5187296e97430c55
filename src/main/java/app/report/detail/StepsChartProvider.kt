/*
 * Builds ReportData for a steps chart from its max and min entries, mapping the max entry to the
 * active stats and the min entry to the leisure stats, with no summary.
 */
package app.report.detail

import app.base.StringDecoder
import app.chart.ChartData
import app.timeline2.DailyUsage
import android.content.Context

public class StepsChartProvider(stepList: List<DailyUsage>) : ReportAnalysis(stepList)  {
    override fun createAnalysis(ctx: Context, chartData: ChartData): ReportData {
        // entries is force-unwrapped, so a null list throws. The nullable cast lets a null element
        // fall through to the defaults.
        val maxStats = chartData.entries!![chartData.maxIndex] as HashMap<String?, Any?>?
        val maxValue = (maxStats?.get(StringDecoder.decode("", "")) as? Float)?.toDouble() ?: 0.0
        // The time is read as an Int and widened to Long, and a missing or non-Int value gives -1.
        val maxTime = (maxStats?.get(StringDecoder.decode("", "")) as? Int)?.toLong() ?: -1L
        val maxIndex = chartData.maxIndex
        val minStats = chartData.entries!![chartData.minIndex] as HashMap<String?, Any?>?
        val minValue = (minStats?.get(StringDecoder.decode("", "")) as? Float)?.toDouble() ?: 0.0
        val minTime = (minStats?.get(StringDecoder.decode("", "")) as? Int)?.toLong() ?: -1L
        val minIndex = chartData.minIndex
        val dataType = chartData.metric
        val stats = Stats(maxTime, maxValue, minTime, minValue).apply {
            this.activeIndex = maxIndex
            this.leisureIndex = minIndex
        }
        return ReportData(dataType, 3, stats)
    }
}
