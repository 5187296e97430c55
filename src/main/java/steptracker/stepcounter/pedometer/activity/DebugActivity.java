/*
 * Debug screen for stepping through AssetTextPicker messages by index and previewing the string
 * picked for each one. The index changes through the prev and next buttons, which wrap, or through
 * a list picker over AssetTextPicker.MESSAGES; each change redraws the label and the editable text
 * through refreshDisplay. The say button passes the edited text to StepHelper.logOrNotify and
 * records the index as the last one used, and later picks receive that index as their first
 * argument.
 */
package steptracker.stepcounter.pedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AssetTextPicker;
import app.util.DialogUtils;
import app.util.StepHelper;

import java.util.Locale;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;

public class DebugActivity extends BaseActivity implements View.OnClickListener{
    int currentIndex = 0;
    /**
     * Starts at -1 and only changes when speakCurrent runs; pickString receives it alongside the
     * current index.
     */
    int lastSpokenIndex = -1;

    TextView indexView;
    EditText valueView;
    /**
     * The prev and next buttons wrap within 0..27 inclusive. The picker's range comes from
     * AssetTextPicker.MESSAGES instead.
     */
    int maxIndex = 27;


    private void bindViews() {
        indexView = (TextView) findViewById(R.id.tv_tts_index);
        valueView = (EditText) findViewById(R.id.tv_tts_value);
    }

    private void initDisplay() {
        indexView.setText(String.format(Locale.getDefault(), "%s %d",
                AssetTextPicker.getMessageAt(currentIndex), currentIndex));
        valueView.setText(AssetTextPicker.pickString(this, lastSpokenIndex, currentIndex));
    }

    private void speakCurrent() {
        // Sends whatever is in the edit box, so hand edits are used instead of the picked string.
        StepHelper.logOrNotify(this, valueView.getText().toString(), false, null);
        lastSpokenIndex = currentIndex;
    }

    private void showIndexPicker(View anchor, String[] options, int currentIdx) {
        DialogUtils.showListMenu(this, anchor, options, currentIdx, new DialogUtils.SelectionListener() {
            @Override
            public void onSelected(int selectedIndex) {
                currentIndex = selectedIndex;
                refreshDisplay();
            }
        });
    }

    private void refreshDisplay() {
        indexView.setText(String.format(Locale.getDefault(), "%s %d",
                AssetTextPicker.getMessageAt(currentIndex), currentIndex));
        valueView.setText(AssetTextPicker.pickString(this, lastSpokenIndex, currentIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        bindViews();
        initDisplay();
    }

    @Override
    public String getPageTitle() {
        return "Debug";
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Picker and reload return early: the picker redraws from its own callback and reload only
        // refreshes the text.
        if (viewId == R.id.tv_tts_index) {
            showIndexPicker(indexView, AssetTextPicker.MESSAGES, currentIndex);
            return;
        }

        if (viewId == R.id.btn_reload_tts) {
            valueView.setText(AssetTextPicker.pickString(this, lastSpokenIndex, currentIndex));
            return;
        }

        // Wrap example: at 0, prev gives 27; at 27, next gives 0. Unknown ids return without
        // redrawing.
        if (viewId == R.id.btn_prev_tts) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = maxIndex;
            }
        } else if (viewId == R.id.btn_next_tts) {
            currentIndex++;
            if (currentIndex > maxIndex) {
                currentIndex = 0;
            }
        } else if (viewId == R.id.btn_say_tts) {
            speakCurrent();
            return;
        } else {
            return;
        }

        refreshDisplay();
    }
}
