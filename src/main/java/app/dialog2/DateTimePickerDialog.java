/*
 * Picker dialog for one number, shown either as a single whole value or split across two pickers
 * as whole twelves plus a remainder, with a third picker choosing between the two modes. The
 * constructor loads a custom layout and sets fonts and fixed ranges; refreshLayout then sets the
 * first picker's range, the visibility and the starting values for the chosen mode. Change
 * listeners keep currentValue in step with the pickers: in mode 0 it is the first picker's value,
 * otherwise getCombinedValue. Switching modes passes currentValue through clampValue before the
 * layout is rebuilt.
 */
package app.dialog2;

import com.afollestad.materialdialogs.MaterialDialog;

import app.base.StringDecoder;

import app.util.StepMetrics;
import app.util.StepUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.peppa.widget.picker.NumberPickerView;

import steptracker.stepcounter.pedometer.R;

public class DateTimePickerDialog extends TrackedDialog {

    private Context context;

    private boolean useLargeRange;

    /**
     * Latest value read back from the pickers, in the units of the mode picker's current choice.
     */
    private float currentValue;

    private NumberPickerView[] pickers;

    private TextView summaryText;

    private TextView unitLabel;

    /**
     * Delegates to StepUtils.clampUnitValue with bounds 25 to 250 in large-range mode and 10 to
     * 100 otherwise.
     */
    private float clampValue(float value, int fromUnit, boolean convert) {
        if (this.useLargeRange) {
            return StepUtils.clampUnitValue(value, fromUnit, convert, 25, 250);
        }
        return StepUtils.clampUnitValue(value, fromUnit, convert, 10, 100);
    }

    /**
     * Limits the remainder picker at the edges of the split range. At picker 0's maximum, the top
     * is clampValue(350) % 12; at its minimum, the bottom is clampValue(0) % 12; in between, the
     * full 0..11 is allowed. Example: 70 gives 5 for picker 0 and, in a middle row, a remainder of
     * 10.
     */
    private void refreshInchRange(int inches) {
        int feet = inches / 12;
        if (this.pickers[0].getMaxValue() == feet) {
            setPickerRange(this.pickers[1], 0, ((int) clampValue(350.0f, 0, true)) % 12);
            setPickerClamped(this.pickers[1], inches % 12);
        } else if (this.pickers[0].getMinValue() == feet) {
            setPickerRange(this.pickers[1], ((int) clampValue(0.0f, 0, true)) % 12, 11);
            setPickerClamped(this.pickers[1], inches % 12);
        } else {
            setPickerRange(this.pickers[1], 0, 11);
            setPickerClamped(this.pickers[1], inches % 12);
        }
    }

    /**
     * Builds one label per integer from min to max, e.g. 25..250 gives 226 labels "25".."250". The
     * range is collapsed to 0..0 while the labels are swapped, so no stale range wider than the
     * new label array is in force during the swap.
     */
    private void setPickerRange(NumberPickerView numberPickerView, int min, int max) {
        int count = (max - min) + 1;
        String[] labels = new String[count];
        for (int index = 0; index < count; index++) {
            labels[index] = String.valueOf(index + min);
        }
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(0);
        numberPickerView.setDisplayedValues(labels);
        numberPickerView.setMinValue(min);
        numberPickerView.setMaxValue(max);
    }

    private void setPickerValues(NumberPickerView numberPickerView, String[] labels) {
        numberPickerView.setDisplayedValues(labels);
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(labels.length - 1);
    }

    /**
     * Pins out-of-range values to the nearest bound, e.g. 120 on a 10..100 picker becomes 100.
     */
    private void setPickerClamped(NumberPickerView numberPickerView, int value) {
        int minValue = numberPickerView.getMinValue();
        int maxValue = numberPickerView.getMaxValue();
        if (value < minValue) {
            numberPickerView.setValue(minValue);
        } else if (value > maxValue) {
            numberPickerView.setValue(maxValue);
        } else {
            numberPickerView.setValue(value);
        }
    }

    /**
     * Unit 0 shows one picker with the plain range. Any other unit gives picker 0 bounds of
     * StepMetrics.centimetersToInches of the same limits divided by 12, and also shows the
     * remainder picker and the unit label. Visibility 0, 4 and 8 are VISIBLE, INVISIBLE and GONE.
     */
    private void refreshLayout(int unit, float value, boolean showUnitPicker, boolean largeRange) {
        if (unit != 0) {
            if (largeRange) {
                setPickerRange(this.pickers[0], ((int) StepMetrics.centimetersToInches(25.0f)) / 12, ((int) StepMetrics.centimetersToInches(250.0f)) / 12);
            } else {
                setPickerRange(this.pickers[0], ((int) StepMetrics.centimetersToInches(10.0f)) / 12, ((int) StepMetrics.centimetersToInches(100.0f)) / 12);
            }
            this.unitLabel.setVisibility(0);
            this.pickers[1].setVisibility(0);
            this.summaryText.setText(String.format(StringDecoder.decode("", ""), new Object[]{this.context.getString(RONString.data.__unit_cm__), this.context.getString(RONString.data.__unit_lb__)}));
        } else {
            if (largeRange) {
                setPickerRange(this.pickers[0], 25, 250);
            } else {
                setPickerRange(this.pickers[0], 10, 100);
            }
            this.unitLabel.setVisibility(8);
            this.pickers[1].setVisibility(8);
            this.summaryText.setText(this.context.getString(RONString.data.__unit_kg__));
        }
        // With the mode picker shown, the summary is hidden but keeps its space; otherwise the
        // mode picker is removed from the layout.
        if (showUnitPicker) {
            this.summaryText.setText(StringDecoder.decode("", ""));
            this.summaryText.setVisibility(4);
            this.pickers[2].setVisibility(0);
        } else {
            this.summaryText.setVisibility(0);
            this.pickers[2].setVisibility(8);
        }
        // Split mode: 70 sets picker 0 to 5 and picker 1 to 10, each pinned to its range.
        if (unit != 0) {
            setPickerClamped(this.pickers[0], ((int) value) / 12);
            setPickerClamped(this.pickers[1], ((int) value) % 12);
            return;
        }
        setPickerClamped(this.pickers[0], (int) value);
    }

    public DateTimePickerDialog(Context context, MaterialDialog.Builder alertDialogBuilder, final boolean showUnitPicker, boolean isHeight, boolean useLargeRange, float value, final int unit) {
        super(alertDialogBuilder.customView(R.layout.dialog_length_picker, false));
        this.useLargeRange = useLargeRange;
        this.context = context;
        this.pickers = new NumberPickerView[3];
        this.pickers[0] = (NumberPickerView) findViewById(R.id.picker_number1);
        this.pickers[1] = (NumberPickerView) findViewById(R.id.picker_number2);
        this.pickers[2] = (NumberPickerView) findViewById(R.id.picker_number3);
        this.unitLabel = (TextView) findViewById(R.id.picker_units);
        this.summaryText = (TextView) findViewById(R.id.picker_summary);
        TextView titleText = (TextView) findViewById(R.id.picker_title);
        Typeface typeface = Typeface.create(context.getString(RONString.data.__font_bold__), 0);
        this.pickers[0].setContentNormalTextTypeface(typeface);
        this.pickers[1].setContentNormalTextTypeface(typeface);
        this.pickers[2].setContentNormalTextTypeface(typeface);
        this.pickers[0].setContentSelectedTextTypeface(typeface);
        this.pickers[1].setContentSelectedTextTypeface(typeface);
        this.pickers[2].setContentSelectedTextTypeface(typeface);
        if (isHeight) {
            titleText.setText(this.context.getString(RONString.data.__height__));
        } else {
            titleText.setVisibility(8);
        }
        this.unitLabel.setText(StringDecoder.decode("", ""));
        // The remainder picker starts at 0..11; refreshInchRange narrows it later at the ends of
        // the split range.
        setPickerRange(this.pickers[1], 0, 11);
        setPickerValues(this.pickers[2], new String[]{this.context.getString(RONString.data.__unit_kg__), this.context.getString(RONString.data.__unit_cm__) + StringDecoder.decode("", "") + this.context.getString(RONString.data.__unit_lb__)});
        // The mode picker has two entries, so unit selects index 0 or 1, pinned into that range.
        setPickerClamped(this.pickers[2], unit);
        this.pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int oldVal, int newVal) {
                // Only in split mode does a change on picker 0 call refreshInchRange, since
                // reaching its minimum or maximum changes which remainders are allowed.
                if (DateTimePickerDialog.this.pickers[2].getValue() == 0) {
                    DateTimePickerDialog.this.currentValue = DateTimePickerDialog.this.getFirstValue();
                    return;
                }
                DateTimePickerDialog.this.currentValue = DateTimePickerDialog.this.getCombinedValue();
                DateTimePickerDialog.this.refreshInchRange((int) DateTimePickerDialog.this.currentValue);
            }
        });
        this.pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int oldVal, int newVal) {
                if (DateTimePickerDialog.this.pickers[2].getValue() == 0) {
                    DateTimePickerDialog.this.currentValue = DateTimePickerDialog.this.getFirstValue();
                    return;
                }
                DateTimePickerDialog.this.currentValue = DateTimePickerDialog.this.getCombinedValue();
            }
        });
        this.pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int oldUnit, int newUnit) {
                // currentValue is still in the old unit here, so clampValue is given oldUnit with
                // convert true before the layout is rebuilt for newUnit.
                DateTimePickerDialog.this.currentValue = DateTimePickerDialog.this.clampValue(DateTimePickerDialog.this.currentValue, oldUnit, true);
                DateTimePickerDialog.this.refreshLayout(newUnit, DateTimePickerDialog.this.currentValue, showUnitPicker, DateTimePickerDialog.this.useLargeRange);
                // refreshLayout never changes the remainder picker's range, so entering split mode
                // narrows it here.
                if (newUnit == 1) {
                    DateTimePickerDialog.this.refreshInchRange((int) DateTimePickerDialog.this.currentValue);
                }
            }
        });
        // For a height in large-range mode, the rounded height from StepUtils replaces the passed
        // value.
        if (this.useLargeRange) {
            if (isHeight) {
                this.currentValue = (float) StepUtils.getHeightRounded(context);
            } else {
                this.currentValue = value;
            }
        } else {
            this.currentValue = value;
        }
        refreshLayout(unit, this.currentValue, showUnitPicker, this.useLargeRange);
    }

    public int getThirdValue() {
        return this.pickers[2].getValue();
    }

    public int getFirstValue() {
        return this.pickers[0].getValue();
    }

    public int getCombinedValue() {
        // Recombines the split pickers, e.g. 5 and 10 give 70, then clamps the result as unit 1
        // without conversion.
        return (int) clampValue((float) ((this.pickers[0].getValue() * 12) + this.pickers[1].getValue()), 1, false);
    }
}
