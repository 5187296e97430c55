package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.util.AppSettings;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;

/**
 * Debug screen: shows the notification of the achievement of the typed type and value, as the
 * counter does when one is reached.
 */
public class DebugShowAchievementActivity extends BaseActivity {
    private EditText typeInput;
    private EditText valueInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_show_achievement);
        typeInput = findViewById(R.id.et_achievement_type);
        valueInput = findViewById(R.id.et_achievement_value);
        findViewById(R.id.btn_show_achievement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.showAchievement(DebugShowAchievementActivity.this, readInt(typeInput), readInt(valueInput));
            }
        });
    }

    /** The typed number; -1 (which the notification ignores) when the field holds none. */
    private static int readInt(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String getPageTitle() {
        return "DebugShowAchievementActivity";
    }
}
