/*
 * Lets the user edit a height, a stride length and the unit they share, plus a switch that derives
 * stride from height, and keeps the edits in memory until they are confirmed. setupViews loads the
 * stored values into the working fields and copies them into the saved* snapshots. The pickers,
 * the +/- buttons and the switch change only the working fields and reveal the confirm button. On
 * back or up, confirmExit compares the working fields with the snapshots and either lets the
 * screen close or shows a save-or-discard dialog. saveSettings persists the values through
 * ActivityLauncher, logs analytics, sends a local broadcast and finishes.
 */
package steptracker.stepcounter.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.broadcast.LocalBroadcaster;

import app.dialog2.DateTimePickerDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import pedometer.steptracker.calorieburner.stepcounter.R;

import utils.ActivityLauncher;
import bj.AnalyticsTracker;
import app.util.DialogUtils;
import app.math.MathUtils;

public class StepLengthActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ActionBar actionBar;

    private TextView heightInfoText, stepLengthText, confirmButton;
    private View unreasonableAlert;
    private ImageView increaseButton, decreaseButton;
    private SwitchCompat strideSwitch;

    /**
     * The saved* fields hold the values as loaded in setupViews and are never updated afterwards;
     * confirmExit compares the working fields against them to detect unsaved edits.
     */
    private float height, savedHeight;//身高
    /**
     * One unit applies to both height and stride, so a unit change made in either picker converts
     * the other value as well.
     */
    private int unit, savedUnit;//身高单位：0公制，1英制
    private float stepLength, savedStepLength;//步长

    /**
     * Holds only the switch state as loaded; the live state is read from strideSwitch, and
     * confirmExit compares the two.
     */
    private boolean strideFromHeight = false;
    /**
     * Set by the height picker, or by a unit change in the stride picker; saveSettings writes the
     * height only when it is true.
     */
    private boolean heightChanged = false;

    /**
     * Kept so that repeated back presses reuse the dialog that is already showing instead of
     * stacking a new one.
     */
    private MaterialDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_length);
        findViews();
        setupViews();
    }

    @Override
    public String getPageName() {
        return "步长页面";
    }

    @Override
    public void onBackPressed() {
        // A true result means the save-or-discard dialog now owns the exit, so the back press is
        // consumed.
        if (confirmExit()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The up button follows the same rule as back: close directly only when nothing changed.
        if (!confirmExit()) {
            finish();
        }
        return true;
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        heightInfoText = (TextView) findViewById(R.id.tv_height_info);
        stepLengthText = (TextView) findViewById(R.id.tv_step_length);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_button);
        increaseButton = (ImageView) findViewById(R.id.iv_step_length_increase);
        decreaseButton = (ImageView) findViewById(R.id.iv_step_length_decrease);
        strideSwitch = (SwitchCompat) findViewById(R.id.sc_button);
        unreasonableAlert = findViewById(R.id.ll_stride_not_reasonable_alert);
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ActivityLauncher.applyFont(getString(R.string.step_length_ins_title), getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        heightInfoText.setOnClickListener(this);
        stepLengthText.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        strideSwitch.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Unit is read before either value is formatted, because formatLength needs it for both
        // the stride and the height text.
        stepLength = ActivityLauncher.getStrideLength(this);//缺省直接读取步长
        unit = ActivityLauncher.getUnit(this);
        showStepLengthValue(ActivityLauncher.formatLength(this, stepLength, unit));//格式化步长显示
        height = ActivityLauncher.getHeight(this);//缺省直接读取身高
        showStepLengthInfo(ActivityLauncher.formatLength(this, height, unit));//格式化身高显示
        strideFromHeight = ActivityLauncher.getBoolean(this, "key_stride_from_height", true);
        // Snapshots are taken after loading so confirmExit sees no change until the user edits
        // something.
        savedUnit = unit;
        savedStepLength = stepLength;
        savedHeight = height;
        // The switch reports through an OnClickListener, and setChecked does not fire clicks, so
        // setting the initial state here does not run toggleStride.
        strideSwitch.setChecked(strideFromHeight);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_height_info:
                showHeightPicker();
                break;
            case R.id.tv_step_length:
                showStepLengthPicker();
                break;
            case R.id.sc_button:
                toggleStride();
                break;
            case R.id.iv_step_length_increase:
                adjustStepLength(1);
                break;
            case R.id.iv_step_length_decrease:
                adjustStepLength(-1);
                break;
            case R.id.tv_confirm_button:
                saveSettings();
                break;
            default:
                break;
        }
    }


    private void showHeightPicker() {
        MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel);
        builder.title(R.string.height)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The old unit is captured before it is overwritten, because the stride
                        // conversion below starts from that unit.
                        int oldUnit = unit;
                        DateTimePickerDialog heightSettings = (DateTimePickerDialog) dialog;
                        unit = heightSettings.getThirdValue();
                        // Metric uses only the first picker value; imperial uses the combined
                        // value.
                        height = (unit == 0) ? heightSettings.getFirstValue() : heightSettings.getCombinedValue();
                        showStepLengthInfo(ActivityLauncher.formatLength(dialog.getContext(), height, unit));//格式化显示
                        heightChanged = true;
                        confirmButton.setVisibility(View.VISIBLE);
                        // There are three cases: auto stride on recomputes stride from the new
                        // height; a unit change converts the existing stride; otherwise stride is
                        // untouched and the return skips redisplaying it.
                        if (strideSwitch.isChecked()) {//选择了从身高自动计算，更新步长
                            stepLength = ActivityLauncher.calcStepLength(dialog.getContext(), height);
                        } else if (oldUnit != unit) {
                            // Stride conversions pass the bounds 10 and 100, the same ones
                            // isStepLengthValid uses, while height conversions pass 25 and 250.
                            stepLength = ActivityLauncher.convertLength(stepLength, oldUnit, true, 10, 100);//如果有需要，同步公英制
                        } else {//步长和单位都没变化，可以返回
                            return;
                        }
                        showStepLengthValue(ActivityLauncher.formatLength(dialog.getContext(), stepLength, unit));//格式化步长显示
                    }
                });
        DateTimePickerDialog heightSettingsDialog = new DateTimePickerDialog(this, builder,
                true, false, true, height, unit);
        heightSettingsDialog.show();
    }

    private void showStepLengthPicker() {
        MaterialDialog.Builder builder = DialogUtils.createBuilder(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel);
        builder.title(R.string.step_length_ins_title)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int oldUnit = unit;
                        DateTimePickerDialog heightSettings = (DateTimePickerDialog) dialog;
                        unit = heightSettings.getThirdValue();
                        stepLength = (unit == 0) ? heightSettings.getFirstValue() : heightSettings.getCombinedValue();
                        showStepLengthValue(ActivityLauncher.formatLength(dialog.getContext(), stepLength, unit));//格式化显示
                        confirmButton.setVisibility(View.VISIBLE);
                        // When the unit matches the saved one, the new stride is compared
                        // directly; otherwise it is converted before the comparison with
                        // savedStepLength. A real change turns auto stride off, because the stride
                        // no longer follows the height.
                        boolean stepLengthChanged = (unit == savedUnit && stepLength != savedStepLength) ||
                                (unit != savedUnit && ActivityLauncher.convertLength(stepLength, unit, true, 10, 100) != savedStepLength);
                        if (stepLengthChanged && strideSwitch.isChecked()) {
                            strideSwitch.setChecked(false);
                        }
                        // Height is converted to the new unit so both values stay in one unit, and
                        // heightChanged makes saveSettings store the converted height.
                        if (oldUnit != unit) {
                            heightChanged = true;
                            height = ActivityLauncher.convertLength(height, oldUnit, true, 25, 250);//如果有需要，同步公英制
                            showStepLengthInfo(ActivityLauncher.formatLength(dialog.getContext(), height, unit));//格式化显示
                        }
                    }
                });
        DateTimePickerDialog stepLengthDialog = new DateTimePickerDialog(this, builder,
                true, false, false, stepLength, unit);
        stepLengthDialog.show();
    }

    private void toggleStride() {
        // Runs after the click, so isChecked is already the new state. Turning the switch on
        // recomputes stride from height; turning it off keeps the current stride but still counts
        // as an edit.
        if (strideSwitch.isChecked()) {
            stepLength = ActivityLauncher.calcStepLength(this, height);
            showStepLengthValue(ActivityLauncher.formatLength(this, stepLength, unit));
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void adjustStepLength(int sign) {
        // The candidate is checked before stepLength changes, so an out-of-range step leaves the
        // value untouched and only flashes the alert.
        float newStepLength = stepLength + sign;
        if (!isStepLengthValid(newStepLength, unit)) {//不在合理范围内
            return;
        }
        stepLength += sign;
        showStepLengthValue(ActivityLauncher.formatLength(this, stepLength, unit));//格式化及显示
        // A manual adjustment means the stride no longer follows the height.
        if (strideSwitch.isChecked()) {//选择了从身高自动计算
            strideSwitch.setChecked(false);
        }
        confirmButton.setVisibility(View.VISIBLE);
    }


    /**
     * Returns false when nothing changed and the caller should close; returns true when a
     * save-or-discard dialog is, or already was, showing. The live switch state is used when the
     * view exists, and the loaded value otherwise.
     */
    private boolean confirmExit() {
        boolean strideFromHeight2 = strideFromHeight;
        if (strideSwitch != null) {
            strideFromHeight2 = strideSwitch.isChecked();
        }
        // Any single difference counts as a change, and the float comparisons are exact.
        if (!(savedHeight != height || savedStepLength != stepLength ||
                savedUnit != unit || strideFromHeight != strideFromHeight2)) {
            AnalyticsTracker.logEvent(StepLengthActivity.this,
                    "用户统计", "步长界面", "未修改返回", null);
            return false;
        }
        // If the dialog is already visible, nothing new is built, but true is still returned so
        // the exit stays blocked.
        if (dialog == null || !dialog.isShowing()) {//有设置变化，提示用户保存或放弃
            dialog = DialogUtils.createBuilder(this).content(R.string.save_changes).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            // Saving from the dialog also finishes the activity, because
                            // saveSettings ends with finish().
                            saveSettings();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            AnalyticsTracker.logEvent(StepLengthActivity.this,
                                    "用户统计", "步长界面", "放弃修改", null);
                            finish();
                        }
                    })
                    .build();
            dialog.show();
        }
        return true;
    }

    private void saveSettings() {
        // These metric, rounded copies are used only for analytics labels and values; the stored
        // values go through ActivityLauncher with the working value and its unit.
        float saveHeight, saveStepLength;
        if (unit == 0) {//公制
            saveHeight = height;
            saveStepLength = stepLength;
        } else {//英制
            saveHeight = Math.round(MathUtils.toMetric(height));
            saveStepLength = Math.round(MathUtils.toMetric(stepLength));
        }
        boolean isAutoStepLength = strideSwitch.isChecked();
        ActivityLauncher.putBoolean(StepLengthActivity.this,
                "key_stride_from_height", isAutoStepLength);
        ActivityLauncher.saveStepLength(StepLengthActivity.this, stepLength, unit);
        if (!isAutoStepLength) {
            AnalyticsTracker.logEvent(StepLengthActivity.this,
                    "用户统计", "设置步长", String.valueOf(saveStepLength), (long) saveStepLength);
        } else {
            AnalyticsTracker.logEvent(StepLengthActivity.this,
                    "用户统计", "自动步长", String.valueOf(saveStepLength), (long) saveStepLength);
        }
        // Height is written only when it was edited or converted in this session, so an untouched
        // height is not re-saved.
        if (heightChanged) {
            ActivityLauncher.saveHeight(StepLengthActivity.this, height, unit, true);
            AnalyticsTracker.logEvent(StepLengthActivity.this,
                    "用户统计", "设置身高", String.valueOf(saveHeight), (long) saveHeight);
        }
        // The local broadcast lets other screens refresh their settings display before this one
        // closes.
        LocalBroadcaster.getInstance(StepLengthActivity.this).sendBroadcast(
                new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        finish();
    }

    private boolean isStepLengthValid(float value, int unit) {
        // The value is rounded, then passed through convertLength with the false flag and the
        // bounds 10 and 100; if the result differs from the rounded input, the value is rejected
        // as out of range.
        int tempStepLength = Math.round(value);
        if (tempStepLength != ActivityLauncher.convertLength(tempStepLength, unit, false, 10, 100)) {
            unreasonableAlert.setVisibility(View.VISIBLE);
            // The alert hides again after 2000 ms; INVISIBLE keeps its layout space, so the screen
            // does not shift.
            unreasonableAlert.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unreasonableAlert.setVisibility(View.INVISIBLE);
                }
            }, 2000);
            return false;
        }
        return true;
    }

    private void showStepLengthInfo(String value) {
        // Spaces are removed before the value is inserted into the sentence, and the spans below
        // cover the value's first occurrence in the formatted text.
        value = value.replaceAll(" ", "");
        String texts = getString(R.string.step_length_calc_by, value);
        SpannableString spannableString = new SpannableString(texts);
        int index = texts.indexOf(value);
        int len = value.length();
        UnderlineSpan underlineSpan = new UnderlineSpan();//下划线
        spannableString.setSpan(underlineSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF00B153);//颜色
        spannableString.setSpan(foregroundColorSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.25f);//字体大小增加
        spannableString.setSpan(relativeSizeSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        heightInfoText.setText(spannableString);
    }

    private void showStepLengthValue(String value) {
        SpannableString spannableString = new SpannableString(value);
        // Splitting on digit runs separates the number parts from the units. For "23 cm", the
        // parts are "" and " cm"; index is 2, so the span 0..3 enlarges "23 ". For "5 ft 6 in",
        // the parts are "", " ft " and " in", giving index1=1, index2=5 and index3=6, so "5 "
        // (0..2) and "6 " (5..7) are enlarged. Any other shape of text gets no span.
        String[] splitArr = value.split("\\d+");//切割
        if (splitArr.length == 2) {// 预期 23 cm 切割后 " cm"
            int index = value.indexOf(splitArr[1]);//获取 " cm" 的位置
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.625f);
            spannableString.setSpan(relativeSizeSpan, 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (splitArr.length == 3) {// 预期 5 ft 6 in 切割后 " ft " 和 " in"
            int index1 = value.indexOf(splitArr[1]);//获取 " ft " 的位置
            int index2 = index1 + splitArr[1].length();
            int index3 = value.indexOf(splitArr[2]);//获取 " in" 的位置
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.625f);
            spannableString.setSpan(relativeSizeSpan, 0, index1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            relativeSizeSpan = new RelativeSizeSpan(1.625f);
            spannableString.setSpan(relativeSizeSpan, index2, index3 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        stepLengthText.setText(spannableString);
    }
}
