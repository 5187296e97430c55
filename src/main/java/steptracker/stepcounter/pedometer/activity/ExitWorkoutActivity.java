/*
 * Confirmation screen shown before leaving a workout, returning the choice to its caller. The
 * key_type extra selects the texts: 1 swaps in the finish-training title, description, confirm
 * label and analytics page title, and any other value keeps the layout's texts. Either button
 * finishes with result code 100 and the boolean extra workout_quit_workout, true for quit and
 * false for cancel.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bj.AnalyticsTracker;
import app.util.CoordFormat;
import util.TitleHelper;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;

public class ExitWorkoutActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView confirmButton;
    private TextView cancelButton;
    private String pageTitle = "退出Workout界面";

    /**
     * Defaults to 0 when the intent or the extra is absent.
     */
    private int exitType = 0;

    @Override
    protected int getBackgroundColorResId() {
        return R.color.green_2073af;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);

        Intent intent = getIntent();
        if (intent != null) {
            exitType = intent.getIntExtra("key_type", 0);
        }

        TitleHelper.init(this);

        bindViews();
        setupExtras();
        applyTexts();
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_quit_title);
        descView = findViewById(R.id.tv_quit_desc);
        confirmButton = findViewById(R.id.tv_quit);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setupExtras() {
    }

    private void applyTexts() {
        CoordFormat.applyNoOpFont(titleView, true);
        if (exitType == 1) {
            titleView.setText(R.string.finish_training_title);
            descView.setText(R.string.finish_training_des);
            confirmButton.setText(R.string.btn_confirm_ok);
            // Changed here, before any click, so the analytics events in onClick report the
            // finish-training page name.
            pageTitle = "结束Workout界面";
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            finishWithResult(false);
            AnalyticsTracker.logEvent(this, "点击", getPageTitle(), "取消", null);
        } else if (viewId == R.id.tv_quit) {
            finishWithResult(true);
            AnalyticsTracker.logEvent(this, "点击", getPageTitle(), "退出", null);
        }
    }

    /**
     * Both buttons use the same result code, so the caller reads the choice from the extra.
     */
    private void finishWithResult(boolean quit) {
        Intent result = new Intent();
        result.putExtra("workout_quit_workout", quit);
        setResult(100, result);
        finish();
    }
}
