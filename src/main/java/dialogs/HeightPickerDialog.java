package dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.StepMetrics;

import steptracker.stepcounter.pedometer.R;

/**
 * Length picker for a height (25-250 cm, or feet and inches) or a step length (10-100 cm, or
 * whole inches). It opens on the given value in the given unit (0 = cm, 1 = inch); picker 2 lets
 * the unit be switched when showUnit is true, converting the picked value.
 */
public class HeightPickerDialog extends MaterialDialog {
    private final boolean isHeight;
    private final boolean decimal;
    private final NumberPickerView mainPicker;
    private final NumberPickerView inchPicker;
    private final NumberPickerView unitPicker;
    private final TextView inchMark;
    private final TextView unitLabel;
    private final Context context;
    private int mainMin;

    public HeightPickerDialog(Context context, Builder builder, boolean showUnit, boolean decimal,
                              boolean isHeight, float value, int unit) {
        super(builder.customView(R.layout.dialog_height_picker, false));
        this.context = context;
        this.isHeight = isHeight;
        this.decimal = decimal;
        mainPicker = (NumberPickerView) findViewById(R.id.npv_number1);
        inchPicker = (NumberPickerView) findViewById(R.id.npv_number2);
        unitPicker = (NumberPickerView) findViewById(R.id.npv_number3);
        inchMark = (TextView) findViewById(R.id.tv_text1);
        unitLabel = (TextView) findViewById(R.id.tv_text2);
        TextView content = (TextView) findViewById(R.id.tv_content);
        content.setText(R.string.height_desc);
        content.setVisibility(isHeight ? View.VISIBLE : View.GONE);
        setRange(inchPicker, 0, decimal ? 9 : 11);
        unitPicker.setDisplayedValues(new String[]{context.getString(R.string.unit_cm), context.getString(R.string.unit_inch)});
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        unitPicker.setValue(unit != 0 ? 1 : 0);
        unitPicker.setVisibility(showUnit ? View.VISIBLE : View.GONE);
        unitLabel.setVisibility(showUnit ? View.GONE : View.VISIBLE);
        unitPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldUnit, int newUnit) {
                float picked = readValue(oldUnit);
                show(newUnit != 0 ? StepMetrics.centimetersToInches(picked) : StepMetrics.inchesToCentimeters(picked), newUnit);
            }
        });
        show(value, unit != 0 ? 1 : 0);
    }

    private void show(float value, int unit) {
        boolean split = unit != 0 && isHeight;
        float minCm = isHeight ? 25 : 10;
        float maxCm = isHeight ? 250 : 100;
        int min = unit != 0 ? Math.round(StepMetrics.centimetersToInches(minCm)) : (int) minCm;
        int max = unit != 0 ? Math.round(StepMetrics.centimetersToInches(maxCm)) : (int) maxCm;
        int whole = Math.max(min, Math.min(max, (int) value));
        if (split) {
            setRange(mainPicker, min / 12, max / 12);
            mainPicker.setValue(whole / 12 - min / 12);
            inchPicker.setValue(whole % 12);
        } else {
            setRange(mainPicker, min, max);
            mainPicker.setValue(whole - min);
            inchPicker.setValue(decimal ? Math.round((value - (int) value) * 10) % 10 : 0);
        }
        boolean second = split || (decimal && unit == 0);
        inchPicker.setVisibility(second ? View.VISIBLE : View.GONE);
        inchMark.setVisibility(second ? View.VISIBLE : View.GONE);
        inchMark.setText(split ? "'" : ".");
        unitLabel.setText(context.getString(unit != 0 ? R.string.unit_inch : R.string.unit_cm));
    }

    private void setRange(NumberPickerView picker, int min, int max) {
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(min + i);
        }
        if (picker == mainPicker) {
            mainMin = min;
        }
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMaxValue(max - min);
    }

    private float readValue(int unit) {
        int main = mainPicker.getValue() + mainMin;
        if (unit != 0 && isHeight) {
            return main * 12 + inchPicker.getValue();
        }
        return decimal && unit == 0 ? main + inchPicker.getValue() / 10f : main;
    }

    public int getSelectedUnit() {
        return unitPicker.getValue();
    }

    /** The picked length in centimetres, when the picked unit is metric. */
    public float getMetricValue() {
        return readValue(0);
    }

    /** The picked length in inches, when the picked unit is imperial. */
    public float getImperialValue() {
        return readValue(1);
    }
}
