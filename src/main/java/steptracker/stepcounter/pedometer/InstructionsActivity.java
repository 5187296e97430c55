/*
 * Shows the instructions layout with a toolbar that has an up arrow, and one fix row that opens
 * the permission guide for this activity. The start methods put a guide flag and a source string
 * into the intent. onCreate reads only the guide flag, and when it is set, adds a ripple to the
 * fix row once the row is laid out. The source string is carried in the intent, but this class
 * never reads it.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.dialog3.PermissionGuideHelper;
import app.util.AppSettings;

import steptracker.stepcounter.pedometer.view.RippleView;

/**
 * How to get an accurate count: the tips, then the fix for a phone that stops counting in the
 * background. Opened as a guide (from a guide card), the fix row is flashed to draw the eye.
 */
public class InstructionsActivity extends BaseActivity {
    static final String EXTRA_GUIDE = "key_guide";
    static final String EXTRA_FROM = "key_from";

    /**
     * Passes an empty source string, so EXTRA_FROM is never null when the page is started this
     * way.
     */
    public static void start(Context context, boolean guide) {
        start(context, guide, "");
    }

    public static void start(Context context, boolean guide, String from) {
        Intent intent = new Intent(context, InstructionsActivity.class);
        intent.putExtra(EXTRA_GUIDE, guide);
        intent.putExtra(EXTRA_FROM, from);
        AppSettings.startActivitySafely(context, intent);
    }

    /**
     * This method ignores its guide argument and always starts the page in guide mode.
     */
    public static void startGuide(Context context, boolean guide, String from) {
        start(context, true, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.instructions);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final TextView fixView = findViewById(R.id.tv_fix_issue);
        fixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionGuideHelper.getInstance(view.getContext()).showGuideFor(InstructionsActivity.this);
            }
        });
        if (getIntent().getBooleanExtra(EXTRA_GUIDE, false)) {
            // Posting to the view defers the ripple until the row is attached and laid out,
            // instead of adding it while onCreate is still running.
            fixView.post(new Runnable() {
                @Override
                public void run() {
                    RippleView.addRipple(fixView);
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return "instructions";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow. Finishing this activity returns to whatever
        // page started it rather than to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
