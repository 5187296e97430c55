/*
 * Shows a dialog with three wheel pickers for year, month and day and reports the chosen date as
 * an integer built from the displayed year, month and day text. The lower bound is 19200101; the
 * upper bound is the largest of today, the value from StepUtils.getFirstRealDate and that lower
 * bound. bindContent runs initDateRange first to fix the bounds and the year list, then styles the
 * pickers and positions them from selectedDate. Scrolling the year rebuilds the month and day
 * lists, and scrolling the month rebuilds the day list, so each list fits the current year and
 * month. Confirming stores the date and notifies the listener before dismissing.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.base.StringDecoder
import app.font.FontManager
import app.util.StepUtils
import app.util.TextAutoSize
import com.peppa.widget.picker.NumberPickerView
import java.util.Calendar
import java.util.Locale
import steptracker.stepcounter.pedometer.R

class DatePickerDialogFragment : SheetDialogFragment() {
    private val minYear = 1920
    /**
     * Lower bound packed as year * 10000 + month * 100 + day, the same integer form used for
     * maxDate and selectedDate.
     */
    private val minDate = 1920_0101
    /**
     * maxYear, maxMonth, maxDay and maxDate are filled by initDateRange and cap the last year's
     * months and the last month's days.
     */
    private var maxYear = 0
    private var maxMonth = 0
    private var maxDay = 0
    private var maxDate = 0
    /**
     * Holds the flag read from arguments in onCreateDialog; when true the dialog is made
     * non-cancelable and onKeyBack consumes Back.
     */
    private var cancelable = false
    private var listener: OnDateSelectedListener? = null

    // Date picker states
    private var selectedDate = 0

    // NumberPickers
    private lateinit var yearPicker: NumberPickerView
    private lateinit var monthPicker: NumberPickerView
    private lateinit var dayPicker: NumberPickerView

    /**
     * Each picker's value is an index into its own array, so every read of a picker value is
     * bounds-checked against these.
     */
    private var yearItems = emptyArray<String>()
    private var monthItems = emptyArray<String>()
    private var dayItems = emptyArray<String>()

    // Saved date (yyyyMMdd), loaded once
    private val todayMillis: Long by lazy {
        // Its Int value is compared against yyyyMMdd integers in initDateRange.
        StepUtils.getFirstRealDate(context)
    }

    /**
     * Resolved on first use in stylePickers, so the fragment must already have a context.
     */
    val selectedTypeface: Typeface by lazy {
        loadSelectedTypeface()
    }

    val normalTypeface: Typeface by lazy {
        loadNormalTypeface()
    }

    override fun getLayoutRes(): Int = R.layout.dialog2_date_picker

    override fun bindContent(view: View, ctx: Context) {
        initDateRange()

        val btnClose = view.findViewById<View>(R.id.dialog_btn_close)
        val btnDismiss = view.findViewById<View>(R.id.dialog_btn_dismiss)
        // When the flag is true the close button shows and the dismiss button hides, otherwise the
        // reverse; without arguments both keep their layout visibility.
        arguments?.getBoolean(StringDecoder.decode("851DD7B306A00EDD1D42074434DF6BC8"), false)?.let {
            btnClose?.visibility = if (it) View.VISIBLE else View.GONE
            btnDismiss?.visibility = if (!it) View.VISIBLE else View.GONE
        }

        yearPicker = view.findViewById(R.id.npv_year)
        monthPicker = view.findViewById(R.id.npv_month)
        dayPicker = view.findViewById(R.id.npv_day)

        val title = view.findViewById<TextView>(R.id.tv_title)
        title.text = TextAutoSize.processSpans(context, ctx.getString(R.string.dialog_title_date)) { c, s, start, end ->
            s.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(c, R.color.neutral_axis700)),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Must run before bindPickerValues because it loads yearItems into the year picker that
        // bindPickerValues indexes.
        stylePickers()

        bindPickerValues()

        view.findViewById<View>(R.id.btn_ok)?.setOnClickListener {
            onConfirmClicked(it)
        }
        btnClose?.setOnClickListener {
            onCancelClicked(it)
        }
        btnDismiss?.setOnClickListener {
            onDismissClicked(it)
        }
    }

    private fun stylePickers() {
        with(yearPicker) {
            setContentSelectedTextTypeface(selectedTypeface)
            setContentNormalTextTypeface(normalTypeface)
            refreshByNewDisplayedValues(yearItems)
            setOnValueChangeListenerInScrolling { _, _, newValue ->
                onYearScrolled(newValue)
            }
        }
        with(monthPicker) {
            setContentSelectedTextTypeface(selectedTypeface)
            setContentNormalTextTypeface(normalTypeface)
            setOnValueChangeListenerInScrolling { _, _, newValue ->
                onMonthScrolled(newValue)
            }
        }
        with(dayPicker) {
            setContentSelectedTextTypeface(selectedTypeface)
            setContentNormalTextTypeface(normalTypeface)
        }
    }

    private fun bindPickerValues() {
        // A 0 date becomes 19900101, then it is clamped between minDate and maxDate; for 19900315
        // this gives year 1990, month 3, day 15 and year index 70 in a list starting at 1920.
        var date = selectedDate
        if (date == 0) date = 19900101
        date = if (date <= maxDate) maxOf(date, minDate) else maxDate
        val year = date / 10000
        val month = (date % 10000) / 100
        val day = date % 100
        yearPicker.value = yearItems.indexOf(year.toString())
        // The month list is rebuilt before its value is set so the index is checked against the
        // list for that year.
        updateMonthPicker(year)
        monthPicker.value = (month - 1).coerceIn(0, monthItems.size - 1)
        updateDayPicker(year, month, day)
        dayPicker.value = day.coerceIn(1, dayItems.size) - 1
    }

    private fun onYearScrolled(newValue: Int) {
        if (newValue < 0 || newValue >= yearItems.size) return
        // Month and day are read before the lists are rebuilt, since refreshing can clamp the
        // picker values.
        val year = yearItems[newValue].toInt()
        val m = getSelectedMonth()
        val d = getSelectedDay()
        updateMonthPicker(year)
        // A month past the new list is pulled back, for example month 12 becomes maxMonth when the
        // year scrolls to maxYear.
        val month = m.coerceIn(1, maxOf(1, monthItems.size))
        monthPicker.value = (month - 1).coerceIn(0, maxOf(0, monthItems.size - 1))
        updateDayPicker(year, month, d)
    }

    private fun onMonthScrolled(newValue: Int) {
        if (newValue < 0) return
        // The year comes from the year picker's current index, so an out-of-range index skips the
        // update.
        if (yearPicker.value < 0 || yearPicker.value >= yearItems.size) return
        updateDayPicker(
            year = yearItems[yearPicker.value].toInt(),
            month = newValue + 1,
            selectedDay = getSelectedDay()
        )
    }

    private fun updateMonthPicker(year: Int) {
        monthItems = if (year == maxYear)
            // Months use the same formatter as days, so both lists share one text format.
            formatDayItems(1..maxMonth)
        else
            formatDayItems(1..12)

        monthPicker.refreshByNewDisplayedValues(monthItems)
        // Keeps the old month index if it still fits the shorter or longer list.
        monthPicker.value = monthPicker.value.coerceIn(0, monthItems.size - 1)
    }

    private fun updateDayPicker(year: Int, month: Int, selectedDay: Int) {
        // Get the correct number of days in the month
        val calendar = Calendar.getInstance().apply {
            set(year, month - 1, 1)
        }
        var maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // In the final allowed month, days after maxDay are removed.
        if (year == maxYear && month == maxMonth) maxDays = minOf(maxDays, maxDay)
        val range = 1..maxDays
        dayItems = formatDayItems(range)
        dayPicker.refreshByNewDisplayedValues(dayItems)

        // Ensure the selected day remains valid
        dayPicker.value = selectedDay.coerceIn(1, maxDays) - 1
    }

    private fun getSelectedDay(): Int {
        // Falls back to day 1 when the picker is not initialized yet or its index is outside
        // dayItems.
        if (!::dayPicker.isInitialized || dayItems.isEmpty() || dayPicker.value < 0 || dayPicker.value >= dayItems.size) return 1
        return dayPicker.value + 1
    }

    private fun getSelectedMonth(): Int {
        if (!::monthPicker.isInitialized || monthItems.isEmpty() || monthPicker.value < 0 || monthPicker.value >= monthItems.size) return 1
        return monthPicker.value + 1
    }

    private fun initDateRange() {
        val todayCal = Calendar.getInstance()
        val today = todayCal.get(Calendar.YEAR) * 10000 +
            (todayCal.get(Calendar.MONTH) + 1) * 100 +
            todayCal.get(Calendar.DAY_OF_MONTH)
        // maxDate never falls below minDate; if it equals minDate only the year 1920 is offered.
        maxDate = maxOf(todayMillis.toInt(), today, minDate)
        maxYear = maxDate / 10000
        maxMonth = (maxDate % 10000) / 100
        maxDay = maxDate % 100
        if (maxDate <= minDate) {
            yearItems = arrayOf((minDate / 10000).toString())
            return
        }
        val range = minYear..maxYear
        // Years run upward from minYear, so the index of a year equals year minus 1920.
        yearItems = range.map { it.toString() }.toTypedArray()
    }

    private fun formatDayItems(range: IntRange): Array<String> {
        // The decoded pattern is applied with an English locale so the digits do not depend on the
        // device locale.
        return range.map { String.format(Locale.ENGLISH, StringDecoder.decode("131E494C51997FAD30F7F5A015EC3A59"), it) }.toTypedArray()
    }

    private fun onConfirmClicked(view: View) {
        // Any index outside its list aborts the confirm without dismissing.
        if (yearPicker.value < 0 || yearPicker.value >= yearItems.size) return
        if (monthPicker.value < 0 || monthPicker.value >= monthItems.size) return
        if (dayPicker.value < 0 || dayPicker.value >= dayItems.size) return
        val year = yearItems[yearPicker.value]
        val month = monthItems[monthPicker.value]
        val day = dayItems[dayPicker.value]
        // The three displayed strings are joined and parsed; the result is stored through
        // StepUtils.setBirthYear and passed to the listener before the dialog closes.
        val dateStr = "$year$month$day"
        val date = dateStr.toInt()
        StepUtils.setBirthYear(context, date)
        listener?.onDateSet(date)
        dismissSafely()
    }

    private fun onCancelClicked(view: View) {
        // Close and dismiss both dismiss first and then call onCancel.
        dismissSafely()
        listener?.onCancel()
    }

    private fun onDismissClicked(view: View) {
        dismissSafely()
        listener?.onCancel()
    }

    private fun loadSelectedTypeface(): Typeface = FontManager.getInstance().getSelectedTypeface(context)

    private fun loadNormalTypeface(): Typeface = FontManager.getInstance().getNormalTypeface(context)

    private fun onKeyBack(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        // Returns true, consuming the key, only for Back released while cancelable is set.
        return i == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && cancelable
    }

    /**
     * onDateSet receives the joined integer; onCancel fires from either the close or the dismiss
     * button.
     */
    interface OnDateSelectedListener {
        fun onDateSet(date: Int)
        fun onCancel()
    }

    companion object {
        fun show(
            activity: FragmentActivity,
            date: Int?,
            cancelable: Boolean,
            listener: OnDateSelectedListener?
        ) {
            val dialog = DatePickerDialogFragment()
            // Null or negative dates start at 19900101; the listener and the date are kept on
            // instance fields and only the cancelable flag goes into arguments.
            if (date == null || date < 0) dialog.selectedDate = 19900101
            else dialog.selectedDate = date

            dialog.listener = listener
            val args = Bundle().apply {
                putBoolean(StringDecoder.decode("851DD7B306A00EDD1D42074434DF6BC8"), cancelable)
            }

            dialog.arguments = args
            dialog.showSafely(activity.supportFragmentManager)
        }
    }

    override fun shouldDisableAnimations(): Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        arguments?.let {
            // The dialog's own cancel flags are the inverse of this value, so true blocks Back and
            // outside touches.
            cancelable = it.getBoolean(StringDecoder.decode("851DD7B306A00EDD1D42074434DF6BC8"), false)
        }
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(!cancelable)
        dialog.setCanceledOnTouchOutside(!cancelable)
        // Back handling goes through onKeyBack in addition to setCancelable.
        dialog.setOnKeyListener(::onKeyBack)
        return dialog
    }
}
