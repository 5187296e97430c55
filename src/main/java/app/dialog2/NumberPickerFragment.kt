/*
 * Bottom-sheet dialog for picking a weight on three wheels: a whole-number wheel, a single
 * tenths-digit wheel and a two-entry unit wheel. bindContent wires the views and selects the unit
 * from StepUtils. It then loads the stored weight and calls updatePickers, which rebuilds the
 * whole-number range for that unit and positions both number wheels. currentValue tracks the shown
 * weight so that a unit change can convert and clamp it before the wheels are rebuilt. The OK view
 * passes the unit index and weight to the host activity if it implements OnValueSelectedListener,
 * then dismisses.
 */
package app.dialog2

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.font.FontManager as ConfigHolder
import app.util.StepMetrics
import app.util.StepUtils
import com.peppa.widget.picker.NumberPickerView
import kotlin.math.max
import kotlin.math.min
import steptracker.stepcounter.pedometer.R

class NumberPickerFragment : SheetDialogFragment() {

    /**
     * The fragment finds this callback by casting its activity, so the host activity must
     * implement it to receive the confirmed unit index and weight.
     */
    interface OnValueSelectedListener {
        fun onValueSelected(unitValue: Int, value: Float)
    }

    companion object {
        fun newInstance(): NumberPickerFragment {
            val args = Bundle()
            val fragment = NumberPickerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Index 0 is the whole-number wheel, 1 the tenths digit and 2 the unit wheel; every method
     * here relies on this order.
     */
    private var pickers: Array<NumberPickerView?> = arrayOfNulls(3)
    /**
     * Weight in whichever unit is currently selected, kept so a unit switch can convert it.
     */
    private var currentValue = 0.0f
    private var okButton: AppCompatTextView? = null

    override fun getLayoutRes(): Int = R.layout.dialog_number_picker

    override fun shouldDisableAnimations(): Boolean = false

    override fun bindContent(view: View, context: Context) {
        pickers = arrayOfNulls(3)

        pickers[0] = view.findViewById(R.id.npp)
        pickers[1] = view.findViewById(R.id.npl)
        pickers[2] = view.findViewById(R.id.npr)
        val decimalNormal = view.findViewById<TextView>(R.id.npn)
        val rightNormal = view.findViewById<TextView>(R.id.npr2)

        val typeface: Typeface = ConfigHolder.getInstance().getTypeface(context)
        pickers[0]?.setContentNormalTextTypeface(typeface)
        pickers[1]?.setContentNormalTextTypeface(typeface)
        pickers[2]?.setContentNormalTextTypeface(typeface)
        pickers[0]?.setContentSelectedTextTypeface(typeface)
        pickers[1]?.setContentSelectedTextTypeface(typeface)
        pickers[2]?.setContentSelectedTextTypeface(typeface)

        rightNormal.text = context.getString(R.string.weight_decimal)
        decimalNormal.text = StepUtils.getDecimalSeparator(context).toString()

        // This call also sets mMinValue to 0; updatePickers must run after it so mMinValue ends as
        // the whole-number wheel's minimum.
        setRange(pickers[1], 0, 9)
        setDisplayedStrings(
            pickers[2],
            arrayOf(
                context.getString(R.string.weight_format_1),
                context.getString(R.string.weight_format_2)
            )
        )

        val unitValue = StepUtils.getUnitType(context)
        // The unit is selected before the listeners below are attached; an index outside the two
        // entries leaves the default selection.
        selectValue(pickers[2], unitValue, 0)

        pickers[0]?.setOnValueChangedListener { picker, oldValue, newValue ->
            currentValue = getSelectedValue()
        }
        pickers[1]?.setOnValueChangedListener { picker, oldValue, newValue ->
            currentValue = getSelectedValue()
        }
        pickers[2]?.setOnValueChangedListener { picker, oldUnit, newUnit ->
            // Convert the value from the previous unit and clamp it to the allowed range
            if (oldUnit == 0) {
                currentValue = StepMetrics.kilogramsToPoundsFloat(currentValue)
                // Lower and upper bounds are the kilogram limits 15.0 and 300.9 converted and
                // rounded to one decimal.
                currentValue = max(currentValue.toDouble(), StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(15.0f)).toDouble()).toFloat()
                currentValue = min(currentValue.toDouble(), StepMetrics.roundToOneDecimal(StepMetrics.kilogramsToPoundsFloat(300.9f)).toDouble()).toFloat()
            } else {
                currentValue = StepMetrics.poundsToKilogramsRaw(currentValue)
                currentValue = max(currentValue.toDouble(), 15.0).toFloat()
                currentValue = min(currentValue.toDouble(), 300.9f.toDouble()).toFloat()
            }
            updatePickers(newUnit, currentValue)
        }

        // For example, 72.5 in unit 0 puts index 57 (72 minus the minimum 15) on the whole wheel
        // and 5 on the tenths wheel.
        currentValue = StepUtils.getStoredWeight(context)
        updatePickers(unitValue, currentValue)

        okButton = view.findViewById(R.id.npo)
        okButton?.setOnClickListener {
            (activity as? OnValueSelectedListener)?.onValueSelected(getUnitValue(), getSelectedValue())
            dismissSafely()
        }

        // This view closes the dialog without reporting a value.
        view.findViewById<View>(R.id.npgg).setOnClickListener {
            dismissSafely()
        }
    }

    /**
     * Requires bindContent to have filled the pickers, otherwise the !! throws.
     */
    fun getUnitValue(): Int = pickers[2]!!.value

    fun getSelectedValue(): Float {
        // The wheel index plus mMinValue restores the whole number, and the tenths index adds
        // index times 0.1; indices 57 and 5 with minimum 15 give 72.5.
        var value = (pickers[0]!!.value + mMinValue).toFloat()
        value += pickers[1]!!.value * 0.1f
        return value
    }

    /**
     * Minimum of whichever range setRange built last; getSelectedValue treats it as the
     * whole-number wheel's offset.
     */
    private var mMinValue = 0

    /**
     * Labels are the integers min..max, and the wheel holds a zero-based index into them; for
     * example, 15..300 gives 286 labels at indices 0..285.
     */
    private fun setRange(picker: NumberPickerView?, min: Int, max: Int) {
        mMinValue = min
        val displayedValues = Array(max - min + 1) { (min + it).toString() }
        if (picker != null) {
            // The range collapses to one index before the labels are swapped, then widens to the
            // new label count.
            picker.minValue = 0
            picker.maxValue = 0
            picker.displayedValues = displayedValues
            picker.maxValue = displayedValues.size - 1
        }
    }

    private fun setDisplayedStrings(picker: NumberPickerView?, displayedValues: Array<String>) {
        if (picker != null) {
            picker.displayedValues = displayedValues
            picker.minValue = 0
            picker.maxValue = displayedValues.size - 1
        }
    }

    /**
     * The index is value minus add; an index outside the wheel's range is ignored and the current
     * selection stays.
     */
    private fun selectValue(picker: NumberPickerView?, value: Int, add: Int) {
        if (picker != null) {
            val minIndex = picker.minValue
            val maxIndex = picker.maxValue
            val index = value - add
            if (index >= minIndex && index <= maxIndex) {
                picker.value = index
            }
        }
    }

    private fun updatePickers(unitValue: Int, value: Float) {
        // Does nothing once the fragment has no context.
        if (context == null) return
        if (unitValue == 0) {
            setRange(pickers[0], 15, 300)
        } else {
            // The pound range uses the converted kilogram limits truncated to whole numbers.
            setRange(
                pickers[0],
                StepMetrics.kilogramsToPoundsFloat(15.0f).toInt(),
                StepMetrics.kilogramsToPoundsFloat(300.9f).toInt()
            )
        }
        pickers[2]?.visibility = View.VISIBLE
        selectValue(pickers[0], value.toInt(), mMinValue)
        // The tenths digit comes from truncating value times ten, so 72.56 gives 725 and shows 5.
        selectValue(pickers[1], (value * 10).toInt() % 10, 0)
    }
}
