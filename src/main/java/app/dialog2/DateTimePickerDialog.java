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

    private float currentValue;

    private NumberPickerView[] pickers;

    private TextView summaryText;

    private TextView unitLabel;

    private float clampValue(float f, int i, boolean z) {
        if (this.useLargeRange) {
            return StepUtils.clampUnitValue(f, i, z, 25, 250);
        }
        return StepUtils.clampUnitValue(f, i, z, 10, 100);
    }

    private void refreshDayRange(int i) {
        int i2 = i / 12;
        if (this.pickers[0].getMaxValue() == i2) {
            setPickerRange(this.pickers[1], 0, ((int) clampValue(350.0f, 0, true)) % 12);
            setPickerClamped(this.pickers[1], i % 12);
        } else if (this.pickers[0].getMinValue() == i2) {
            setPickerRange(this.pickers[1], ((int) clampValue(0.0f, 0, true)) % 12, 11);
            setPickerClamped(this.pickers[1], i % 12);
        } else {
            setPickerRange(this.pickers[1], 0, 11);
            setPickerClamped(this.pickers[1], i % 12);
        }
    }

    private void setPickerRange(NumberPickerView numberPickerView, int i, int i2) {
        int i3 = (i2 - i) + 1;
        String[] strArr = new String[i3];
        for (int i4 = 0; i4 < i3; i4++) {
            strArr[i4] = String.valueOf(i4 + i);
        }
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(0);
        numberPickerView.setDisplayedValues(strArr);
        numberPickerView.setMinValue(i);
        numberPickerView.setMaxValue(i2);
    }

    private void setPickerValues(NumberPickerView numberPickerView, String[] strArr) {
        numberPickerView.setDisplayedValues(strArr);
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(strArr.length - 1);
    }

    private void setPickerClamped(NumberPickerView numberPickerView, int i) {
        int minValue = numberPickerView.getMinValue();
        int maxValue = numberPickerView.getMaxValue();
        if (i < minValue) {
            numberPickerView.setValue(minValue);
        } else if (i > maxValue) {
            numberPickerView.setValue(maxValue);
        } else {
            numberPickerView.setValue(i);
        }
    }

    private void refreshLayout(int i, float f, boolean z, boolean z2) {
        int i2;
        if (i != 0) {
            if (z2) {
                setPickerRange(this.pickers[0], ((int) StepMetrics.centimetersToInches(25.0f)) / 12, ((int) StepMetrics.centimetersToInches(250.0f)) / 12);
            } else {
                setPickerRange(this.pickers[0], ((int) StepMetrics.centimetersToInches(10.0f)) / 12, ((int) StepMetrics.centimetersToInches(100.0f)) / 12);
            }
            this.unitLabel.setVisibility(0);
            this.pickers[1].setVisibility(0);
            this.summaryText.setText(String.format(StringDecoder.decode("", ""), new Object[]{this.context.getString(RONString.data.__unit_cm__), this.context.getString(RONString.data.__unit_lb__)}));
        } else {
            if (z2) {
                setPickerRange(this.pickers[0], 25, 250);
            } else {
                setPickerRange(this.pickers[0], 10, 100);
            }
            this.unitLabel.setVisibility(8);
            this.pickers[1].setVisibility(8);
            this.summaryText.setText(this.context.getString(RONString.data.__unit_kg__));
        }
        if (z) {
            this.summaryText.setText(StringDecoder.decode("", ""));
            this.summaryText.setVisibility(4);
            this.pickers[2].setVisibility(0);
        } else {
            this.summaryText.setVisibility(0);
            this.pickers[2].setVisibility(8);
        }
        if (i != 0) {
            setPickerClamped(this.pickers[0], ((int) f) / 12);
            setPickerClamped(this.pickers[1], ((int) f) % 12);
            return;
        }
        setPickerClamped(this.pickers[0], (int) f);
    }

    public DateTimePickerDialog(Context context2, MaterialDialog.Builder alertDialogBuilder, final boolean z, boolean z2, boolean z3, float f, final int i) {
        super(alertDialogBuilder.customView(R.layout.dialog_length_picker, false));
        this.useLargeRange = z3;
        this.context = context2;
        this.pickers = new NumberPickerView[3];
        this.pickers[0] = (NumberPickerView) findViewById(R.id.picker_number1);
        this.pickers[1] = (NumberPickerView) findViewById(R.id.picker_number2);
        this.pickers[2] = (NumberPickerView) findViewById(R.id.picker_number3);
        this.unitLabel = (TextView) findViewById(R.id.picker_units);
        this.summaryText = (TextView) findViewById(R.id.picker_summary);
        TextView textView = (TextView) findViewById(R.id.picker_title);
        Typeface create = Typeface.create(context2.getString(RONString.data.__font_bold__), 0);
        this.pickers[0].setContentNormalTextTypeface(create);
        this.pickers[1].setContentNormalTextTypeface(create);
        this.pickers[2].setContentNormalTextTypeface(create);
        this.pickers[0].setContentSelectedTextTypeface(create);
        this.pickers[1].setContentSelectedTextTypeface(create);
        this.pickers[2].setContentSelectedTextTypeface(create);
        if (z2) {
            textView.setText(this.context.getString(RONString.data.__height__));
        } else {
            textView.setVisibility(8);
        }
        this.unitLabel.setText(StringDecoder.decode("", ""));
        setPickerRange(this.pickers[1], 0, 11);
        setPickerValues(this.pickers[2], new String[]{this.context.getString(RONString.data.__unit_kg__), this.context.getString(RONString.data.__unit_cm__) + StringDecoder.decode("", "") + this.context.getString(RONString.data.__unit_lb__)});
        setPickerClamped(this.pickers[2], i);
        this.pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int i2) {
                if (DateTimePickerDialog.this.pickers[2].getValue() == 0) {
                    DateTimePickerDialog dateTimePickerDialog = DateTimePickerDialog.this;
                    dateTimePickerDialog.currentValue = dateTimePickerDialog.getFirstValue();
                    return;
                }
                DateTimePickerDialog dateTimePickerDialog2 = DateTimePickerDialog.this;
                dateTimePickerDialog2.currentValue = dateTimePickerDialog2.getCombinedValue();
                DateTimePickerDialog.this.refreshDayRange((int) DateTimePickerDialog.this.currentValue);
            }
        });
        this.pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int i2) {
                if (DateTimePickerDialog.this.pickers[2].getValue() == 0) {
                    DateTimePickerDialog dateTimePickerDialog = DateTimePickerDialog.this;
                    dateTimePickerDialog.currentValue = dateTimePickerDialog.getFirstValue();
                    return;
                }
                DateTimePickerDialog dateTimePickerDialog2 = DateTimePickerDialog.this;
                dateTimePickerDialog2.currentValue = dateTimePickerDialog2.getCombinedValue();
            }
        });
        this.pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int i2) {
                DateTimePickerDialog dateTimePickerDialog = DateTimePickerDialog.this;
                dateTimePickerDialog.currentValue = dateTimePickerDialog.clampValue(dateTimePickerDialog.currentValue, i, true);
                DateTimePickerDialog dateTimePickerDialog2 = DateTimePickerDialog.this;
                dateTimePickerDialog2.refreshLayout(i2, dateTimePickerDialog2.currentValue, z, DateTimePickerDialog.this.useLargeRange);
                if (i2 == 1) {
                    DateTimePickerDialog dateTimePickerDialog3 = DateTimePickerDialog.this;
                    dateTimePickerDialog3.refreshDayRange((int) dateTimePickerDialog3.currentValue);
                }
            }
        });
        if (this.useLargeRange) {
            if (z2) {
                this.currentValue = (float) StepUtils.getHeightRounded(context2);
            } else {
                this.currentValue = f;
            }
        } else {
            this.currentValue = f;
        }
        refreshLayout(i, this.currentValue, z, this.useLargeRange);
    }

    public int getThirdValue() {
        return this.pickers[2].getValue();
    }

    public int getFirstValue() {
        return this.pickers[0].getValue();
    }

    public int getCombinedValue() {
        return (int) clampValue((float) ((this.pickers[0].getValue() * 12) + this.pickers[1].getValue()), 1, false);
    }
}
