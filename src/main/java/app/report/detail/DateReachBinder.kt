/*
 * Fills the report card for a week-style report. It has two tappable tiles, active and leisure,
 * each showing a highlighted number and a formatted date, plus two summary rows showing day counts
 * with a date range and a pace label. bindData first wires click handlers that select the stored
 * chart position and log an analytics event. It then binds each tile and both summary rows, and
 * shows the summary container only if one row stayed visible. bindDate labels the header with a
 * seven-day range from the given start time. Throughout, an index of -1 marks a missing extreme.
 */
package app.report.detail

import app.base.StringDecoder
import app.config2.DateUtil
import app.report.detail.PaceCalculator.Companion.PaceLevel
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
import androidx.fragment.app.FragmentActivity
import java.text.Format
import java.util.Calendar
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.ReportDetailActivity

class DateReachBinder(views: ReportDetailBinderBase.ViewHolder) : ReportDetailBinderBase(views) {

    override fun bindData(activity: ReportDetailActivity, reportData: ReportData) {
        val stats = reportData.stats
        // The listener reads the stats captured at bind time. With an index of -1, a tap neither
        // selects a position nor logs an event.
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
        // activeValue is a Double that bindMonthsSpan truncates to Int, so 8532.7 is shown as
        // 8532.
        bindMonthsSpan(activity, stats.activeValue, views.activeValueView)
        // activeTime is passed as a day key, which setDateText turns back into a calendar before
        // formatting.
        setDateText(activity, stats.activeIndex, stats.activeTime, views.activeDateView)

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
        setDateText(activity, stats.leisureIndex, stats.leisureTime, views.leisureDateView)

        // Both range binders must run before the visibility check below, because that check reads
        // the visibility they set.
        bindDateRange(activity, reportData)
        bindMonthRange(activity, reportData)
        // Each row is hidden only when summary is null and made visible otherwise. Both rows are
        // therefore gone, and the container hidden, exactly when there is no summary.
        if (views.monthsRangeLayout.visibility == View.GONE && views.daysRangeLayout.visibility == View.GONE) {
            views.summaryLayout.visibility = View.GONE
        } else {
            views.summaryLayout.visibility = View.VISIBLE
        }
    }

    /**
     * rangeType is not read. The end date is the start plus six days, an inclusive seven-day span.
     * A start on the 28th of a 30-day month ends on the 4th of the next month, because Calendar
     * rolls the month over.
     */
    override fun bindDate(context: Context, rangeType: Int, customTime: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = customTime
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        val sdf: Format = DateUtil.dateFormat(context)
        views.dateRangeView.text = context.getString(
            R.string.art__format_date_range,
            sdf.format(customTime),
            sdf.format(
                calendar.timeInMillis
            )
        )
    }

    /**
     * Formats with the locale-aware date format from DateUtil, and is called for both ends of the
     * day range.
     */
    private fun formatDate(context: Context, calendar: Calendar): String {
        val sdf: Format = DateUtil.dateFormat(context)
        return sdf.format(calendar.timeInMillis)
    }

    private fun setDateText(
        context: Context,
        index: Int,
        milleTime: Long,
        dateView: TextView,
    ) {
        // -1 is the no-extreme marker from Stats, so no date is formatted for this tile.
        if (index == -1) {
            dateView.text = StringDecoder.decode("", "")
        } else {
            val sdf: Format = DateUtil.dateFormat(context)
            // milleTime is treated as a day key rather than epoch millis, and calendarFromKey
            // converts it before formatting.
            dateView.text = sdf.format(DateUtil.calendarFromKey(milleTime).timeInMillis)
        }
    }

    private fun bindDateRange(context: FragmentActivity, reportData: ReportData) {
        val summary = reportData.summary ?: run {
            views.daysRangeLayout.visibility = View.GONE
            return
        }
        views.daysRangeLayout.visibility = View.VISIBLE
        bindDaysSpan(summary.days, views.daysCountSpan)
        val stringBuilder = StringBuilder()
        // Zero or negative days leaves no range, so no dates are formatted.
        if (summary.days <= 0) {
            views.daysRangeText.text = StringDecoder.decode("", "")
        } else {
            // The range starts at startKey and ends days - 1 later. So days = 3 from the 10th
            // prints the 10th, a separator, then the 12th, while days = 1 prints only the start
            // date.
            val calendar = DateUtil.calendarFromKey(summary.startKey)
            stringBuilder.append(formatDate(context, calendar))
            if (summary.days > 1) {
                stringBuilder.append(StringDecoder.decode("", ""))
                // The same calendar is advanced in place. The start string was already appended,
                // so only the end date changes.
                calendar.add(Calendar.DAY_OF_MONTH, summary.days - 1)
                stringBuilder.append(formatDate(context, calendar))
            }
            views.daysRangeText.text = stringBuilder.toString()
        }
    }

    private fun bindMonthRange(context: FragmentActivity, reportData: ReportData) {
        val summary = reportData.summary ?: run {
            views.monthsRangeLayout.visibility = View.GONE
            return
        }
        views.monthsRangeLayout.visibility = View.VISIBLE
        bindDaysSpan(summary.count, views.monthsCountSpan)
        if (summary.count <= 0) {
            views.monthsRangeText.text = StringDecoder.decode("", "")
        } else {
            // A zero total gives a rate of 0.0 instead of dividing by zero. For example, count 5
            // of total 7 gives about 0.714, which PaceCalculator.levelFor maps to a level.
            val reachRate =
                if (summary.total != 0) summary.count.toDouble() / summary.total.toDouble() else 0.0
            val level = PaceCalculator.levelFor(reachRate.toFloat())
            // PaceLevel.NONE gets no label of its own, and every other level shows its label text.
            if (level == PaceLevel.NONE) {
                views.monthsRangeText.text = StringDecoder.decode("", "")
            } else {
                views.monthsRangeText.text = level.label
            }
        }
    }

    /**
     * Chooses the singular template only when days is exactly 1, and the plural one otherwise, 0
     * included. It then styles the number in white, at a fixed pixel size and in the app typeface.
     */
    private fun bindDaysSpan(days: Int, spanView: TextView) {
        val context = spanView.context
        val spannableStringBuilder = SpannableStringBuilder()
        val daysStr = "" + days
        if (days == 1) {
            spannableStringBuilder.append(context.getString(R.string.art__days_span_one, daysStr))
        } else {
            spannableStringBuilder.append(context.getString(R.string.art__days_span, daysStr))
        }
        // indexOf finds the first occurrence of the digits. If the template does not contain the
        // number, start is -1 and the text is set without styling.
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

    /**
     * months is truncated toward zero, so 2.9 becomes 2 and takes the plural template. The number
     * is then styled the same way as in bindDaysSpan.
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
