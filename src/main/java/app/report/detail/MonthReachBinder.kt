/*
 * Fills the report card for a month-style report. The active and leisure tiles each show a
 * highlighted number and a month name, while the summary and both range rows are always hidden.
 * Click handlers select the stored chart position and log an analytics event, but only when the
 * index is not -1. Month names come from a string array when it holds all 12 entries, and
 * otherwise from a date format in the configuration locale. bindDate labels the header with a
 * formatted month.
 */
package app.report.detail

import app.base.StringDecoder
import app.config2.DateUtil
import app.signal.FontSpan
import app.util.AnalyticsReporter
import app.font.FontManager
import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.ReportDetailActivity

class MonthReachBinder(views: ReportDetailBinderBase.ViewHolder) : ReportDetailBinderBase(views) {

    override fun bindData(activity: ReportDetailActivity, reportData: ReportData) {
        val stats = reportData.stats
        views.activeContainer.setOnClickListener { v: View? ->
            if (stats.activeIndex != -1) {
                activity.selectPosition(stats.activeIndex)
                AnalyticsReporter.instance.logEventPair(
                    activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    labelFor(reportData)
                )
            }
        }
        views.activeTitle.setText(R.string.art_header_active)
        bindMonthsSpan(activity, stats.activeValue, views.activeValueView)
        // activeTime minus 1 is used as a zero-based Calendar.MONTH, so a stored 3 becomes 2,
        // which is March.
        setMonthText(activity, stats.activeIndex, stats.activeTime - 1, views.activeDateView)

        views.leisureContainer.setOnClickListener { v: View? ->
            if (stats.leisureIndex != -1) {
                activity.selectPosition(stats.leisureIndex)
                AnalyticsReporter.instance.logEventPair(
                    activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    labelFor(reportData)
                )
            }
        }
        views.leisureTitle.setText(R.string.art_header_leisure)
        bindMonthsSpan(activity, stats.leisureValue, views.leisureValueView)
        setMonthText(activity, stats.leisureIndex, stats.leisureTime - 1, views.leisureDateView)
        // Month reports show no summary rows, so all three layouts are hidden whatever the data
        // holds.
        views.summaryLayout.visibility = View.GONE
        views.daysRangeLayout.visibility = View.GONE
        views.monthsRangeLayout.visibility = View.GONE
    }

    /**
     * rangeType is not read. customTime is formatted with DateUtil.monthFormat and inserted into
     * the month template.
     */
    override fun bindDate(context: Context, rangeType: Int, customTime: Long) {
        views.dateRangeView.text = context.getString(
            R.string.art__format_month,
            DateUtil.monthFormat(context).format(customTime)
        )
    }

    /**
     * The resource array is used only when it has exactly 12 entries and the month is in 0..11.
     * Otherwise calendar.time is formatted with a SimpleDateFormat in the configuration locale.
     */
    private fun formatMonthName(context: Context, calendar: Calendar): String {
        val months = context.resources.getStringArray(R.array.art_month_names)
        if (months.size == 12 && calendar.get(Calendar.MONTH) in 0..11) {
            return months[calendar.get(Calendar.MONTH)]
        } else {
            // falls back to the locale's own month format
            val locale = context.resources.configuration.locale
            val format = SimpleDateFormat(StringDecoder.decode("", ""), locale)
            return format.format(calendar.time)
        }
    }

    private fun getMonthName(context: Context, month: Int): String {
        val calendar = Calendar.getInstance()
        // The day is set to 1 before the month. Otherwise a current day such as the 31st would
        // roll a shorter target month over into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Out-of-range values are clamped, so -1 becomes January and 12 becomes December.
        calendar.set(Calendar.MONTH, month.coerceIn(0, 11))
        return formatMonthName(context, calendar)
    }

    private fun setMonthText(context: Context, index: Int, month: Long, dateView: TextView) {
        // -1 means no extreme, so no month name is looked up.
        if (index == -1) {
            dateView.text = StringDecoder.decode("", "")
        } else {
            dateView.text = getMonthName(context, month.toInt())
        }
    }

    /**
     * Truncates toward zero and takes the singular template only for exactly 1. It then styles the
     * first occurrence of the number in white, at a fixed pixel size and in the app typeface.
     */
    private fun bindMonthsSpan(context: Context, months: Double, spanView: TextView) {
        val days = months.toInt()
        val spannableStringBuilder = SpannableStringBuilder()
        val daysStr = "" + days
        if (days == 1) {
            spannableStringBuilder.append(context.getString(R.string.art__month_span_one, daysStr))
        } else {
            spannableStringBuilder.append(context.getString(R.string.art__month_span, daysStr))
        }
        // If the template does not contain the number, start is -1 and the text stays unstyled.
        val start = spannableStringBuilder.indexOf(daysStr)
        if (start != -1) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(Color.WHITE),
                start, start + daysStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(
                    context.resources.getDimensionPixelSize(
                        R.dimen.art__value_span_size
                    )
                ),
                start, start + daysStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                FontSpan(FontManager.instance.typefaceFor(context)),
                start, start + daysStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spanView.text = spannableStringBuilder
    }
}
