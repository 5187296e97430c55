/*
 * Defines the shared shape of report detail binders: a holder of looked-up views, two binding
 * hooks that subclasses implement, and a helper that turns the analysis range type into an
 * analytics label. A caller must run ViewHolder.bindViews on the inflated layout before any
 * binding happens. Every view field is lateinit, so bindData or bindDate would otherwise throw on
 * the first field access.
 */
package app.report.detail

import android.content.Context
import android.view.View
import android.widget.TableRow
import android.widget.TextView
import app.base.StringDecoder
import report.ReportAnalyzer.AnalysisData
import steptracker.stepcounter.pedometer.ReportDetailActivity

abstract class ReportDetailBinderBase(val views: ViewHolder) {

    abstract fun bindData(activity: ReportDetailActivity, data: AnalysisData)
    abstract fun bindDate(context: Context, rangeType: Int, endTimeMs: Long)

    /**
     * Range types 0 through 3 each map to their own decoded label. Any other value yields an empty
     * string, which callers pass to analytics as it is.
     */
    fun labelFor(data: AnalysisData): String = when (data.rangeType) {
        0 -> StringDecoder.decode(
            "",
            ""
        )
        1 -> StringDecoder.decode(
            "",
            ""
        )
        2 -> StringDecoder.decode(
            "",
            ""
        )
        3 -> StringDecoder.decode(
            "",
            ""
        )
        else -> ""
    }

    /**
     * Plain holder of view references that holds nothing else. Its fields stay unset until
     * bindViews runs.
     */
    class ViewHolder {
        lateinit var root: View
        lateinit var dateText: TextView
        lateinit var firstRow: View
        lateinit var firstLabel: TextView
        lateinit var firstValue: TextView
        lateinit var firstDate: TextView
        lateinit var secondRow: View
        lateinit var secondLabel: TextView
        lateinit var secondValue: TextView
        lateinit var secondDate: TextView
        lateinit var tableRow: TableRow
        lateinit var rangeRow: View
        lateinit var continueCount: TextView
        lateinit var rangeText: TextView
        lateinit var percentRow: View
        lateinit var reachCount: TextView
        lateinit var percentText: TextView

        /**
         * Stores the root and looks up each view by id from it. It must run once per inflated
         * layout before any binder uses the holder, and running it again on a new root replaces
         * every reference.
         */
        fun bindViews(root: View) {
            this.root = root
            this.dateText = root.findViewById<TextView>(2131364253)
            this.firstRow = root.findViewById<View>(2131362444)
            this.firstLabel = root.findViewById<TextView>(2131364249)
            this.firstValue = root.findViewById<TextView>(2131364250)
            this.firstDate = root.findViewById<TextView>(2131364248)
            this.secondRow = root.findViewById<View>(2131362467)
            this.secondLabel = root.findViewById<TextView>(2131364469)
            this.secondValue = root.findViewById<TextView>(2131364470)
            this.secondDate = root.findViewById<TextView>(2131364468)
            // tableRow is the row whose visibility bindData derives from rangeRow and percentRow,
            // hiding it only when both are GONE.
            this.tableRow = root.findViewById<TableRow>(2131364219)
            this.rangeRow = root.findViewById<View>(2131362460)
            this.continueCount = root.findViewById<TextView>(2131364400)
            this.rangeText = root.findViewById<TextView>(2131364398)
            this.percentRow = root.findViewById<View>(2131362461)
            this.reachCount = root.findViewById<TextView>(2131364403)
            this.percentText = root.findViewById<TextView>(2131364401)
        }
    }

    companion object
}
