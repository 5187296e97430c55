/*
 * Shows a dialog where the user enters a numeric measurement for a chosen day, picks the day from
 * a horizontal date strip or month arrows, and switches between two unit types. bindData wires the
 * input field and unit toggles first, then the date picker, because the date callbacks and the
 * initial focus both use valueField. When the user leaves a day, the value typed for it is cached
 * in valuesByDay, and loadValueForDate reads that cache before falling back to StepRecordDao. On
 * OK the text is parsed with locale-aware decimal handling and range-checked, then handed to the
 * listener as a RecordEvent stamped with the start of the selected day, while dismissGuard keeps
 * the dialog open when validation fails.
 */
package app.dialog2;

import pedometer.steptracker.calorieburner.stepcounter.R;
import app.util.NumberFormatUtils;
import app.util.StepMetrics;
import app.util.UnitConverter;
import app.util.NumberFormatter;
import app.util.LogUtils;
import app.util.StepUtils;

import app.base.StringDecoder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.timeline2.RecordEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.config2.DateUtil;
import app.config2.StepRecordDao;

import adapter.DateStripAdapter;

import app.font.FontManager;

import app.keyboard.KeyboardUtils;

import steptracker.stepcounter.pedometer.view.HorizontalDatePicker;

public class MeasureEntryDialog extends BaseDialog {
    /**
     * Values entered in this dialog, keyed by DateUtil.keyFromMillis of the day. onDateSelected
     * fills it when the user leaves a date, and loadValueForDate reads it first; a cached 0 is
     * treated the same as no entry.
     */
    private final HashMap<Long, Double> valuesByDay = new HashMap<>();
    /*  control related  */
    private ImageView previousMonthButton;
    private ImageView nextMonthButton;
    private TextView dateLabel;
    /*  selection related  */
    private int unitType;
    /**
     * selectedDate starts at construction time; initDatePicker sets minDate to two years back and
     * maxDate to four days ahead, and the month arrows check them.
     */
    private Date selectedDate, minDate, maxDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode("", ""), getContext().getResources().getConfiguration().locale);
    /*  view related  */
    private HorizontalDatePicker datePicker;
    private Button positiveButton;
    private View unitOneContainer, unitZeroContainer;
    private TextView unitOneLabel, unitZeroLabel, cancelLabel;
    private TextInputLayout valueLayout;
    private EditText valueField;
    private EntryListener listener;
    private Context context;
    private boolean initialEdit = false;
    /**
     * Set to 1 by the positive button when input is rejected; the next dismiss() call resets it to
     * 0 and returns without closing, so exactly one dismiss is swallowed.
     */
    int dismissGuard = 0;
    /**
     * Text last written by a unit switch; readInputValue compares against it to tell whether the
     * user has edited the field since.
     */
    private String lastText = "";
    //Handler
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted from onShow so focus and the soft keyboard are requested after the window is visible;
     * selecting all lets typing replace the shown value, and any failure is ignored.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isShowing() && valueField != null) {
                    valueField.requestFocus();
                    Selection.selectAll(valueField.getText());
                    InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(StringDecoder.decode("", ""));
                    imm.showSoftInput(valueField, 0);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * If the field still holds exactly the text a unit switch wrote, this converts the unrounded
     * currentValue instead of reparsing the one-decimal display, so switching back and forth does
     * not drift; for example 70.46 shown as "70.5" converts from 70.46.
     */
    private double readInputValue() {
        String text = valueField.getText().toString().trim();
        if (lastText.compareTo(text) == 0) {
            return UnitConverter.toPounds(currentValue, unitType);
        } else {
            return parseInputText(text);
        }
    }

    /**
     * Inverts StepUtils' unit code: a stored 0 gives 1, and any other value gives 0.
     */
    private int loadUnitType(Context context) {
        if (StepUtils.getUnitType(context) == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Strips the upper-cased metric and imperial label strings, then parses the rest with
     * toStandardDecimal; blank text is swapped for a decoded default first, and a
     * NumberFormatException yields 0.
     */
    private double parseInputText(String text) {
        try {
            text = text.replace(context.getString(R.string.metric).toUpperCase(), "");
            text = text.replace(context.getString(R.string.imperial).toUpperCase(), "");
            text = text.trim();
            return UnitConverter.toPounds(Double.parseDouble(toStandardDecimal((text.equals("") || text.equals(StringDecoder.decode("", ""))) ? StringDecoder.decode("", "") : text)), unitType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Only stores the context; the public constructor chains here and then fills in the unit,
     * listener and starting date.
     */
    private MeasureEntryDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The unit type is read once here from stored settings, and the selected day starts as the
     * current moment.
     */
    public MeasureEntryDialog(Context context, EntryListener listener, boolean initialEdit) {
        this(context);
        this.unitType = loadUnitType(context);
        this.listener = listener;
        selectedDate = Calendar.getInstance().getTime();
        this.initialEdit = initialEdit;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // getCurrentFocus() can be null when nothing holds focus; the resulting exception is
        // caught, so the call then does nothing.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(StringDecoder.decode("", ""));
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {

        }
    }

    /**
     * 获取日期选择组件
     */
    private void initDatePicker() {
        // Makes the date strip and its container visible, wires the month arrows and the
        // date-change callback, then sets the allowed range and selects selectedDate.
        LinearLayout datePickerLL = findViewById(R.id.date_control_ll1);
        //获取横向日期控制组件，作为弹窗显示选择组件
        datePicker = (HorizontalDatePicker) findViewById(R.id.datePicker);
        datePickerLL.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.VISIBLE);
        //实例化日期切换控件
        previousMonthButton = (ImageView) findViewById(R.id.prev_month_button);
        nextMonthButton = (ImageView) findViewById(R.id.next_month_button);
        dateLabel = (TextView) findViewById(R.id.date_label);
        //设置日期切换点击事件
        previousMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one calendar month and ignores the click if that lands before
                // minDate, so within a month of the two-year limit the back arrow has no effect.
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.MONTH, -1);
                if (cal.getTime().before(minDate)) {
                    return;
                }
                selectedDate = cal.getTime();
                datePicker.setSelectedDate(selectedDate);
                updateDateLabel();
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.MONTH, 1);
                // Ignores the step if it passes maxDate (now plus four days), so from any day in
                // the last month the forward arrow does nothing.
                if (cal.getTime().after(maxDate)) {
                    return;
                }
                selectedDate = cal.getTime();
                datePicker.setSelectedDate(selectedDate);
                updateDateLabel();
            }
        });

        //日期选择改变后回调操作设置
        datePicker.setSelectedDateChangeListener(new DateStripAdapter.OnDateSelectedListener() {
            private void showKeyboardIfShowing() {
                if (!isShowing()) return;
                KeyboardUtils.showKeyboard(getContext(), valueField);
            }

            @Override
            public void onDateSelected(Date oldDate, Date newDate) {
                // Saves what was typed under the day being left before switching. Empty or
                // unparseable text is stored as 0, and in the non-metric unit it goes through
                // kilogramsToPounds; loadValueForDate applies poundsToKilograms on the way back
                // for the same unit.
                String text = valueField.getText().toString();
                double value = 0;
                try {
                    if (!TextUtils.isEmpty(text)) {
                        value = Double.parseDouble(toStandardDecimal(text));
                        if (!isMetricUnit()) value = StepMetrics.kilogramsToPounds(value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                valuesByDay.put(DateUtil.keyFromMillis(oldDate.getTime()), value);

                // selectedDate must change before refreshValueView, which looks up the cache and
                // the database by this date.
                selectedDate = newDate;
                updateDateLabel();
                refreshValueView();
                if (valueField != null) {
                    valueField.requestFocus();
                    // Posting defers the keyboard request until after the current layout pass, and
                    // the helper skips it if the dialog is no longer showing.
                    valueField.post(() -> showKeyboardIfShowing());
                }
            }
        });
        //设置下日期标题
        updateDateLabel();
        //获取日期切换时的最大最小日期
        Calendar cal = Calendar.getInstance();
        // Range for the strip and the arrows: two years back to four days ahead, computed from the
        // current time on each bind.
        cal.add(Calendar.YEAR, -2);
        minDate = cal.getTime();
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 4);
        maxDate = cal.getTime();
        //设置日期选择组件日期选择范围及默认选中今天
        datePicker.setDateRange(minDate, maxDate);
        // The strip's selectable maximum is the current time, narrower than the four-day range
        // passed just above.
        datePicker.setMaxDate(Calendar.getInstance().getTime());
        datePicker.setSelectedDate(selectedDate);

        // The OK button is greyed while no weight has been stored in settings.
        if (StepUtils.isWeightUnset(getContext())) {
            updatePositiveTint(false);
        }
        valueField.requestFocus();
        valueField.post(() -> focusAndShowKeyboard());
    }

    /**
     * Value in the current unit computed by the last unit switch; readInputValue reuses it while
     * the field still shows lastText.
     */
    private double currentValue;

    private void initViews2() {
        unitOneContainer = findViewById(R.id.unit_one_container);
        unitOneLabel = findViewById(R.id.unit_one_label);
        unitZeroContainer = findViewById(R.id.unit_zero_container);
        unitZeroLabel = findViewById(R.id.unit_zero_label);
        valueLayout = findViewById(R.id.input_layout);
        // The EditText belongs to the TextInputLayout, so errors are shown through valueLayout.
        valueField = valueLayout.getEditText();
        cancelLabel = findViewById(R.id.cancel_label);
        double weightKg = StepUtils.getWeightKg(context);
        String textValue = NumberFormatter.formatWithScale(getContext(), weightKg, 1);
        valueField.setText(textValue);
        // Every touch clears the field, even a tap to move the cursor, and reopens the keyboard;
        // returning false lets the EditText still handle the touch itself.
        valueField.setOnTouchListener( new View.OnTouchListener(){
            @Override public boolean onTouch(final View v, final  MotionEvent event){
                try {
                    valueField.requestFocus();
                    valueField.setText("");
                    InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(StringDecoder.decode("", ""));
                    imm.showSoftInput(valueField, 0);
                } catch (Exception e) {

                }
                return false;
            }
        });

        // Needs valueField and valueLayout already bound, because it writes the day's value and
        // may set an error.
        loadValueForDate();

        highlightUnit();
        unitOneContainer.setOnClickListener(new View.OnClickListener() {
            private void showKeyboardIfShowing() {
                if (!isShowing()) return;
                KeyboardUtils.showKeyboard(getContext(), valueField);
            }

            @Override
            public void onClick(View v) {
                // Acts only when actually switching. Emptiness is captured before anything changes
                // so an empty field stays empty; the value is read in the old unit, the unit is
                // flipped and the listener told, then the value is converted and shown with one
                // decimal. lastText records that text so switching straight back reuses
                // currentValue.
                if (unitType != 1) {
                    boolean textEmpty = TextUtils.isEmpty(valueField.getText().toString());
                    double pound = readInputValue();
                    unitType = 1;
                    onUnitChanged(context, unitType);
                    if (listener != null) {
                        listener.onUnitTypeChanged(unitType);
                    }
                    currentValue = UnitConverter.toKilograms(pound, unitType);
                    String newValue = NumberFormatter.formatWithScale(context, currentValue, 1);
                    valueField.setText(textEmpty ? "" : newValue);
                    valueField.selectAll();
                    lastText = newValue;
                    highlightUnit();
                    if (valueField != null) {
                        valueField.requestFocus();
                        valueField.post(() -> showKeyboardIfShowing());
                    }
                }
                LogUtils.logWithSuffix(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });
        //touch单位切换时，做转化操作
        unitZeroContainer.setOnClickListener(new View.OnClickListener() {
            private void showKeyboardIfShowing() {
                if (!isShowing()) return;
                KeyboardUtils.showKeyboard(getContext(), valueField);
            }

            @Override
            public void onClick(View v) {
                // Mirror of the other unit toggle for unit 0, with the same order of steps: read
                // in the old unit, flip, notify, convert, then reformat.
                if (unitType != 0) {
                    boolean textEmpty = TextUtils.isEmpty(valueField.getText().toString());
                    double kilogram = readInputValue();
                    unitType = 0;
                    onUnitChanged(context, unitType);
                    if (listener != null) {
                        listener.onUnitTypeChanged(unitType);
                    }
                    currentValue = UnitConverter.toKilograms(kilogram, unitType);
                    String newValue = NumberFormatter.formatWithScale(context, currentValue, 1);
                    valueField.setText(textEmpty ? "" : newValue);
                    lastText = newValue;
                    valueField.selectAll();
                    highlightUnit();
                    if (valueField != null) {
                        valueField.requestFocus();
                        valueField.post(() -> showKeyboardIfShowing());
                    }
                }
                LogUtils.logWithSuffix(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });
        cancelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes and reports the selected day to the listener; dismiss still honors
                // dismissGuard.
                commitTypedValue();
                MeasureEntryDialog.this.dismiss();
                if (listener != null) listener.onDateSelected(selectedDate);
            }
        });
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit. It clears the error, greys OK for blank input, converts '.' to
            // the locale separator when the locale uses one, and validates whatever number
            // results.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueLayout.setError("");
                if (s.toString().trim().equals("") || s.toString().trim().equals(StringDecoder.decode("", ""))) {
                    updatePositiveTint(false);
                    return;
                } else {
                    updatePositiveTint(true);
                }
                String dtext = s.toString().trim();

                // Replace decimal separator in the TextView with the local decimal separator (if they are different)
                if (valueField != null && usesLocaleDecimal() && dtext.contains(StringDecoder.decode("", ""))) {
                    // The watcher is removed while the text is replaced, because setText would
                    // otherwise call back into this method.
                    valueField.removeTextChangedListener(this); // Disable the text watcher so that is doesn't enter a loop
                    dtext = toLocalDecimal(dtext);
                    valueField.setText(dtext);
                    valueField.addTextChangedListener(this); // Re-add the text watcher
                    // re-position the cursor at the end
                    valueField.setSelection(valueField.getText().length());
                }


                if (dtext.equals("")) return;
                double value;
                String decimalSeparator = String.valueOf(NumberFormatter.getDecimalSeparator(getContext()));
                // A separator at either end is stripped before parsing, so partial input validates
                // as the whole number: "72," checks 72, ",5" checks 5, and a lone separator
                // returns without validating.
                if (dtext.indexOf(decimalSeparator) != -1 && (dtext.endsWith(decimalSeparator) || dtext.startsWith(decimalSeparator))) {
                    dtext = dtext.replace(decimalSeparator, "");
                    if (dtext.equals("")) return;
                }
                try {
                    value = Double.valueOf(toStandardDecimal(dtext));
                } catch (Exception e) {
                    // Unparseable text is validated as 0, so the range check shows the error.
                    validateValue(0);
                    return;
                }
                if (isMetricUnit()) {
                    StepMetrics.poundsToKilogramsFloat(value);
                }
                validateValue(value);
            }
        };
        // The filter from NumberFormatUtils constrains what decimal separators can be typed.
        valueField.setFilters(new InputFilter[]{NumberFormatUtils.decimalSeparatorFilter(getContext())});
        valueField.addTextChangedListener(tw);
    }

    private boolean isOutOfRange(double value) {
        // The second argument is true for the non-metric unit, so StepUtils checks against that
        // unit's range.
        return !StepUtils.isValidWeightRange(value, !isMetricUnit());
    }

    private void focusAndShowKeyboard() {
        if (!isShowing()) return;
        KeyboardUtils.showKeyboard(getContext(), valueField);
    }


        private void commitTypedValue() {
        // Returns early on empty text, on text that is only a separator, or on text that cannot be
        // parsed, using the same separator stripping as the text watcher.
        String dtext = valueField.getText().toString().trim();
        if (dtext.equals("")) {
            return;

        }
        String decimalSeparator = String.valueOf(NumberFormatter.getDecimalSeparator(getContext()));
        if (dtext.indexOf(decimalSeparator) != -1 && (dtext.endsWith(decimalSeparator) || dtext.startsWith(decimalSeparator))) {
            dtext = dtext.replace(decimalSeparator, "");
            if (dtext.equals("")) {
                return;
            }
        }
        double value;
        try {
            value = Double.valueOf(toStandardDecimal(dtext));
        } catch (Exception e) {
            return;
        }
        if (isMetricUnit()) {
            StepMetrics.poundsToKilogramsFloat(value);
        }
        isOutOfRange(value);
    }

    private void applyButtonTypeface() {
        // android.R.id.button1 and button2 are the dialog's positive and negative buttons; either
        // may be absent, hence the null checks.
        Button btn = (Button) findViewById(android.R.id.button1);
        if (btn != null) {
            btn.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        }

        btn = (Button) findViewById(android.R.id.button2);
        if (btn != null) {
            btn.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        }
    }

    /**
     * Only the text color changes, and the button stays clickable. The button is fetched lazily
     * because getButton can be null before the dialog is shown, and in that case the call does
     * nothing.
     */
    private void updatePositiveTint(boolean enabled) {
        if (positiveButton == null) {
            positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
        }
        if (getContext() == null || positiveButton == null) return;
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.main_tab_color : R.color.light_gray));
    }

    private boolean isMetricUnit() {
        return unitType == 0;
    }

    private void onUnitChanged(Context context, int newUnit) {

    }

    private boolean validateValue(double value) {
        // On rejection it sets the error text, refocuses the field and greys OK; otherwise it
        // clears the error and restores the active color.
        if (isOutOfRange(value)) {
            valueLayout.setError(getContext().getString(R.string.validation_enter_value));
            valueField.requestFocus();
            updatePositiveTint(false);
            return false;
        } else {
            valueLayout.setError("");
            updatePositiveTint(true);
            return true;
        }
    }

    private void highlightUnit() {
        // Selected and unselected colors come from decoded strings; unit values other than 0 and 1
        // leave the labels unchanged.
        switch (unitType) {
            case 0:
                unitZeroLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                unitZeroLabel.setBackgroundResource(R.drawable.container_checked);
                unitOneLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                unitOneLabel.setBackgroundResource(R.drawable.container_unchecked);
                break;
            case 1:
                unitOneLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                unitOneLabel.setBackgroundResource(R.drawable.container_checked);
                unitZeroLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                unitZeroLabel.setBackgroundResource(R.drawable.container_unchecked);
        }
    }

    private void updateDateLabel() {
        // The forward arrow is disabled once the selected day is later than now, for example on
        // the future days up to maxDate.
        String dateString = dateFormat.format(selectedDate);
        dateLabel.setText(dateString);
        //设置日期切换范围
        if (selectedDate.after(Calendar.getInstance().getTime())) {
            nextMonthButton.setEnabled(false);
            return;
        } else {
            nextMonthButton.setEnabled(true);
        }
    }

    /**
     * 格式化展示日期体重值
     */
    private void loadValueForDate() {
        // 1. 先查看内存缓存中是否已经有该天的数据 (用户刚刚输入过)
        Double dataOnTheDay = valuesByDay.get(DateUtil.keyFromMillis(selectedDate.getTime()));
        // A cached 0 counts as missing, so an entry the user cleared falls back to the stored
        // record.
        double recordValue = (dataOnTheDay != null) ? dataOnTheDay : 0.0;

        // 2. 如果内存缓存为空，再去数据库读取
        if (recordValue == 0.0) {
            long dayStartMillis = DateUtil.startOfDayMillis(selectedDate.getTime());
            // Reads the stored value for the day using its start-of-day timestamp.
            recordValue = StepRecordDao.getDayDistance(context, dayStartMillis);
        }

        // 3. 按单位转换展示
        if (!isMetricUnit()) {
            recordValue = StepMetrics.poundsToKilograms(recordValue);
        }

        String displayText = NumberFormatter.formatWithScale(getContext(), recordValue, 1);
        valueField.setText(displayText);

        // 重置错误状态
        valueLayout.setError("");

        // 只有数值非零才进行校验
        if (recordValue != 0) validateValue(recordValue);

        valueField.requestFocus();
        // Selecting all lets the next keystroke replace the loaded value.
        Selection.selectAll(valueField.getText());
    }

    public String toLocalDecimal(String value) {
        // Null passes through unchanged. With ',' as the locale separator, "72.5" becomes "72,5";
        // with '.' the text is returned as is.
        if (value == null) {
            return value;
        }

        char separator = NumberFormatter.getDecimalSeparator(getContext());
        //Replace the decimal separator (if the local decimal is different)
        if (separator != '.') {
            value = value.replace('.', separator);
        }

        return value;
    }

    /**
     * @param value
     * @return Convert a string to use locale decimal separator to use the standard decimal separator
     */
    public String toStandardDecimal(String value) {
        // The locale separator becomes '.', and any ',' becomes '.' in every locale, so "72,5"
        // always parses as 72.5. Null passes through unchanged.
        if (value == null) {
            return value;
        }

        char separator = NumberFormatter.getDecimalSeparator(getContext());

        //Replace the decimal separator (if the local decimal separator is different)
        if (separator != '.') {
            value = value.replace(separator, '.');
        }

        //Replace comma to point anyways
        value = value.replace(',', '.');

        return value;
    }

    void setupPositiveButton() {
        // Checks run before any submission: empty or placeholder text gets an error, and
        // unparseable text counts as 0 for the range check. Either failure sets dismissGuard and
        // returns, so the dismiss that follows the button click is swallowed and the dialog stays
        // open.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (valueLayout != null && valueField != null) {
                    String text = valueField.getText().toString();
                    if (TextUtils.isEmpty(text) || StringDecoder.decode("", "").equals(text)) {
                        valueLayout.setError(getContext().getString(R.string.validation_enter_value));
                        dismissGuard = 1;
                        return;
                    }

                    double value = 0d;
                    try {
                        String num = toStandardDecimal(text);
                        value = Double.valueOf(num);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean outOfRange = isOutOfRange(value);
                    if (outOfRange) {
                        dismissGuard = 1;
                        return;
                    }
                }
                commitTypedValue();
                hideSoftKeyboard();
                submitValue();
            }
        });
    }

    private void submitValue() {
        // Parses the text again with the same separator stripping as the watcher and reports empty
        // or bad input in place. Only input that passes validateValue dismisses the dialog and
        // reaches the listener.
        String dtext = valueField.getText().toString().trim();
        if (dtext.equals("")) {
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.msg_enter_value), Toast.LENGTH_SHORT).show();
            return;
        }
        String decimalSeparator = String.valueOf(NumberFormatter.getDecimalSeparator(getContext()));
        if (dtext.indexOf(decimalSeparator) != -1 && (dtext.endsWith(decimalSeparator) || dtext.startsWith(decimalSeparator))) {
            dtext = dtext.replace(decimalSeparator, "");
            if (dtext.equals("")) {
                valueLayout.setError(getContext().getString(R.string.validation_enter_value));
                valueField.requestFocus();
                return;
            }
        }
        double value;
        try {
            value = Double.valueOf(toStandardDecimal(dtext));
        } catch (Exception e) {
            this.valueLayout.setError(getContext().getString(R.string.validation_enter_value));
            valueField.requestFocus();
            return;
        }
        if (validateValue(value)) {
            if (isMetricUnit()) {
                value = StepMetrics.poundsToKilogramsFloat(value);
            }
            // The dialog is dismissed before the listener runs, and the event carries the start of
            // the selected day, not the moment of saving.
            dismiss();
            if (listener != null) {
                long recordTime = DateUtil.startOfDayMillis(selectedDate.getTime());
                listener.onEntrySaved(new RecordEvent(0.0,value,recordTime));
            }
        }


    }

    @Override
    public void dismiss() {
        // Consumes a pending guard set by the positive button and stays open; the flag is reset so
        // the next dismiss closes normally.
        if (dismissGuard != 0) {
            dismissGuard = 0;
            return;
        }
        super.dismiss();
    }

    public boolean usesLocaleDecimal() {
        // True when NumberFormatter reports a comma decimal for this context; the watcher then
        // rewrites '.' to the locale separator.
        return NumberFormatter.usesCommaDecimal(getContext());
    }

    public void refreshValueView() {
        loadValueForDate();
    }

    /**
     * Callbacks: onEntrySaved after a valid OK, cancel from the negative button and from
     * cancelling the dialog, onDateSelected from the cancel label, and onUnitTypeChanged on each
     * unit switch.
     */
    public interface EntryListener {
        void onEntrySaved(RecordEvent record);

        void cancel();

        void onDateSelected(Date selectedDate);

        void onUnitTypeChanged(int newType);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_custom_measure_input2;
    }

    @Override
    void initViews() {
        setupPositiveButton();
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeyboard();
                if (listener != null) listener.cancel();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
                handler.removeCallbacks(focusRunnable);
                handler.post(focusRunnable);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideSoftKeyboard();
                // The listener's cancel is posted to the main looper so it runs after this
                // callback returns; exceptions it throws are printed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null)
                                listener.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending callback, including focusRunnable, so none runs after the dialog
        // stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    void bindData() {
        // The order matters: initViews2 binds valueField, which initDatePicker uses, and the final
        // check greys OK when the loaded text is empty or the placeholder.
        initViews2();
        initDatePicker();
        applyButtonTypeface();
        if (valueField != null) {
            String text = valueField.getText().toString();
            if (TextUtils.isEmpty(text) || StringDecoder.decode("", "").equals(text)) {
                updatePositiveTint(false);
            }
        }
    }

}
