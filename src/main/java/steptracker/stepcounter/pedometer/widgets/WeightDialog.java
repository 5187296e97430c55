/*
 * Weight picker dialog on the height-picker layout. The whole-number picker lists every whole kg
 * or lb in a fixed range, the tenth picker adds one decimal, and the unit picker chooses kg or lb.
 * showWeight rebuilds the whole-number list for a unit and places a weight in it, and readWeight
 * reads it back. A unit change reads the weight, converts it and shows it again. wholeMin links
 * the two steps, since the whole picker's value is an index, not a weight.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.MaterialDialog;

import app.math.MathUtils;
import app.util.AppSettings;

import steptracker.stepcounter.pedometer.R;

/**
 * Weight picker: picker 0 holds the whole kilograms or pounds, picker 1 the tenth (shown when
 * decimal is true) and picker 2 the unit (0 = kg, 1 = lb). It opens on the stored weight in the
 * stored unit; switching the unit converts the picked weight.
 */
public class WeightDialog extends MaterialDialog {
    private static final int MIN_KG = 20;
    private static final int MAX_KG = 300;

    private final NumberPickerView wholePicker;
    private final NumberPickerView tenthPicker;
    private final NumberPickerView unitPicker;
    /**
     * The first whole number in the current list; the whole weight is the picker index plus
     * wholeMin.
     */
    private int wholeMin;

    public WeightDialog(Context context, Builder builder, boolean decimal) {
        super(builder.customView(R.layout.dialog_height_picker, false));
        wholePicker = (NumberPickerView) findViewById(R.id.npv_number1);
        tenthPicker = (NumberPickerView) findViewById(R.id.npv_number2);
        unitPicker = (NumberPickerView) findViewById(R.id.npv_number3);
        TextView separator = (TextView) findViewById(R.id.tv_text1);
        TextView unitLabel = (TextView) findViewById(R.id.tv_text2);
        ((TextView) findViewById(R.id.tv_content)).setVisibility(View.GONE);
        separator.setText(".");
        separator.setVisibility(decimal ? View.VISIBLE : View.GONE);
        tenthPicker.setVisibility(decimal ? View.VISIBLE : View.GONE);
        unitLabel.setVisibility(View.GONE);

        String[] tenths = new String[10];
        for (int i = 0; i < tenths.length; i++) {
            tenths[i] = String.valueOf(i);
        }
        tenthPicker.setDisplayedValues(tenths);
        tenthPicker.setMinValue(0);
        tenthPicker.setMaxValue(9);
        String[] units = {context.getString(R.string.unit_kg), context.getString(R.string.unit_lbs)};
        unitPicker.setDisplayedValues(units);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);

        // Any non-zero stored unit type is taken as pounds.
        int unit = AppSettings.getUnitType(context) != 0 ? 1 : 0;
        unitPicker.setValue(unit);
        showWeight(AppSettings.getStoredWeight(context), unit);
        unitPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldUnit, int newUnit) {
                float weight = readWeight();
                // The converted weight goes back through showWeight, which rounds it to a tenth
                // and clamps it to the new unit's range.
                weight = newUnit != 0 ? MathUtils.kgToLb(weight) : MathUtils.poundsToKg(weight);
                showWeight(weight, newUnit);
            }
        });
    }

    private void showWeight(float weight, int unit) {
        int min = unit != 0 ? Math.round(MathUtils.kgToLb(MIN_KG)) : MIN_KG;
        int max = unit != 0 ? Math.round(MathUtils.kgToLb(MAX_KG)) : MAX_KG;
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(min + i);
        }
        wholeMin = min;
        // The range is narrowed to one item before the list is swapped, so the old range never
        // outlasts a shorter list.
        wholePicker.setMinValue(0);
        wholePicker.setMaxValue(0);
        wholePicker.setDisplayedValues(values);
        wholePicker.setMaxValue(values.length - 1);
        // Example: 72.46 becomes 725 tenths, so index 72 - min and tenth 5. In kg, 10.0 is clamped
        // up to 20 with tenth 0, because the tenth is kept only when no clamping happened.
        int tenths = Math.round(weight * 10);
        int whole = Math.max(min, Math.min(max, tenths / 10));
        wholePicker.setValue(whole - min);
        tenthPicker.setValue(whole == tenths / 10 ? tenths % 10 : 0);
    }

    private float readWeight() {
        // A hidden tenth picker counts as zero, so only whole weights come back.
        int tenth = tenthPicker.getVisibility() == View.VISIBLE ? tenthPicker.getValue() : 0;
        return wholePicker.getValue() + wholeMin + tenth / 10f;
    }

    /** The picked weight in the picked unit. */
    public float getWeight() {
        return readWeight();
    }

    public int getUnit() {
        return unitPicker.getValue();
    }
}
