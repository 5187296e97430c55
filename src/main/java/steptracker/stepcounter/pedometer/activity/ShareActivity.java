/*
 * Reads a workout's week, day, a show-result flag and a time value from the intent that launch
 * builds. It finds the stored session with that time and shows its distance, time and step count.
 * The same formatted strings make up the plain-text summary, so the shared text matches the
 * screen. The share button sends that text through a system chooser. The done button opens the
 * result page first when the flag was set, then closes.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.timeline2.PathSpec;
import app.util.LocalDataCleaner;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;
import utils.ActivityLauncher;

/**
 * The result of a walking workout (a plan level, week and day walked at a time): its distance,
 * time and steps as the route measured them, to share; "done" goes on to the week's progress
 * when the result was asked for.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_LEVEL = "key_level";
    private static final String KEY_WEEK = "key_week";
    private static final String KEY_DAY = "key_day";
    private static final String KEY_TIME = "key_time";
    private static final String KEY_SHOW_RESULT = "key_show_result";
    private static final String KEY_FINISHED = "key_finished";

    private int week;
    private int day;
    private boolean showResult;
    private String summary = "";

    /**
     * A null showResult is stored as false, so onCreate never reads a missing flag as true.
     */
    public static void launch(Context context, int level, int week, int day, long time, Boolean showResult,
                              boolean finished) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(KEY_LEVEL, level);
        intent.putExtra(KEY_WEEK, week);
        intent.putExtra(KEY_DAY, day);
        intent.putExtra(KEY_TIME, time);
        intent.putExtra(KEY_SHOW_RESULT, showResult != null && showResult);
        intent.putExtra(KEY_FINISHED, finished);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_workout);
        Intent intent = getIntent();
        // Missing extras fall back to week 1 and day 1; a missing time becomes 0.
        week = intent.getIntExtra(KEY_WEEK, 1);
        day = intent.getIntExtra(KEY_DAY, 1);
        showResult = intent.getBooleanExtra(KEY_SHOW_RESULT, false);
        long time = intent.getLongExtra(KEY_TIME, 0L);

        // When no session matches the time, or it has no metrics, distance, seconds and steps all
        // stay 0, and the page shows 0.00, 00:00 and 0.
        app.timeline2.Session record = LocalDataCleaner.findSession(this, time);
        PathSpec metrics = record != null ? record.getMetrics() : null;
        // As PathTracker stores a route: distance in metres, time in seconds, steps counted.
        float distance = metrics != null ? metrics.duration : 0f;
        int seconds = metrics != null ? (int) metrics.size : 0;
        int steps = metrics != null ? metrics.count : 0;

        // Metres become kilometres with two decimals in the device locale: 2500 gives 2.50, or
        // 2,50 where the comma is the decimal mark.
        String distanceText = String.format(Locale.getDefault(), "%.2f", distance / 1000f);
        // Minutes are not wrapped into hours: 125 s gives 02:05 and 3725 s gives 62:05.
        String timeText = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        ((TextView) findViewById(R.id.tv_share_title)).setText(getString(R.string.week_day_title, week, day));
        ((TextView) findViewById(R.id.tv_share_distance)).setText(distanceText);
        ((TextView) findViewById(R.id.tv_share_time)).setText(timeText);
        ((TextView) findViewById(R.id.tv_share_steps)).setText(String.valueOf(steps));
        summary = getString(R.string.share_workout_text, distanceText, timeText, steps);

        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_share) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, summary);
            ActivityLauncher.startActivity(this, Intent.createChooser(send, getString(R.string.share)));
        } else if (view.getId() == R.id.btn_share_done) {
            // The page finishes either way; ResultActivity opens only when the launching code
            // asked for the result.
            if (showResult) {
                ResultActivity.start(this, week, day, false);
            }
            finish();
        }
    }

    @Override
    public String getPageTitle() {
        return "ShareActivity";
    }
}
