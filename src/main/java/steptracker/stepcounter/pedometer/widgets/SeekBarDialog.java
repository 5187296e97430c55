/*
 * Shows a seek bar inside a material dialog and maps its position to a whole value between a
 * minimum and a maximum, plus an optional text label chosen by thresholds. The bar runs at ten
 * steps per unit, getSelectedValue rounds the position to the nearest unit, and releasing the
 * thumb snaps it there. setOptions must run before the bar means anything, and the value text
 * updates only after setLabel has supplied a label. onStart posts a font shrink so that long
 * labels fit.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import steptracker.stepcounter.pedometer.R;

public class SeekBarDialog
        extends
        MaterialDialog
        implements
        SeekBar.OnSeekBarChangeListener {
    String label = null;
    int[] thresholds = null;
    String[] labels = null;
    int maxValue, minValue;

    TextView valueView;
    TextView lowView;
    TextView highView;

    SeekBar seekBar;

    public SeekBarDialog(Builder builder) {
        super(builder);

        seekBar = (SeekBar) findViewById(R.id.sb_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        valueView = (TextView) findViewById(R.id.tv_seek_bar_value);
        lowView = (TextView) findViewById(R.id.tv_seek_bar_low);
        highView = (TextView) findViewById(R.id.tv_seek_bar_high);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOptions(String[] labels, int[] thresholds,
                           int curValue, int maxVal, int minVal) {
        this.thresholds = thresholds;
        this.labels = labels;
        maxValue = maxVal;
        minValue = minVal;
        // Uses ten progress steps per unit; for example, min 20, max 30 and current 25 give a max
        // of 100 and a progress of 50.
        seekBar.setMax((maxValue - minValue) * 10);
        seekBar.setProgress((curValue - minValue) * 10);
    }

    public static SeekBarDialog create(Builder builder) {
        builder.customView(R.layout.dialog_seek_bar, false);
        return new SeekBarDialog(builder);
    }

    public String getSelectedLabel() {
        // There must be exactly one more label than thresholds, one label per interval; otherwise
        // the empty string is returned.
        if (labels == null || thresholds == null
                || thresholds.length + 1 != labels.length)
            return "";
        int value = getSelectedValue();
        // Thresholds are scanned in order, and the first one above the value picks its label; for
        // example, thresholds {10, 20} with three labels give the second label for 15 and the last
        // for 25.
        for (int i = 0; i < thresholds.length; ++i)
            if (value < thresholds[i])
                return labels[i];
        return labels[labels.length - 1];
    }

    public int getSelectedValue() {
        // Adding 5 before dividing rounds to the nearest unit: with min 20, a progress of 47 gives
        // 52 / 10 = 5, so the value is 25.
        return (seekBar.getProgress() + 5) / 10 + minValue;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (label != null)
            valueView.setText(label + " " + getSelectedValue());
    }

    public void onStartTrackingTouch(SeekBar arg0) {
    }

    public void onStopTrackingTouch(SeekBar arg0) {
        // snap to the nearest whole value
        arg0.setProgress((getSelectedValue() - minValue) * 10);
    }

    private boolean fitText(TextView textView, String text) {
        TextPaint textPaint = textView.getPaint();
        int boxWidth = textView.getWidth();
        boolean changed = false;
        // A width of 0 means the view is not laid out yet, so nothing shrinks; otherwise the paint
        // size drops by 2 px at a time until the text fits.
        while (boxWidth > 0 && textPaint.measureText(text) > boxWidth) {
            changed = true;
            textPaint.setTextSize(textPaint.getTextSize() - 2);
        }
        return changed;
    }

    private void fitValueText() {
        // Measures the label with a one-digit sample value, and gives the low and high texts the
        // same size only if the value text had to shrink.
        if (fitText(valueView, label + " 0")) {
            lowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueView.getTextSize());
            highView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueView.getTextSize());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        valueView.post(new Runnable() { // post是为了绘制完成后才有值
            @Override
            public void run() {
                fitValueText();
            }
        });
    }
}
