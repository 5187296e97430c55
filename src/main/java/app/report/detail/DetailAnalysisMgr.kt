/*
 * Coordinates the report detail screen: it builds four period analyses, four chart binders sharing
 * one view holder, and three personal-best modules, then, for each requested period, picks the
 * matching pair and renders into the activity. initialize must run before show or showPersonalBest
 * do anything, because until then the ready flag makes them return without effect. Rendering runs
 * in coroutines on the activity's lifecycle scope, deferred until the activity is started, and
 * touches views only when the activity reports it can update its UI.
 */
package app.report.detail

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.StringDecoder
import app.chart.ChartData
import app.config2.StepHistoryManager
import app.timeline2.DailyUsage
import app.util.AppSettings
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.ReportDetailActivity

class DetailAnalysisMgr(private val activity: ReportDetailActivity) {

    private lateinit var charts: List<ReportDetailBinderBase>
    private lateinit var analyses: List<ReportAnalysis>
    private lateinit var personalBests: List<PersonalBestAnalysis>
    private lateinit var stepList: List<DailyUsage>
    /**
     * Set only at the end of initialize, so once it is true every lateinit list below it has been
     * assigned.
     */
    private var ready = false

    fun initialize(stepList: List<DailyUsage>) {
        this.stepList = stepList
        initChartBuilder()
        buildAnalyses()
        buildPersonalBests()
        ready = true
    }

    fun update(stepList: List<DailyUsage>) {
        this.stepList = stepList
        // Before initialize the list is only stored for initialize to use; afterwards each
        // analysis receives the new list, while personal-best modules read this field when they
        // analyze.
        if (!ready) return

        analyses.forEach { analysis ->
            analysis.steps = stepList
        }
    }

    fun show(chartData: ChartData) {
        activity.lifecycleScope.launchWhenStarted {
            if (!ready) return@launchWhenStarted

            // The analysis and the binder are both chosen from the same period, so a result is
            // always drawn by the binder built for it.
            val param = getAnalysis(chartData.period).createAnalysis(activity, chartData)
            if (AppSettings.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), "$param")
            }
            if (activity.canUpdateUi()) {
                getChart(chartData.period).let { binder ->
                    binder.bindDate(activity, chartData.metric, chartData.startTime)
                    binder.bindData(activity, param)
                }
            }
        }
    }

    fun showPersonalBest(chartData: ChartData) {
        activity.lifecycleScope.launchWhenStarted {
            if (!ready) return@launchWhenStarted

            val module = getPersonalBest(chartData.period)
            // Reset happens before the readiness check, so a module whose history is not loaded
            // shows a cleared pending state instead of earlier results.
            module.reset()

            if (!StepHistoryManager.isDataReady()) {
                module.setPending(true)
                return@launchWhenStarted
            }
            module.setPending(false)

            val result = module.analyze(activity, stepList, chartData.period)
            if (AppSettings.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), "$result")
            }
            if (activity.canUpdateUi()) {
                module.render(activity, result)
            }
        }
    }

    /**
     * Periods 1 to 3 pick the entry at the same index and any other value falls back to the first,
     * which relies on the order in buildAnalyses.
     */
    private fun getAnalysis(chartType: Int) = when(chartType) {
        1 -> analyses[1]
        2 -> analyses[2]
        3 -> analyses[3]
        else -> analyses[0]
    }

    /**
     * Here periods are offset by one: 1 to 3 map to entries 0 to 2, and any other value also uses
     * entry 0.
     */
    private fun getPersonalBest(chartType: Int) = when(chartType) {
        1 -> personalBests[0]
        2 -> personalBests[1]
        3 -> personalBests[2]
        else -> personalBests[0]
    }

    private fun getChart(chartType: Int) = when(chartType) {
        1 -> charts[1]
        2 -> charts[2]
        3 -> charts[3]
        else -> charts[0]
    }


    private fun buildAnalyses() {
        analyses = listOf(
            ChartReportAnalysis(stepList),
            GoalChartProvider(stepList),
            StreakAnalysis(stepList),
            StepsChartProvider(stepList)
        )
    }

    private fun buildPersonalBests() {
        personalBests = listOf(
            PersonalBestSteps(),
            PersonalBestDistance(),
            PersonalBestCalories()
        ).onEach { it.attach(activity) }
    }

    private fun initChartBuilder() {
        // One view holder is bound to the root view and shared by all four binders, so they draw
        // into the same views.
        ReportDetailBinderBase.ViewHolder().apply { bindViews(activity.findViewById<View>(R.id.root)) }.let {
            buildCharts(it)
        }
    }

    /**
     * The order here must match the indexes used by getChart.
     */
    private fun buildCharts(base: ReportDetailBinderBase.ViewHolder) {
        charts = listOf(
            ReportDetailBinder(base),
            DateReachBinder(base),
            ReportDetailBinder2(base),
            MonthReachBinder(base),
        )
    }

    companion object

}
