/*
 * A debug screen with two buttons that fill or empty the heart-rate store through DaoUtil. A text
 * view shows the number of stored records, which is read again on creation and after each click.
 */
package pedometer.steptracker.calorieburner.stepcounter.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import dbutil.DaoUtil;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo;

/**
 * The heart-rate debug screen of the debug settings: fills the heart-rate history with 30 days of
 * test measurements or empties it, and shows how many measurements are stored.
 */
public class HeartRateDebugActivity extends BaseActivity implements View.OnClickListener {
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_debug);
        countView = findViewById(R.id.tv_hr_count);
        findViewById(R.id.btn_hr_generate).setOnClickListener(this);
        findViewById(R.id.btn_hr_delete_all).setOnClickListener(this);
        // Shown on creation so the count is right before any button is pressed.
        showCount();
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view skips both branches and only refreshes the count.
        if (v.getId() == R.id.btn_hr_generate) {
            DaoUtil.INSTANCE.generateTestData(this);
        } else if (v.getId() == R.id.btn_hr_delete_all) {
            DaoUtil.INSTANCE.deleteAll(this);
        }
        showCount();
    }

    private void showCount() {
        // The range from 0 to Long.MAX_VALUE covers every record time. A null result is shown as
        // 0.
        List<HeartRateInfo> records = DaoUtil.INSTANCE.queryRecordsInRange(this, false, 0L, Long.MAX_VALUE);
        countView.setText(String.valueOf(records == null ? 0 : records.size()));
    }

    @Override
    public String getPageTitle() {
        return "HeartRateDebugActivity";
    }
}
