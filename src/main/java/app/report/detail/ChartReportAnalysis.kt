/*
 * Builds a most-active and least-active summary from a chart. It reads the chart entry at the max
 * index and the entry at the min index, and takes a value and a time out of each one. These go,
 * with both indices, into an AnalysisDataMost. That summary is then wrapped in an AnalysisData
 * with range type 0.
 */
package app.report.detail

import android.content.Context
import app.base.StringDecoder
import app.chart.ChartData
import app.report.detail.ReportAnalysis.AnalysisData
import app.report.detail.ReportAnalysis.AnalysisDataMost
import app.timeline2.DailyUsage

class ChartReportAnalysis(steps: List<DailyUsage>) :
    ReportAnalysis(steps) {
    public override fun createAnalysis(context: Context, chartData: ChartData): AnalysisData {
        var data = chartData.getEntries()?.get(chartData.getMaxIndex())
        val mostActiveValue = data?.get(StringDecoder.recordFour("", ""))
        // A missing entry or a non-Float value gives 0.0, and a time that is not an Int becomes
        // -1; neither case throws.
        val maxActiveValue = if (mostActiveValue is Float) mostActiveValue!!.toDouble() else 0.0
        val mostActiveTime = data?.get(StringDecoder.recordFour("", ""))
        val activeTime = (if (mostActiveTime is Int) mostActiveTime!!.toInt() else -1).toLong()
        val activeIndex: Int = chartData.getMaxIndex()

        data = chartData.getEntries()?.get(chartData.getMinIndex())
        val mostLeisureValue = data?.get(StringDecoder.recordFour("", ""))
        val leisureValue = if (mostLeisureValue is Float) mostLeisureValue!!.toDouble() else 0.0
        val mostLeisureTime = data?.get(StringDecoder.recordFour("", ""))
        val leisureTime = (if (mostLeisureTime is Int) mostLeisureTime!!.toInt() else -1).toLong()
        val leisureIndex: Int = chartData.getMinIndex()
        val result = AnalysisDataMost(activeTime, maxActiveValue, leisureTime, leisureValue)
        result.activeIndex = activeIndex
        result.leisureIndex = leisureIndex
        // The range type is fixed at 0 and goalData is left at its default of null.
        return AnalysisData(chartData.getMetric(), 0, result)
    }
}
