/*
 * Hosts either the timeline or the achievements fragment under a toolbar, chosen once in onCreate
 * from the key_jump_achievement extra. tabIndex then drives the toolbar title, the fragment, the
 * page name and the prepare hook. Back and the Up button are refused while the fragment reports
 * isScrollable as true.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import bj.ActivityLauncher;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.fragment.AchievementFragment;
import steptracker.stepcounter.pedometer.fragment.BaseRecordsFragment;
import steptracker.stepcounter.pedometer.fragment.TimeLineFragment;

public class RecordsContainerActivity extends BaseActivity implements BaseRecordsFragment.OnFragmentInteractionListener {
    private Toolbar toolbar;
    private ActionBar supportActionBar;

    BaseRecordsFragment currentFragment;

    /**
     * Set to 1 in onCreate before setupToolbarAndFragment reads it, and not changed afterwards.
     */
    int tabIndex = 0;
    //0是TimeLine 1是成就

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);


    }

    private void initData() {
    }

    /**
     * Sets the title and picks the fragment for tabIndex, sets up the ad layout, then runs
     * prepareContent before the transaction replaces whatever the container holds.
     */
    private void setupToolbarAndFragment() {
        setSupportActionBar(toolbar);
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(ActivityLauncher.applyFont(getString(tabIndex == 0 ? R.string.history : R.string.achievements), getString(R.string.roboto_regular)));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        currentFragment = tabIndex == 0 ? new TimeLineFragment() : new AchievementFragment();

        ActivityLauncher.initAdLayout(this, R.id.ad_layout);
        prepareContent(tabIndex);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, currentFragment);
        transaction.commit();
    }

    /**
     * True when the fragment reports isScrollable; back and Up then do nothing in this activity.
     */
    private boolean isFragmentBackHandled() {
        return currentFragment != null && currentFragment.isScrollable();
    }

    /**
     * Passing showAchievement as true opens tab 1, the achievements tab; otherwise the timeline
     * opens.
     */
    public static void start(Context context, boolean showAchievement, boolean showAd) {
        Intent intent = new Intent(context, RecordsContainerActivity.class);
        intent.putExtra("key_jump_achievement", showAchievement);
        intent.putExtra("key_show_ads", showAd);

        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opening tab 1 is recorded. TimeLineFragment.prepare runs for tab 0, the timeline.
     */
    private void prepareContent(int tabIndex) {
        if (tabIndex == 1) {
            ActivityLauncher.onAchievementOpened(this);
        }
        if (tabIndex == 0) {
            TimeLineFragment.prepare(this);
        }
    }

    @Override
    public String getPageName() {
        if (tabIndex == 0) {
            return "TimeLine页面";
        } else {
            return "成就页面";
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFragmentBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        boolean jumpAchievement = getIntent().getBooleanExtra("key_jump_achievement", false);
        if (jumpAchievement) {
            tabIndex = 1;
        }

        bindViews();
        initData();
        setupToolbarAndFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes only when the fragment does not claim it; otherwise the event falls through
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (!isFragmentBackHandled()) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(BaseRecordsFragment.ListenerData data) {
        int type = data.code;
    }
}
