/*
 * Fills a report detail screen from an AnalysisData result. Two tappable rows show entries from
 * mostData: the active fields and the leisure fields, each with a value and a date. A table shows
 * the longest goal-reaching streak and a pace label derived from the share of days that reached
 * the goal. bindData drives everything: it wires click handlers that select the chosen day in the
 * activity and log an analytics event, then binds each row. The range and percent rows hide
 * themselves when there is no goal data, and the enclosing table row is hidden only when both are
 * hidden.
 */
package app.report.detail

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.base.StringDecoder
import app.config2.DateUtil
import app.font.FontManager
import app.signal.FontSpan
import app.util.AnalyticsReporter
import report.PaceCalculator.Companion.PaceLevel
import report.ReportAnalyzer.AnalysisData
import steptracker.stepcounter.pedometer.ReportDetailActivity
import java.util.Calendar

/**
 * Concrete binder that writes into the ViewHolder held by the base class and keeps no state of its
 * own beyond those views.
 */
class RecordReportDetailBinder(views: ReportDetailBinderBase.ViewHolder) : ReportDetailBinderBase(views) {

    override fun bindData(activity: ReportDetailActivity, data: AnalysisData) {
        val analysisData = data
        val most = analysisData.mostData

        // An index of -1 marks that there is no such day, so the tap does nothing. Otherwise the
        // activity switches to that day and an event is logged with the range label from labelFor,
        // computed at tap time from the captured data.
        views.firstRow.setOnClickListener { _ ->
            if (most.activeIndex != -1) {
                activity.selectDay(most.activeIndex)
                AnalyticsReporter.logEventPair(
                    activity,
                    StringDecoder.decode(
                    "",
                    ""
                ),
                    StringDecoder.decode(
                        "",
                        ""
                    ),
                    labelFor(analysisData)
                )
            }
        }
        views.firstLabel.setText(2131886873)
        bindDateValue(activity, most.activeIndex, most.activeValue, most.activeTime, views.firstValue, views.firstDate)

        // Same behaviour as the first row, driven by the leisure fields of mostData.
        views.secondRow.setOnClickListener { _ ->
            if (most.leisureIndex != -1) {
                activity.selectDay(most.leisureIndex)
                AnalyticsReporter.logEventPair(
                    activity,
                    StringDecoder.decode(
                    "",
                    ""
                ),
                    StringDecoder.decode(
                        "",
                        ""
                    ),
                    labelFor(analysisData)
                )
            }
        }
        views.secondLabel.setText(2131886874)
        bindDateValue(activity, most.leisureIndex, most.leisureValue, most.leisureTime, views.secondValue, views.secondDate)

        // Both calls must run before the check below, because it reads the visibility they set.
        // With no goalData both rows become GONE, so the whole table row is hidden.
        bindDateRange(activity, analysisData)
        bindPercent(activity, analysisData)
        if (views.percentRow.visibility == View.GONE && views.rangeRow.visibility == View.GONE) {
            views.tableRow.visibility = View.GONE
        } else {
            views.tableRow.visibility = View.VISIBLE
        }
    }

    /**
     * Ignores rangeType and shows only the end time, formatted with the localized date format and
     * inserted into a string resource.
     */
    override fun bindDate(context: Context, rangeType: Int, endTimeMs: Long) {
        views.dateText.text = context.getString(
            2131887308,
            DateUtil.localizedDateFormat(context).format(endTimeMs)
        )
    }

    private fun bindDateValue(
        context: Context,
        index: Int,
        value: Double,
        timeMs: Long,
        valueView: TextView,
        dateView: TextView
    ) {
        // The date and the value are set independently. An index of -1 only changes the date text,
        // and the value is still formatted.
        setDateText(context, index, timeMs, dateView)
        setDistanceText(context, value, valueView)
    }

    private fun setDateText(context: Context, index: Int, timeMs: Long, textView: TextView) {
        // An index of -1 means there is no matching day, so a fixed placeholder is shown instead
        // of a date.
        if (index == -1) {
            textView.text = StringDecoder.decode(
                "",
                ""
            )
            return
        }
        // timeMs goes through calendarFromKey before formatting, so it is treated as a key rather
        // than handed straight to the formatter.
        val calendar = DateUtil.calendarFromKey(timeMs)
        textView.text = DateUtil.dateFormat(context).format(calendar.timeInMillis)
    }

    private fun bindDateRange(context: Context, analysisData: AnalysisData) {
        val goalData = analysisData.goalData
        if (goalData == null) {
            this.views.rangeRow.visibility = View.GONE
            return
        }
        this.views.rangeRow.visibility = View.VISIBLE
        // The streak count is shown even when it is zero; only the range text falls back to a
        // placeholder.
        setCountText(goalData.maxContinueReachCount, this.views.continueCount)
        val sb = StringBuilder()
        if (goalData.maxContinueReachCount <= 0) {
            this.views.rangeText.text = StringDecoder.decode(
                "",
                ""
            )
            return
        }
        val calendar = DateUtil.calendarFromKey(goalData.maxContinueReachStartDate)
        sb.append(formatDate(context, calendar))
        // A one-day streak shows just its start date. For example, a count of 3 starting on the
        // 10th shows the 10th, a separator, then the 12th, because count - 1 days are added.
        if (goalData.maxContinueReachCount > 1) {
            sb.append(StringDecoder.decode(
                "",
                ""
            ))
            // move to the last day of the streak
            calendar.add(5, goalData.maxContinueReachCount - 1)
            sb.append(formatDate(context, calendar))
        }
        this.views.rangeText.text = sb.toString()
    }

    private fun formatDate(context: Context, calendar: Calendar): String {
        return DateUtil.dateFormat(context).format(calendar.timeInMillis)
    }

    private fun bindPercent(activity: FragmentActivity, analysisData: AnalysisData) {
        val goalData = analysisData.goalData
        if (goalData == null) {
            this.views.percentRow.visibility = View.GONE
            return
        }
        this.views.percentRow.visibility = View.VISIBLE
        // As with the streak, the reach count is always shown once goalData exists, even when it
        // is zero.
        setCountText(goalData.reachCount, this.views.reachCount)
        if (goalData.reachCount <= 0) {
            this.views.percentText.text = StringDecoder.decode(
                "",
                ""
            )
            return
        }
        // percent stays 0.0 when totalCount is 0, which avoids dividing by zero. For example, 3
        // reached out of 7 days gives about 0.43, which PaceCalculator.levelOf maps to a pace
        // level.
        var percent = 0.0
        if (goalData.totalCount != 0) {
            percent = goalData.reachCount.toDouble() / goalData.totalCount
        }
        val paceLevel = PaceCalculator.levelOf(percent.toFloat())
        // PaceLevel.NONE gets the placeholder text, and any other level shows its label resource.
        if (paceLevel == PaceLevel.NONE) {
            this.views.percentText.text = StringDecoder.decode(
                "",
                ""
            )
            return
        }
        this.views.percentText.setText(paceLevel.label)
    }

    /**
     * Picks a string resource by count, one form for exactly 1 and another for every other count
     * including 0. It formats the count into that resource, then styles the count digits with
     * colour, size and font spans.
     */
    private fun setCountText(count: Int, textView: TextView) {
        val context = textView.context
        val spannableStringBuilder = SpannableStringBuilder()
        val countText = count.toString()
        if (count == 1) {
            spannableStringBuilder.append(context.getString(2131886389, countText))
        } else {
            spannableStringBuilder.append(context.getString(2131886133, countText))
        }
        // Only the first occurrence of the digits is styled. If the formatted text lacks them, no
        // spans are added and the plain text is shown.
        val start = spannableStringBuilder.indexOf(countText, 0, false)
        if (start != -1) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(-1),
                start,
                countText.length + start,
                33
            )
            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(
                    context.getResources().getDimensionPixelSize(2131165553)
                ), start, countText.length + start, 33
            )
            spannableStringBuilder.setSpan(
                FontSpan(
                    FontManager.getInstance()
                        .getTypeface(context)
                ), start, countText.length + start, 33
            )
        }
        textView.text = spannableStringBuilder
    }

    private fun setDistanceText(context: Context, value: Double, textView: TextView) {
        // The value is truncated toward zero, so 1.9 becomes 1 and selects the singular-form
        // resource. The span styling then mirrors setCountText.
        val distance = value.toInt()
        val spannableStringBuilder = SpannableStringBuilder()
        val distanceText = distance.toString()
        if (distance == 1) {
            spannableStringBuilder.append(context.getString(2131887811, distanceText))
        } else {
            spannableStringBuilder.append(context.getString(2131887814, distanceText))
        }
        val start = spannableStringBuilder.indexOf(distanceText, 0, false)
        if (start != -1) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(-1),
                start,
                distanceText.length + start,
                33
            )
            spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(
                    context.getResources().getDimensionPixelSize(2131165553)
                ), start, distanceText.length + start, 33
            )
            spannableStringBuilder.setSpan(
                FontSpan(
                    FontManager.getInstance()
                        .getTypeface(context)
                ), start, distanceText.length + start, 33
            )
        }
        textView.text = spannableStringBuilder
    }
}
