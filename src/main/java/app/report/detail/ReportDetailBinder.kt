/*
 * Fills the report detail's most-active and least-active cards from an AnalysisData, and writes
 * the date label. Each card gets a title, a step count with the number styled, and a one-hour time
 * range. Each card is also given a click listener that selects that chart index on the activity
 * and logs an analytics event. An index of -1 means there is no slot: the time text switches to a
 * fixed fallback and the click does nothing. The divider and the goal views are always hidden.
 */
package app.report.detail

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.base.StringDecoder
import app.config2.DateUtil
import app.font.FontManager
import app.report.detail.ReportAnalysis.AnalysisData
import app.report.detail.ReportAnalysis.AnalysisDataMost
import app.signal.FontSpan
import app.util.AnalyticsReporter
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.ReportDetailActivity
import java.text.Format
import java.util.Calendar

class ReportDetailBinder(holder: ReportDetailBinderBase.ViewHolder) : ReportDetailBinderBase(holder) {

    /**
     * An index of -1 shows fixed fallback text. Otherwise hour is taken as an hour of today; for
     * example, hour 14 gives a range from 14:00:00 to 14:59:59.
     */
    private fun bindTimeRange(context: Context, index: Int, hour: Long, view: TextView) {
        if (index == -1) {
            view.text = StringDecoder.recordFour("", "")
            return
        }

        // one-hour slot, ending one second before the next hour
        val c = Calendar.getInstance()
        DateUtil.truncateToDay(c)
        c.set(Calendar.HOUR_OF_DAY, hour.toInt())
        val s = c.timeInMillis
        c.add(Calendar.HOUR_OF_DAY, 1)
        c.add(Calendar.SECOND, -1)
        val e = c.timeInMillis

        val f: Format = DateUtil.timeOfDayFormat(context)
        val ft: String = StringDecoder.recordFour("", "")
        val vs = f.format(s)
        val ve = f.format(e)
        // The start and end times, formatted with the context's time-of-day format, are passed in
        // that order as the two format arguments.
        val info = String.format(ft, vs, ve)
        view.text = info
    }

    /**
     * toInt truncates toward zero, so 1.9 shows as 1 and uses the singular string; every other
     * count, including 0, uses the plural string.
     */
    private fun bindStepCount(context: Context, steps: Double, view: TextView) {
        val stepCount = steps.toInt()
        val vss = SpannableStringBuilder()
        val vs = stepCount.toString() + ""
        if (stepCount == 1) {
            vss.append(context.getString(R.string.text_step_format_single, vs))
        } else {
            vss.append(context.getString(R.string.text_step_format_plural, vs))
        }
        // The styling applies to the first place the number text occurs in the localized string;
        // if it is not found, the text is shown unstyled.
        val start = vss.indexOf(vs)
        if (start != -1) {
            // color
            vss.setSpan(
                ForegroundColorSpan(Color.WHITE),
                start,
                start + vs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            // size
            vss.setSpan(
                AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.dimension_25)),
                start,
                start + vs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            // font
            vss.setSpan(
                FontSpan(FontManager.instance.loadTypeface(context)),
                start,
                start + vs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        view.text = vss
    }

    /**
     * Both click listeners capture md and data at bind time, so each call to bindData replaces
     * them with the new values.
     */
    override fun bindData(activity: ReportDetailActivity, data: AnalysisData) {
        val md = data.mostData
        views.mostActiveContainer.setOnClickListener { v: View ->
            onMostActiveClick(
                md,
                activity,
                this@ReportDetailBinder,
                data,
                v,
            )
        }
        views.mostActiveTitle.setText(R.string.text_report_most_active_title)
        bindStepCount(activity, md.activeValue, views.mostActiveStepsView)
        bindTimeRange(activity, md.activeIndex, md.activeTime, views.mostActiveTimeView)

        views.leisureContainer.setOnClickListener { v: View ->
            onLeisureClick(
                md,
                activity,
                this@ReportDetailBinder,
                data,
                v,
            )
        }
        views.leisureTitle.setText(R.string.text_report_less_active_title)
        bindStepCount(activity, md.leisureValue, views.leisureStepsView)
        bindTimeRange(activity, md.leisureIndex, md.leisureTime, views.leisureTimeView)

        // This binder shows no goal section, so the divider and goal views are hidden on every
        // bind.
        views.divider.visibility = View.GONE
        views.goalContainer.visibility = View.GONE
        views.goalLabel.visibility = View.GONE
    }

    /**
     * Formats time with DateUtil.dateFormat and inserts it into the text_calendar_month string.
     */
    override fun bindDate(context: Context, dataType: Int, time: Long) {
        val c = Calendar.getInstance()
        c.timeInMillis = time
        val ds = DateUtil.dateFormat(context).format(time)
        views.dateView.text = context.getString(R.string.text_calendar_month, ds)
    }

    companion object {
        private fun onMostActiveClick(
            mostData: AnalysisDataMost,
            activity: ReportDetailActivity,
            binder: ReportDetailBinder,
            data: AnalysisData,
            v: View,
        ) {
            // When the index is -1, the click neither moves the chart selection nor logs an event.
            if (mostData.activeIndex != -1) {
                activity.selectChartIndex(mostData.activeIndex)
                AnalyticsReporter.instance.logEventPair(
                    activity,
                    StringDecoder.recordFour("", ""),
                    StringDecoder.recordFour("", ""),
                    binder.labelFor(data),
                )
            }
        }

        private fun onLeisureClick(
            mostData: AnalysisDataMost,
            activity: ReportDetailActivity,
            binder: ReportDetailBinder,
            data: AnalysisData,
            v: View,
        ) {
            // Same guard as the most-active card: a leisureIndex of -1 skips both the chart
            // selection and the analytics event.
            if (mostData.leisureIndex != -1) {
                activity.selectChartIndex(mostData.leisureIndex)
                AnalyticsReporter.instance.logEventPair(
                    activity,
                    StringDecoder.recordFour("", ""),
                    StringDecoder.recordFour("", ""),
                    binder.labelFor(data),
                )
            }
        }
    }
}
