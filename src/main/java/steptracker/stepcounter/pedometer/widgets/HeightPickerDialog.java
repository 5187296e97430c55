/*
 * Shows a height picker inside a material dialog with three wheels: one for centimetres or feet,
 * one for inches from 0 to 11, and one with two unit entries. The working value is kept in the
 * float field height. It is in centimetres while the unit index is 0 and in total inches
 * otherwise. The two number wheels rewrite it on every change. Switching units converts it through
 * MetricsCalculator and rebuilds the wheels with refreshUnits. setRange records the lowest shown
 * number in the shared pickerMin, which selectValue and the getters use to turn wheel indexes into
 * real numbers.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.MaterialDialog;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.utils.MetricsCalculator;
import app.util.StepUtils;

public class HeightPickerDialog extends MaterialDialog {
    private Context context;
    /**
     * Lowest number shown by the most recent setRange call; the wheels store indexes from 0, so
     * the real value is index + pickerMin. It only matches pickers[0] once refreshUnits has
     * rebuilt that wheel, because the inch wheel's setRange also overwrites it.
     */
    private int pickerMin;
    private NumberPickerView[] pickers;
    private float height;
    private TextView primeLabel;
    private TextView unitLabel;

    public HeightPickerDialog(Context context, Builder builder, boolean decimal) {
        // The custom view is set on the builder before the super call so that the findViewById
        // lookups below can find the layout's views.
        super(builder.customView(R.layout.dialog_height_picker, false));
        this.context = context;
        pickers = new NumberPickerView[3];
        pickers[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        pickers[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        pickers[2] = (NumberPickerView) findViewById(R.id.npv_number3);
        primeLabel = (TextView) findViewById(R.id.tv_text1);
        unitLabel = (TextView) findViewById(R.id.tv_text2);
        TextView contentView = (TextView) findViewById(R.id.tv_content);
        Typeface typeface = Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL);
        pickers[0].setContentTextTypeface(typeface);
        pickers[1].setContentTextTypeface(typeface);
        pickers[2].setContentTextTypeface(typeface);
        contentView.setText(this.context.getString(R.string.height_desc));
        primeLabel.setText("'");

        setRange(pickers[1], 0, 11);
        setOptions(pickers[2], new String[]{this.context.getString(R.string.unit_cm), this.context.getString(R.string.unit_feet) + "+" + this.context.getString(R.string.unit_inch)});
        int unitType = StepUtils.getUnitType(context);
        // This is selected before the unit listener is registered, so the initial choice cannot
        // trigger a unit conversion.
        selectValue(pickers[2], unitType, 0);

        pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView p, int preValue, int newValue) {
                // Index 0 of the unit wheel means centimetres, so height is recomputed in
                // whichever unit is currently showing.
                if (pickers[2].getValue() == 0)
                    height = getCentimeters();
                else
                    height = getFeetInches();
            }
        });
        pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView p, int preValue, int newValue) {
                if (pickers[2].getValue() == 0)
                    height = getCentimeters();
                else
                    height = getFeetInches();
            }
        });


        pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView p, int preValue, int newValue) {
                // A preValue of 0 means the old value was in centimetres, so height becomes inches
                // before the wheels are rebuilt for the new unit; otherwise the inches go back to
                // centimetres.
                if (preValue == 0) {
                    height = MetricsCalculator.cmToInch(height);
                    refreshUnits(newValue, height, decimal);
                } else {
                    height = MetricsCalculator.inchToCm(height);
                    refreshUnits(newValue, height, decimal);
                }
            }
        });

        // refreshUnits reads this stored height as centimetres when unitType is 0 and as total
        // inches otherwise.
        height = StepUtils.getHeight(context);
        refreshUnits(unitType, height, decimal);
    }

    private void refreshUnits(int newValue, float h, boolean decimal) {
        if (newValue != 0) {
            // The feet range is derived from 50 to 400 cm, with each bound converted to inches and
            // divided by 12.
            setRange(pickers[0], (int) MetricsCalculator.cmToInch(50) / 12, (int) MetricsCalculator.cmToInch(400) / 12 - 1);
            primeLabel.setVisibility(View.VISIBLE);
            pickers[1].setVisibility(View.VISIBLE);
            unitLabel.setText(context.getString(R.string.unit_feet) + "+" + context.getString(R.string.unit_inch));
        } else {
            // Centimetre mode offers 30 to 394 as plain numbers and hides the prime mark and the
            // inch wheel.
            setRange(pickers[0], 30, 394);
            primeLabel.setVisibility(View.GONE);
            pickers[1].setVisibility(View.GONE);
            unitLabel.setText(context.getString(R.string.unit_cm));
        }

        // With decimal set, the unit text is replaced by an invisible "." and the unit wheel
        // itself is shown; without it, the wheel is hidden and the label shows the unit text.
        if (decimal) {
            unitLabel.setText(".");
            unitLabel.setVisibility(View.INVISIBLE);
            pickers[2].setVisibility(View.VISIBLE);
        } else {
            unitLabel.setVisibility(View.VISIBLE);
            pickers[2].setVisibility(View.GONE);
        }

        if (newValue != 0) {
            // Example: 67 inches selects 5 on the feet wheel (67 / 12) and 7 on the inch wheel (67
            // % 12); pickerMin here is the feet minimum stored by the setRange above.
            selectValue(pickers[0], (int) h / 12, pickerMin);
            selectValue(pickers[1], (int) h % 12, 0);
        } else
            selectValue(pickers[0], (int) h, pickerMin);
    }

    private void setOptions(NumberPickerView npv, String[] values) {
        npv.setDisplayedValues(values);
        npv.setMinValue(0);
        npv.setMaxValue(values.length - 1);
    }

    private void setRange(NumberPickerView npv, int min, int max) {
        pickerMin = min;
        // Builds the labels min..max; for example, 30..394 gives 365 entries, "30" to "394", at
        // indexes 0 to 364.
        String[] options = new String[max - min + 1];
        for (int i = 0; i < options.length; i++)
            options[i] = String.valueOf(i + min);
        npv.setMinValue(0);
        // The range is collapsed to one entry before the label array is swapped, so the max index
        // never points past the end of a shorter new array.
        npv.setMaxValue(0);
        npv.setDisplayedValues(options);
        npv.setMaxValue(max - min);
    }

    private void selectValue(NumberPickerView npv, int val, int baseValue) {
        int min = npv.getMinValue(), max = npv.getMaxValue();
        // Turns a real value into an index by subtracting baseValue; a value out of range leaves
        // the current selection untouched rather than clamping. Example: 170 cm with base 30
        // selects index 140.
        if (val - baseValue < min || val - baseValue > max)
            return;
        npv.setValue(val - baseValue);
    }

    public int getCentimeters() {
        return pickers[0].getValue() + pickerMin;
    }

    public int getFeetInches() {
        // Returns total inches; for example, feet index 3 with pickerMin 1 and inch index 5 gives
        // (3 + 1) * 12 + 5 = 53.
        return (pickers[0].getValue() + pickerMin) * 12 + pickers[1].getValue();
    }

    public int getUnitIndex() {
        return pickers[2].getValue();
    }
}
