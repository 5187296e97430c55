/*
 * Shows a page with three rows: one opens the permission guide for this activity, one opens
 * InstructionsActivity in normal mode, and one opens the feedback page. The source string and star
 * count given to start are stored in the intent and passed on. The source goes to both other
 * pages; the star count goes only to the feedback page.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.dialog3.PermissionGuideHelper;
import app.util.AppSettings;

import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

/**
 * Shown when the user says the count is wrong or rates the app low: the usual causes of a missed
 * count with the fix (the keep-alive guide), the instructions, and the way to send feedback.
 */
public class LowRateInstructionActivity extends BaseActivity {
    static final String EXTRA_FROM = "key_from";
    static final String EXTRA_STAR = "key_star";

    /**
     * An intent built without EXTRA_STAR, rather than through this method, gives the feedback row
     * a star count of 0.
     */
    public static void start(Context context, String from, int star) {
        Intent intent = new Intent(context, LowRateInstructionActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_STAR, star);
        AppSettings.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_rate_instruction);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.fix_counting_issue);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The source is read once and captured by the listeners below. It is null if the intent
        // has no source, for example when start was given a null from.
        final String from = getIntent().getStringExtra(EXTRA_FROM);
        findViewById(R.id.tv_fix_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionGuideHelper.getInstance(view.getContext()).showGuideFor(LowRateInstructionActivity.this);
            }
        });
        findViewById(R.id.tv_instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the instructions with guide mode off, so the fix row there is not flashed.
                // Here from is passed on as it is, even when null.
                InstructionsActivity.start(view.getContext(), false, from);
            }
        });
        findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null source is turned into an empty string before it is passed on. The star
                // count is read from the intent at click time, with 0 as the default.
                MyFeedbackActivity.Launcher.launchWithStar(view.getContext(), from == null ? "" : from,
                        getIntent().getIntExtra(EXTRA_STAR, 0));
            }
        });
    }

    @Override
    public String getPageName() {
        return "low_rate_instruction";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other menu item goes to BaseActivity's handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
