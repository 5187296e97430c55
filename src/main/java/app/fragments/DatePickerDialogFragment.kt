/*
 * Shows a dialog with year, month and day wheels for picking a date no later than today, and
 * reports it as epoch milliseconds to an OnDateSetListener. onCreateView reads the starting
 * timestamp from the arguments, widens the year span if needed, records today's date and binds the
 * views; updatePickers then fills each wheel and positions it. The year and month scroll callbacks
 * rebuild the month and day lists, so that days after today are not offered and the day stays
 * within the month's length. Each wheel's value is an index into its list of labels, turned back
 * into calendar fields by the small mapping helpers.
 */
package app.fragments

import android.os.BaseBundle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import app.font.FontManager
import app.base.StringDecoder
import com.peppa.widget.picker.NumberPickerView
import java.util.ArrayList
import java.util.Calendar
import steptracker.stepcounter.pedometer.R

class DatePickerDialogFragment() : SizedDialogFragment()  {
    companion object {
        @JvmField
        val ARG_TIME_MILLIS = StringDecoder.decode("", "")
        /**
         * Stores timeMillis in a new arguments bundle and hands the listener to the secondary
         * constructor.
         */
        fun newInstance(timeMillis: Long, listener: OnDateSetListener?): DatePickerDialogFragment {
            val fragment = DatePickerDialogFragment(listener)
            val args = Bundle()
            args.putLong(StringDecoder.decode("", ""), timeMillis)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Defaults to now. onCreateView replaces it only with a non-zero argument that is not in the
     * future.
     */
    private var selectedTimeMillis = System.currentTimeMillis()

    /**
     * Number of years before the current year that the year wheel lists. It is at least 2 and is
     * raised by computeMinYearOffset for older starting dates.
     */
    private var minYearOffset = 2
    /**
     * Filled by initCurrentDate; currentMonth is zero-based like Calendar.MONTH.
     */
    private var currentYear = 0
    private var currentMonth = 0
    private var currentDay = 0

    private lateinit var yearPicker: NumberPickerView
    private lateinit var monthPicker: NumberPickerView
    private lateinit var dayPicker: NumberPickerView
    private lateinit var confirmView: AppCompatTextView
    private lateinit var cancelView: AppCompatTextView

    private var listener: OnDateSetListener? = null

    constructor(listener: OnDateSetListener?) : this() {
        this.listener = listener
    }

    // Day picker indices are zero-based, days of the month start at 1
    private fun toDisplayDay(day: Int): Int = day + 1

    /**
     * Month labels start at "1", so index 0 is January and the index already matches
     * Calendar.MONTH.
     */
    private fun monthFromPicker(month: Int): Int = month

    // Index 0 of the year picker is (currentYear - minYearOffset)
    private fun yearFromPicker(year: Int): Int = (currentYear - minYearOffset) + year

    /**
     * Uses its own Calendar rather than the currentYear field, which is still 0 here. If the
     * selected year is five years back, the offset is 5 and the wheel spans five years before the
     * current one; an offset of 2 or less leaves the default.
     */
    private fun computeMinYearOffset() {
        val calCurrent = Calendar.getInstance()
        val currentYear = calCurrent[Calendar.YEAR]
        val calSelected = Calendar.getInstance()
        calSelected.setTimeInMillis(selectedTimeMillis)
        val selectedYear = calSelected[Calendar.YEAR]
        val offset = currentYear - selectedYear
        if (offset > 2) {
            minYearOffset = offset
        }
    }

    private fun initCurrentDate() {
        val calendar = Calendar.getInstance()
        currentYear = calendar[Calendar.YEAR]
        currentMonth = calendar[Calendar.MONTH]
        currentDay = calendar[Calendar.DAY_OF_MONTH]
    }

    /**
     * Callbacks are attached only after updatePickers has placed the initial values. The day wheel
     * has no callback because it is read only on confirm.
     */
    private fun bindViews(view: View?) {
        view?.let {
            yearPicker = it.findViewById<NumberPickerView>(R.id.picker_year)!!
            monthPicker = it.findViewById<NumberPickerView>(R.id.picker_month)!!
            dayPicker = it.findViewById<NumberPickerView>(R.id.picker_day)!!
            confirmView = it.findViewById<AppCompatTextView>(R.id.tv_confirm)!!
            cancelView = it.findViewById<AppCompatTextView>(R.id.tv_cancel)!!
        }

        applyTypeface(yearPicker)
        applyTypeface(monthPicker)
        applyTypeface(dayPicker)
        updatePickers()

        yearPicker.setOnValueChangeListenerInScrolling { picker, oldVal, newVal ->
            onYearChanged(picker, oldVal, newVal)
        }
        monthPicker.setOnValueChangeListenerInScrolling { picker, oldVal, newVal ->
            onMonthChanged(picker, oldVal, newVal)
        }
        confirmView.setOnClickListener { v -> onConfirmClick(v) }
        cancelView.setOnClickListener { v -> onCancelClick(v) }
    }

    /**
     * Rebuilds the month list for the new year, clamps the month into it, then rebuilds the day
     * list and clamps the day.
     */
    private fun onYearChanged(picker: NumberPickerView, oldVal: Int, newVal: Int) {
        val selectedYear = yearFromPicker(newVal)
        var selectedMonth = monthFromPicker(monthPicker.value)
        val selectedDay = toDisplayDay(dayPicker.value)
        val calendar = Calendar.getInstance()

        if (selectedYear >= currentYear) {
            setNumericRange(monthPicker, 1, currentMonth + 1)
            if (selectedMonth > monthPicker.maxValue) {
                selectedMonth = monthPicker.maxValue
            }
            monthPicker.setValue(selectedMonth)
            // Points the calendar at the 1st of the chosen month so getActualMaximum gives that
            // month's length, for example 29 for February in a leap year.
            calendar[selectedYear, monthPicker.value] = 1
            // The last month index in the current year is the current month, so its days stop at
            // today.
            if (monthPicker.value == monthPicker.maxValue) {
                setDayRange(dayPicker, 1, currentDay)
            } else {
                setDayRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            }
        } else {
            setNumericRange(monthPicker, 1, 12)
            monthPicker.setValue(selectedMonth)
            calendar[selectedYear, selectedMonth] = 1
            setDayRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        // Keeps the previously chosen day when it still fits. Day 31 moved into a 30-day month
        // becomes index 29, shown as "30".
        val day = if ((selectedDay - 1) > dayPicker.maxValue) {
            dayPicker.maxValue
        } else selectedDay - 1
        dayPicker.setValue(day)
    }

    private fun onMonthChanged(picker: NumberPickerView, oldVal: Int, newVal: Int) {
        val selectedYear = yearFromPicker(yearPicker.value)
        val selectedMonth = monthFromPicker(newVal)
        val selectedDay = toDisplayDay(dayPicker.value)
        val calendar = Calendar.getInstance()
        calendar[selectedYear, selectedMonth] = 1

        // Only the current month of the current year is cut off at today; any other month gets its
        // full length.
        if (selectedYear == currentYear && selectedMonth == currentMonth) {
            setDayRange(dayPicker, 1, currentDay)
        } else {
            setDayRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        val day = if ((selectedDay - 1) > dayPicker.maxValue) {
            dayPicker.maxValue
        } else selectedDay - 1
        dayPicker.setValue(day)
    }

    private fun onConfirmClick(view: View) {
        // set(year, month, day) leaves the hour, minute and second from getInstance, so the
        // reported timestamp carries the current time of day.
        val calendar = Calendar.getInstance()
        calendar.set(
            yearFromPicker(yearPicker.value),
            monthFromPicker(monthPicker.value),
            toDisplayDay(dayPicker.value)
        )
        listener?.onDateSelected(calendar.timeInMillis)
        dismissSafely()
    }

    private fun onCancelClick(view: View) {
        dismissSafely()
    }

    private fun updatePickers() {
        val calendar = Calendar.getInstance()
        // A zero timestamp leaves the calendar at now.
        if (selectedTimeMillis != 0L) {
            calendar.setTimeInMillis(selectedTimeMillis)
        }
        val selectedYear = calendar[Calendar.YEAR]
        val selectedMonth = calendar[Calendar.MONTH]
        val selectedDay = calendar[Calendar.DAY_OF_MONTH]

        setNumericRange(yearPicker, currentYear - minYearOffset, currentYear)
        // Turns the year into a wheel index. With minYearOffset 2 and a selected year one before
        // the current one, the index is 2 - 1 = 1.
        val yearIndex = minYearOffset - (currentYear - selectedYear)
        yearPicker.setValue(if (yearIndex > yearPicker.maxValue) yearPicker.maxValue else yearIndex)

        // Months after the current one are not selectable in the current year
        if (currentYear == selectedYear) {
            setNumericRange(monthPicker, 1, currentMonth + 1)
        } else {
            setNumericRange(monthPicker, 1, 12)
        }
        monthPicker.setValue(
            if (selectedMonth > monthPicker.maxValue) monthPicker.maxValue else selectedMonth
        )

        if (currentYear == selectedYear && currentMonth == selectedMonth) {
            setDayRange(dayPicker, 1, currentDay)
        } else {
            setDayRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        dayPicker.setValue(
            if (selectedDay - 1 > dayPicker.maxValue) dayPicker.maxValue else selectedDay - 1
        )
    }

    // Days are shown zero-padded to two digits
    private fun setDayRange(picker: NumberPickerView, minValue: Int, maxValue: Int) {
        // Days below 10 get a leading "0", so a range of 1 to 15 yields "01" through "15".
        val values = ArrayList<String>(maxValue - minValue + 1)
        for (day in minValue..maxValue) {
            if (day < 10) {
                values.add("0" + day)
            } else {
                values.add(day.toString())
            }
        }
        setDisplayedValues(picker, values)
    }

    /**
     * Produces unpadded labels, used for both the year and month wheels.
     */
    private fun setNumericRange(picker: NumberPickerView, minValue: Int, maxValue: Int) {
        val values = ArrayList<String>(maxValue - minValue + 1)
        for (number in minValue..maxValue) {
            values.add(number.toString())
        }
        setDisplayedValues(picker, values)
    }

    private fun setDisplayedValues(picker: NumberPickerView, values: ArrayList<String>) {
        val pickerValues = arrayOfNulls<String>(values.size)
        // Copies the labels into an array and replaces the picker's displayed values with it.
        picker.refreshByNewDisplayedValues(values.toArray(pickerValues) as Array<String>)
    }

    private fun applyTypeface(view: NumberPickerView) {
        view.setContentNormalTextTypeface(FontManager.getInstance().getTypeface(context))
        view.setContentSelectedTextTypeface(FontManager.getInstance().getTypeface(context))
        view.setHintTextTypeface(FontManager.getInstance().getTypeface(context))
    }

    override val gravity: Int = -1

    override val widthPercent: Float = -1.0f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Rejects a future timestamp so the wheels never open past today.
        val view = inflater.inflate(R.layout.fragment_date_picker_dialog, container)
        val bundle: BaseBundle? = arguments
        val timeMillis = bundle?.getLong(ARG_TIME_MILLIS, 0L) ?: 0L
        if (timeMillis != 0L && timeMillis <= System.currentTimeMillis()) {
            selectedTimeMillis = timeMillis
        }
        // Must follow the argument read, because it compares against selectedTimeMillis.
        computeMinYearOffset()
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        isCancelable = true
        // Must run before bindViews, since updatePickers reads currentYear, currentMonth and
        // currentDay.
        initCurrentDate()
        bindViews(view)
        return view
    }

    /**
     * Receives the confirmed date as epoch milliseconds. It is not called on cancel.
     */
    interface OnDateSetListener {
        fun onDateSelected(timeMillis: Long)
    }
}
