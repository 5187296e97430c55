/*
 * A dialog fragment for editing two numbers: an amount labeled with the kg or lb string (unitIndex
 * 0 or 1), and a length shown either in one field or, in mode 3, in two fields combined as 12
 * times the first plus the second. The caller stores the starting state through configure or
 * showDialog before the view is built. setupInputs then renders the values and wires listeners
 * that strip or re-add unit labels on touch and focus, convert through UnitConverter when the unit
 * or mode changes, and report to Listener. Text is read with parseLocalDecimal and shown with
 * formatDecimal, so the device decimal separator is respected. The locale tag taken at creation
 * survives recreation, and onResume closes the dialog once the tag no longer matches.
 */
package app.dialog2;

import pedometer.steptracker.calorieburner.stepcounter.R;
import app.base.StringDecoder;
import androidx.core.util.Pair;
import app.lottie.ScreenUtils;
import app.util.EventLogger;
import app.util.CrashReporter;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.NumberFormatUtils;
import app.util.NumberFormatter;
import app.util.StepUtils;
import app.util.UnitConverter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class CalcFragment extends DialogFragment {

    public final static String emptyText = StringDecoder.decode("", "");
    /**
     * Bundle key under which onSaveInstanceState stores savedLocale and onCreate reads it back.
     */
    private final static String stateKey = StringDecoder.decode("", "");

    /**
     * Set in onAttach; the click handlers and refreshSelectionStyles use it for resources, toasts
     * and logging, so they rely on the fragment being attached.
     */
    private Activity hostActivity;

    // --- Views ---
    private Button cancelButton;
    private Button confirmButton;
    private EditText amountInput;
    private RelativeLayout unitOneLayout;
    private TextView unitOneLabel;
    private RelativeLayout unitZeroLayout;
    private TextView unitZeroLabel;

    private LinearLayout singleInputContainer;
    private EditText singleInput;
    private LinearLayout pairInputContainer;
    private EditText yearsInput;
    private EditText monthsInput;

    private RelativeLayout singleOptionLayout;
    private TextView singleOptionLabel;
    private RelativeLayout pairOptionLayout;
    private TextView pairOptionLabel;

    private View firstSection;
    private View firstSectionExtra;
    private View secondSection;
    private View secondSectionExtra;

    // --- Data ---
    private String savedLocale;
    /**
     * Amount text right after the last unit switch; while the field still shows exactly this,
     * parseDisplayAmount reuses displayAmount instead of reparsing. It starts empty and only the
     * unit handlers set it.
     */
    private String lastAmountText = "";
    /**
     * Text last written by showAmountInFields; in mode 3 it is the two field texts joined with no
     * gap, matching how parseStoredAmount joins the trimmed fields before comparing.
     */
    private String lastDisplayedText = "";
    private int mode = 3; // 3 = feet and inches in two fields, otherwise a single field
    private int unitIndex = 0;
    private String confirmText = "";
    /**
     * Held in the form UnitConverter.toInches gives for the current mode and turned back with
     * toCentimeters before display or comparison; configure and the mode handlers keep it in step
     * with mode.
     */
    private double storedAmount;
    /**
     * Amount for the current unitIndex; setupInputs passes it through toKilograms before showing
     * it, and the unit handlers replace it after converting.
     */
    private double displayAmount;
    private Listener listener;
    /**
     * Chooses the sections setupInputs shows: 1 only the first, 2 only the second, anything else
     * both.
     */
    private int sectionMode = 0;
    private Boolean usesCommaDecimal;
    /**
     * 0 focuses the amount field when the view is built, 1 the length field for the current mode;
     * other values request no focus.
     */
    private int initialFocus;

    // ==================== Locale helpers ====================

    private String currentLocaleTag() {
        // Joins language and country from the resource configuration; the result is only compared
        // with savedLocale to detect a locale change.
        Locale loc = getResources().getConfiguration().locale;
        return loc.getLanguage() + StringDecoder.decode("", "") + loc.getCountry();
    }

    private void dismissSafely() {
        // dismiss can throw, for instance once the host's state is saved, so the error is printed
        // and the dialog stays open.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== View binding ====================

    private void bindViews(View root) {
        cancelButton = root.findViewById(R.id.dia_canel);
        confirmButton = root.findViewById(R.id.dia_confirm);

        amountInput = root.findViewById(R.id.rec_distribute);
        unitOneLayout = root.findViewById(R.id.relative_lb);
        unitOneLabel = root.findViewById(R.id.text_lb);
        unitZeroLayout = root.findViewById(R.id.relative_kg);
        unitZeroLabel = root.findViewById(R.id.text_kg);

        singleInputContainer = root.findViewById(R.id.measure_circum_ft_parent);
        singleInput = root.findViewById(R.id.in_measure_ruler);
        pairInputContainer = root.findViewById(R.id.measure_circum_ft_i);
        yearsInput = root.findViewById(R.id.in_measure_ft);
        monthsInput = root.findViewById(R.id.in_measure_in);

        singleOptionLayout = root.findViewById(R.id.rel_ruler);
        singleOptionLabel = root.findViewById(R.id.tv_mea_ruler);
        pairOptionLayout = root.findViewById(R.id.relative_ft_i);
        pairOptionLabel = root.findViewById(R.id.tv_mea_units);

        firstSection = root.findViewById(R.id.lin_ruler);
        firstSectionExtra = root.findViewById(R.id.view_ruler);
        secondSection = root.findViewById(R.id.view_measure_units_2);
        secondSectionExtra = root.findViewById(R.id.view_ruler_2);

        // On narrow screens two specific language codes shrink the two length fields, to 14sp and
        // 13sp; other languages keep the layout size.
        if (ScreenUtils.isNarrowScreen()) {
            String lang = LocaleUtils.getLanguageCode(root.getContext());
            if (StringDecoder.decode("", "").equals(lang)) {
                yearsInput.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
                monthsInput.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (StringDecoder.decode("", "").equals(lang)) {
                yearsInput.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13);
                monthsInput.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }
    }

    // ==================== Text parsing helpers ====================

    private double parseStoredAmount() {
        // The fields are joined the same way as lastDisplayedText. If the user left the shown text
        // untouched, the stored number is reused rather than reparsing the formatted display text;
        // any edit falls through to parseEnteredAmount.
        String currentText;
        if (mode == 3) {
            currentText = yearsInput.getText().toString().trim()
                    + monthsInput.getText().toString().trim();
        } else {
            currentText = singleInput.getText().toString().trim();
        }
        if (lastDisplayedText.compareTo(currentText) == 0) {
            return UnitConverter.toCentimeters(storedAmount, mode);
        }
        return parseEnteredAmount();
    }

    private double parseDisplayAmount() {
        // Same idea for the amount: an unchanged field reuses displayAmount through toPounds,
        // otherwise the text is parsed. Before any unit switch lastAmountText is empty, so only an
        // empty field takes the reuse path.
        String currentText = amountInput.getText().toString().trim();
        if (lastAmountText.compareTo(currentText) == 0) {
            return UnitConverter.toPounds(displayAmount, unitIndex);
        }
        return parseAmountText(currentText);
    }

    private double parseEnteredAmount() {
        // amount stays 0 when a parse throws, so bad input yields toCentimeters(0, mode) rather
        // than an error.
        double amount = 0;
        try {
            if (mode == 3) {
                String yearBoxText = yearsInput.getText().toString().trim();
                // The upper-cased label added on focus loss is stripped first, and empty or
                // placeholder texts are swapped for a fixed default so the parser gets a number.
                yearBoxText = yearBoxText.replace(getString(R.string.calc_ft).toUpperCase(), "").trim();
                if (yearBoxText.equals("") || yearBoxText.equals(StringDecoder.decode("", ""))
                        || yearBoxText.equals(StringDecoder.decode("", ""))) {
                    yearBoxText = StringDecoder.decode("", "");
                }
                // The first field is read as a whole number; a decimal there throws and leaves
                // amount at 0, even if the second field is valid.
                int years = Integer.parseInt(yearBoxText);

                double months;
                String monthBoxText = monthsInput.getText().toString().trim();
                monthBoxText = monthBoxText.replace(getString(R.string.calc_inch).toUpperCase(), "").trim();
                if (monthBoxText.equals("") || monthBoxText.equals(StringDecoder.decode("", ""))
                        || monthBoxText.equals(StringDecoder.decode("", ""))) {
                    monthBoxText = StringDecoder.decode("", "");
                }
                months = Double.parseDouble(parseLocalDecimal(monthBoxText));

                // For example, 5 and 7.5 give 12 * 5 + 7.5 = 67.5 before conversion.
                amount = (12 * years) + months;
            } else {
                String singleText = singleInput.getText().toString().trim();
                singleText = singleText.replace(getString(R.string.calc_cm).toUpperCase(), "").trim();
                if (singleText.equals("") || singleText.equals(StringDecoder.decode("", ""))
                        || singleText.equals(StringDecoder.decode("", ""))) {
                    singleText = StringDecoder.decode("", "");
                }
                amount = Double.parseDouble(parseLocalDecimal(singleText));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return UnitConverter.toCentimeters(amount, mode);
    }

    private double parseAmountInput() {
        return parseAmountText(amountInput.getText().toString().trim());
    }

    /**
     * Strips both unit labels, so text suffixed with either one parses. Unlike parseEnteredAmount,
     * a parse failure returns 0 directly, without going through toPounds.
     */
    private double parseAmountText(String text) {
        String numStr = text.replace(getString(R.string.calc_lb).toUpperCase(), "")
                .replace(getString(R.string.calc_kg).toUpperCase(), "")
                .trim();
        double amount;
        try {
            if (numStr.equals("") || numStr.equals(StringDecoder.decode("", ""))
                    || numStr.equals(StringDecoder.decode("", ""))) {
                numStr = StringDecoder.decode("", "");
            }
            amount = Double.parseDouble(parseLocalDecimal(numStr));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
        return UnitConverter.toPounds(amount, unitIndex);
    }

    private String getUnitLabel(int unitIdx) {
        // Index 0 gets the kg label; every other index gets the lb label.
        return unitIdx == 0 ? getString(R.string.calc_kg).toUpperCase() : getString(R.string.calc_lb).toUpperCase();
    }

    // ==================== Setup: inputs ====================

    private void setupInputs() {
        // Configure visible sections based on sectionMode setting
        switch (sectionMode) {
            case 1:
                secondSection.setVisibility(View.GONE);
                secondSectionExtra.setVisibility(View.GONE);
                firstSection.setVisibility(View.VISIBLE);
                firstSectionExtra.setVisibility(View.VISIBLE);
                break;
            case 2:
                secondSection.setVisibility(View.VISIBLE);
                secondSectionExtra.setVisibility(View.VISIBLE);
                firstSection.setVisibility(View.GONE);
                firstSectionExtra.setVisibility(View.GONE);
                break;
            default:
                secondSection.setVisibility(View.VISIBLE);
                secondSectionExtra.setVisibility(View.VISIBLE);
                firstSection.setVisibility(View.VISIBLE);
                firstSectionExtra.setVisibility(View.VISIBLE);
        }

        // An empty confirmText keeps the label from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        // The starting amount is shown with two digits plus the unit label, and fully selected so
        // typing replaces it.
        double kgDisplayWeight = UnitConverter.toKilograms(displayAmount, unitIndex);
        amountInput.setText(UnitConverter.formatNumber(getContext(), 2, kgDisplayWeight) + " " + getUnitLabel(unitIndex));
        showAmountInFields(UnitConverter.toCentimeters(storedAmount, mode));
        amountInput.setSelection(0, amountInput.getText().length());

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // One shared filter array limits decimal input on three fields; the first length field is
        // parsed as an integer and gets no filter.
        InputFilter[] inputFilters = new InputFilter[]{NumberFormatUtils.decimalSeparatorFilter(getContext())};
        amountInput.setFilters(inputFilters);
        singleInput.setFilters(inputFilters);
        monthsInput.setFilters(inputFilters);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || amountInput == null) return;
                String text = s.toString();
                // Only in comma-decimal locales. The watcher removes itself while rewriting the
                // text with formatDecimal, because setText would otherwise call it again, then
                // moves the cursor to the end.
                if (usesCommaDecimal() && text.contains(StringDecoder.decode("", ""))) {
                    amountInput.removeTextChangedListener(this);
                    String formatted = formatDecimal(text);
                    amountInput.setText(formatted);
                    amountInput.addTextChangedListener(this);
                    amountInput.setSelection(amountInput.getText().length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching swaps the labeled text for a bare number to edit, by parsing through
                // toPounds and converting back with toKilograms; zero leaves the field empty.
                // Returning false lets the EditText still handle the touch.
                amountInput.requestFocus();
                double lbWeight = parseAmountInput();
                if (lbWeight != 0) {
                    double kgWeight = UnitConverter.toKilograms(lbWeight, unitIndex);
                    amountInput.setText(UnitConverter.formatNumber(getContext(), 2, kgWeight));
                } else {
                    amountInput.setText("");
                }
                InputMethodManager imm = (InputMethodManager) hostActivity.getApplication()
                        .getSystemService(StringDecoder.decode("", ""));
                imm.showSoftInput(amountInput, 0);
                return false;
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the entered number is reparsed and shown again with two digits and
                // the unit label.
                if (!hasFocus) {
                    amountInput.setText(
                            UnitConverter.formatNumber(getContext(), 2,
                                    UnitConverter.toKilograms(parseAmountInput(), unitIndex))
                                    + " " + getUnitLabel(unitIndex));
                }
            }
        });

        unitOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old text is parsed before unitIndex changes, so it is read in the unit it
                // was typed in. It is then converted to the new unit, shown, and kept in
                // displayAmount and lastAmountText so an unchanged field is not reparsed later.
                // Clicking the unit already selected only logs.
                if (unitIndex != 1) {
                    double lbWeight = parseDisplayAmount();
                    unitIndex = 1;
                    if (listener != null) listener.onUnitChanged(unitIndex);
                    displayAmount = UnitConverter.toKilograms(lbWeight, unitIndex);
                    String kgText = UnitConverter.formatNumber(getContext(), 2, displayAmount);
                    kgText = kgText + " " + getUnitLabel(unitIndex);
                    amountInput.setText(kgText);
                    lastAmountText = kgText;
                    refreshSelectionStyles();
                    amountInput.selectAll();
                }
                EventLogger.logEvent(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                CrashReporter.getInstance().logMessage(hostActivity,
                        StringDecoder.decode("", ""));
            }
        });

        unitZeroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the handler above, switching to unit 0 with the same
                // parse-before-change order.
                if (unitIndex != 0) {
                    double lbWeight = parseDisplayAmount();
                    unitIndex = 0;
                    if (listener != null) listener.onUnitChanged(unitIndex);
                    displayAmount = UnitConverter.toKilograms(lbWeight, unitIndex);
                    String kgText = UnitConverter.formatNumber(getContext(), 2, displayAmount);
                    kgText = kgText + " " + getUnitLabel(unitIndex);
                    amountInput.setText(kgText);
                    lastAmountText = kgText;
                    refreshSelectionStyles();
                    amountInput.selectAll();
                }
                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                CrashReporter.getInstance().logMessage(hostActivity,
                        StringDecoder.decode("", ""));
            }
        });

        singleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || singleInput == null) return;
                String text = s.toString();
                String cmUpper = getString(R.string.calc_cm).toUpperCase();
                // Skips text that already carries the cm label, which is the formatted display, so
                // only typed numbers are rewritten.
                if (!usesCommaDecimal() || !text.contains(StringDecoder.decode("", "")) || text.contains(cmUpper)) return;
                singleInput.removeTextChangedListener(this);
                String formatted = formatDecimal(text);
                singleInput.setText(formatted);
                singleInput.addTextChangedListener(this);
                singleInput.setSelection(singleInput.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        singleInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                singleInput.requestFocus();
                // Shows the parsed value as a bare number with the local decimal separator for
                // editing; zero or unparsable text clears the field.
                double centiMeters = parseEnteredAmount();
                if (centiMeters != 0) {
                    singleInput.setText(formatDecimal(String.valueOf(centiMeters)));
                } else {
                    singleInput.setText("");
                }
                singleInput.setSelection(singleInput.getText().toString().length());
                return false;
            }
        });

        singleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus sets the same text again and selects all of it; losing focus
                // reparses and shows one digit plus the cm label.
                if (hasFocus) {
                    singleInput.setText(singleInput.getText());
                    singleInput.selectAll();
                } else {
                    double cm = parseEnteredAmount();
                    String inchText = UnitConverter.formatNumber(getContext(), 1,
                            UnitConverter.toInches(cm, mode));
                    inchText = inchText + " " + getString(R.string.calc_cm).toUpperCase();
                    singleInput.setText(inchText);
                }
            }
        });

        yearsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                yearsInput.requestFocus();
                // Removes the label and shows the whole number alone, or nothing when it is 0;
                // non-numeric text is left as it is.
                if (yearsInput.getText() != null) {
                    String ftText = yearsInput.getText().toString().trim();
                    ftText = ftText.replace(getString(R.string.calc_ft).toUpperCase(), "").trim();
                    if (!ftText.equals("") && !ftText.equals(StringDecoder.decode("", ""))
                            && !ftText.equals(StringDecoder.decode("", ""))) {
                        try {
                            int ft = Integer.parseInt(ftText);
                            if (ft == 0) {
                                yearsInput.setText("");
                            } else {
                                yearsInput.setText(String.valueOf(ft));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    yearsInput.setSelection(yearsInput.getText().toString().length());
                }
                return false;
            }
        });

        yearsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    yearsInput.setText(yearsInput.getText());
                    yearsInput.selectAll();
                } else {
                    // Empty text becomes a fixed default, and the ft label is appended only when
                    // missing, so repeated focus changes do not stack labels.
                    String yearsText = yearsInput.getText().toString().trim();
                    if (TextUtils.isEmpty(yearsText)) {
                        yearsText = StringDecoder.decode("", "");
                    }
                    String ftUpper = getString(R.string.calc_ft).toUpperCase();
                    if (!yearsText.endsWith(ftUpper)) {
                        yearsInput.setText(yearsText + " " + ftUpper);
                    }
                }
            }
        });

        monthsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || monthsInput == null) return;
                String text = s.toString();
                String inUpper = getString(R.string.calc_inch).toUpperCase();
                if (!usesCommaDecimal() || !text.contains(StringDecoder.decode("", "")) || text.contains(inUpper)) return;
                monthsInput.removeTextChangedListener(this);
                String formatted = formatDecimal(text);
                monthsInput.setText(formatted);
                monthsInput.addTextChangedListener(this);
                monthsInput.setSelection(monthsInput.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        monthsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                monthsInput.requestFocus();
                if (monthsInput.getText() != null) {
                    String inText = monthsInput.getText().toString().trim();
                    inText = inText.replace(getString(R.string.calc_inch).toUpperCase(), "").trim();
                    if (!inText.equals("") && !inText.equals(StringDecoder.decode("", ""))
                            && !inText.equals(StringDecoder.decode("", ""))) {
                        try {
                            // String.valueOf writes a point, so the text then goes through
                            // formatDecimal to show the local separator; that step also runs when
                            // parsing failed.
                            double inches = Double.parseDouble(parseLocalDecimal(inText));
                            if (inches == 0) {
                                monthsInput.setText("");
                            } else {
                                monthsInput.setText(String.valueOf(inches));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        monthsInput.setText(formatDecimal(monthsInput.getText().toString()));
                    }
                    monthsInput.setSelection(monthsInput.getText().toString().length());
                }
                return false;
            }
        });

        monthsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss matters here; the label is added once, as for the first field.
                if (hasFocus) return;
                String monthsText = monthsInput.getText().toString().trim();
                if (TextUtils.isEmpty(monthsText)) {
                    monthsText = StringDecoder.decode("", "");
                }
                String inUpper = getString(R.string.calc_inch).toUpperCase();
                if (!monthsText.endsWith(inUpper)) {
                    monthsInput.setText(monthsText + " " + inUpper);
                }
            }
        });

        singleOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the length is parsed under the old mode, then mode changes, the
                // fields are redrawn for it, and storedAmount is expressed again with toInches
                // under the new mode.
                if (mode != 0) {
                    double cm = parseStoredAmount();
                    mode = 0;
                    if (listener != null) listener.onModeChanged(mode);
                    refreshSelectionStyles();
                    showAmountInFields(cm);
                    storedAmount = UnitConverter.toInches(cm, mode);
                    singleInput.requestFocus();
                }
                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                CrashReporter.getInstance().logMessage(hostActivity,
                        StringDecoder.decode("", ""));
            }
        });

        pairOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 3) {
                    double cm = parseStoredAmount();
                    mode = 3;
                    if (listener != null) listener.onModeChanged(mode);
                    refreshSelectionStyles();
                    showAmountInFields(cm);
                    storedAmount = UnitConverter.toInches(cm, mode);
                    yearsInput.requestFocus();
                }
                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                CrashReporter.getInstance().logMessage(hostActivity,
                        StringDecoder.decode("", ""));
            }
        });

        // dismiss does not trigger onCancel, so the listener hears onCancelled only once, from
        // here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelled();
                }
                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                CrashReporter.getInstance().logMessage(hostActivity,
                        StringDecoder.decode("", ""));
                dismissSafely();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass before anything is reported; a failing check shows a toast
                // and keeps the dialog open.
                double idealWeight = parseAmountInput();
                if (!StepUtils.isValidWeightRange(idealWeight, false)) {
                    Toast.makeText(hostActivity.getApplicationContext(),
                            R.string.calc_ideal_weight_too_big, Toast.LENGTH_SHORT).show();
                    LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    return;
                }

                // The length comes from parseStoredAmount, so an untouched field confirms the
                // stored value rather than its formatted text.
                double heightCm = parseStoredAmount();
                if (!StepUtils.isValidWeight(heightCm, true)) {
                    Toast.makeText(hostActivity.getApplicationContext(),
                            R.string.calc_wrong_height, Toast.LENGTH_SHORT).show();
                    LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    return;
                }

                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                LogUtils.logSimple(hostActivity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                CrashReporter.getInstance().logMessage(hostActivity,
                        StringDecoder.decode("", ""));

                if (listener != null) {
                    // Reported as the amount from parseAmountInput first and the length second;
                    // the dialog then closes.
                    listener.onValueConfirmed(idealWeight, heightCm);
                }
                dismissSafely();
            }
        });

        // Runs last so the styles match the starting unit and mode; it also clears focus from
        // every input.
        refreshSelectionStyles();
    }

    // ==================== Show amount in fields ====================

    private void showAmountInFields(double centiMeters) {
        // The single field is the default; only mode 3 swaps to the two-field pair.
        singleInputContainer.setVisibility(View.VISIBLE);
        pairInputContainer.setVisibility(View.GONE);

        if (mode == 3) {
            singleInputContainer.setVisibility(View.GONE);
            pairInputContainer.setVisibility(View.VISIBLE);

            double totalInches = UnitConverter.toInches(centiMeters, mode);
            // splitFeetInches gives the whole part and the remainder; the whole part is written as
            // is and the remainder with the local decimal separator.
            Pair<Integer, Double> parts = UnitConverter.splitFeetInches(totalInches);
            int feet = parts.first;
            double inches = parts.second;

            String feetText = String.valueOf(feet) + " " + getString(R.string.calc_ft).toUpperCase();
            String inchText = formatDecimal(String.valueOf(inches)) + " " + getString(R.string.calc_inch).toUpperCase();

            // Recorded exactly as written, so an untouched pair compares equal in
            // parseStoredAmount.
            lastDisplayedText = feetText + inchText;
            yearsInput.setText(feetText);
            monthsInput.setText(inchText);
        } else {
            String cmText = UnitConverter.formatNumber(getContext(), 1,
                    UnitConverter.toInches(centiMeters, mode))
                    + " " + getString(R.string.calc_cm).toUpperCase();
            singleInput.setText(cmText);
            lastDisplayedText = cmText;
        }
    }

    // ==================== Refresh selection styles ====================

    private void refreshSelectionStyles() {
        // Clearing focus fires the fields' focus-loss listeners, which put labels back on a field
        // being edited.
        yearsInput.clearFocus();
        monthsInput.clearFocus();
        singleInput.clearFocus();
        amountInput.clearFocus();

        // The selected unit gets the primary color and the checked background, the other the plain
        // style; unitIndex values other than 0 and 1 change neither.
        if (unitIndex == 0) {
            unitZeroLabel.setTextColor(hostActivity.getResources().getColor(R.color.app_color_primary));
            unitZeroLabel.setBackgroundResource(R.drawable.record_unit_check);
            unitOneLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            unitOneLabel.setBackgroundResource(R.drawable.record_unit_bg);
        } else if (unitIndex == 1) {
            unitOneLabel.setTextColor(hostActivity.getResources().getColor(R.color.app_color_primary));
            unitOneLabel.setBackgroundResource(R.drawable.record_unit_check);
            unitZeroLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            unitZeroLabel.setBackgroundResource(R.drawable.record_unit_bg);
        }

        // Modes 0 and 2 highlight the single option, 1 and 3 the pair option; any other mode
        // leaves both labels as they were.
        switch (mode) {
            case 0:
            case 2:
                singleOptionLabel.setTextColor(hostActivity.getResources().getColor(R.color.app_color_primary));
                singleOptionLabel.setBackgroundResource(R.drawable.record_unit_check);
                pairOptionLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                pairOptionLabel.setBackgroundResource(R.drawable.record_unit_bg);
                break;
            case 1:
            case 3:
                pairOptionLabel.setTextColor(hostActivity.getResources().getColor(R.color.app_color_primary));
                pairOptionLabel.setBackgroundResource(R.drawable.record_unit_check);
                singleOptionLabel.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                singleOptionLabel.setBackgroundResource(R.drawable.record_unit_bg);
                break;
        }
    }

    // ==================== Lifecycle ====================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparent);
        if (savedInstanceState != null) {
            // A restored fragment keeps the locale it was first shown under, so onResume can still
            // spot a change made while it was in the background; a fresh one records the current
            // locale.
            savedLocale = savedInstanceState.getString(stateKey, "");
        } else {
            savedLocale = currentLocaleTag();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before setupInputs reads them, and configure must already have run,
        // because setupInputs uses the configured fields.
        View content = inflater.inflate(R.layout.calc_dia_shard, null);

        bindViews(content);
        prepareContent();
        setupInputs();

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.calc_dia_shard_bg);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Handle initial focus
        try {
            // Exceptions from focus handling are printed and ignored, so the view is still
            // returned.
            if (initialFocus == 0) {
                if (amountInput != null) {
                    amountInput.setSelection(0, amountInput.getText().length());
                    amountInput.requestFocus();
                }
            } else if (initialFocus == 1) {
                if (mode == 3) {
                    if (yearsInput != null) {
                        yearsInput.setSelection(0, yearsInput.getText().length());
                        yearsInput.requestFocus();
                    }
                } else if (singleInput != null) {
                    singleInput.setSelection(0, singleInput.getText().length());
                    singleInput.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so no callbacks reach the caller once the view is gone, including those
        // from onCancel.
        listener = null;
        super.onDestroyView();

        // Drops the click, touch and focus handlers that setupInputs attached.
        if (confirmButton != null) confirmButton.setOnClickListener(null);
        if (cancelButton != null) cancelButton.setOnClickListener(null);
        if (pairOptionLayout != null) pairOptionLayout.setOnClickListener(null);
        if (singleInputContainer != null) singleInputContainer.setOnClickListener(null);
        if (unitZeroLayout != null) unitZeroLayout.setOnClickListener(null);
        if (unitOneLayout != null) unitOneLayout.setOnClickListener(null);
        if (singleInput != null) singleInput.setOnTouchListener(null);
        if (singleInput != null) singleInput.setOnFocusChangeListener(null);
        if (amountInput != null) amountInput.setOnTouchListener(null);
        if (amountInput != null) amountInput.setOnFocusChangeListener(null);
        if (yearsInput != null) yearsInput.setOnTouchListener(null);
        if (yearsInput != null) yearsInput.setOnFocusChangeListener(null);
        if (monthsInput != null) monthsInput.setOnTouchListener(null);
        if (monthsInput != null) monthsInput.setOnFocusChangeListener(null);
    }

    // ==================== Localization helpers ====================

    public String formatDecimal(String raw) {
        // Swaps each point for the device decimal separator; for example, 12.5 becomes 12,5 where
        // the separator is a comma. null passes through.
        if (raw == null) return raw;
        char decSep = NumberFormatter.getDecimalSeparator(getContext());
        String formatted = raw;
        if (decSep != '.') {
            formatted = formatted.replace('.', decSep);
        }
        return formatted;
    }

    public String parseLocalDecimal(String formatted) {
        // Reverses formatDecimal, then turns any comma into a point too, so 12,5 parses as 12.5
        // whatever separator the device uses.
        if (formatted == null) return formatted;
        char decSep = NumberFormatter.getDecimalSeparator(getContext());
        String raw = formatted;
        if (decSep != '.') {
            raw = raw.replace(decSep, '.');
        }
        return raw.replace(',', '.');
    }

    @Override
    public void onResume() {
        super.onResume();
        // A locale change since creation closes the dialog, hiding the keyboard first.
        if (savedLocale != null && !savedLocale.equals(currentLocaleTag())) {
            hideKeyboardThenDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(stateKey, savedLocale == null ? "" : savedLocale);
    }

    private void hideKeyboardThenDismiss() {
        // Hides the keyboard from the focused view, falling back to the root view. The dismissal
        // is posted 50 ms later on that view, or runs at once when there is no view, and uses
        // dismissAllowingStateLoss so it does not fail after state is saved.
        View anchor = getView();
        try {
            Context ctx = getContext();
            View focusView = getDialog() != null ? getDialog().getCurrentFocus() : null;
            if (focusView == null) focusView = anchor;
            if (ctx != null && focusView != null) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(StringDecoder.decode("", ""));
                if (imm != null) imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        Runnable dismissAction = new Runnable() {
            @Override
            public void run() {
                try {
                    dismissAllowingStateLoss();
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        };

        if (anchor != null) {
            anchor.postDelayed(dismissAction, 50);
        } else {
            dismissAction.run();
        }
    }

    // ==================== Hook methods ====================

    private void prepareContent() {}

    // ==================== Public API ====================
    public void showDialog(int unitIdx, double displayAmt, int modeMeasure, double storedAmtCm,
                           Listener listener, String confirm) {
        // Configures with sectionMode 0, which shows both sections.
        configure(0, unitIdx, displayAmt, modeMeasure, storedAmtCm, listener, confirm);
    }

    public void configure(int sectionMode, int unitIdx, double displayAmt, int modeMeasure,
                          double storedAmtCm, Listener listener, String confirm) {
        // Only stores values; they take effect when the view is built, so this must be called
        // before the dialog is shown.
        this.unitIndex = unitIdx;
        this.displayAmount = displayAmt;
        this.mode = modeMeasure;
        // storedAmtCm is turned into the mode's form here, the same form the mode handlers store.
        this.storedAmount = UnitConverter.toInches(storedAmtCm, modeMeasure);
        this.listener = listener;
        this.sectionMode = sectionMode;
        this.confirmText = confirm;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside touch lands here; the cancel button calls onCancelled itself
        // instead.
        if (listener != null) listener.onCancelled();
    }

    /**
     * Callbacks to the caller: the new unit index, the new mode, the confirmed amount then length,
     * and cancellation.
     */
    public interface Listener {
        void onUnitChanged(int i);

        void onValueConfirmed(double v, double d);

        void onModeChanged(int i);

        void onCancelled();
    }

    public boolean usesCommaDecimal() {
        // Asks NumberFormatter once and caches the answer in the Boolean field.
        if (usesCommaDecimal != null) return usesCommaDecimal;
        usesCommaDecimal = NumberFormatter.usesCommaDecimal(getContext());
        return usesCommaDecimal;
    }

    public void setInitialFocus(int id) {
        this.initialFocus = id;
    }
}
