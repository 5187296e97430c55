/*
 * Hosts a fragment in a toolbar container. onCreate sets up the toolbar, then adds
 * createFragment's fragment only on a fresh start, and the fragment talks back through onResult. A
 * subclass swaps the fragment by overriding createFragment and keeps the toolbar and result
 * handling. start puts an origin code and an ad flag into the intent extras.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import achievements.AchievementSummaryFragment;
import app.ui.base.BaseFragment;
import bj.ActivityLauncher;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;

/**
 * The achievements overview, reached from the floating menu, the settings and the home cards: the
 * level reached and one row per kind of achievement ({@link AchievementSummaryFragment}). The
 * fragment names the title through its result; its Up result closes the screen.
 */
public class AchievementListActivity extends BaseActivity implements BaseFragment.ResultListener {

    public static void start(Context context, int from, boolean showAd) {
        Intent intent = new Intent(context, AchievementListActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("key_show_ads", showAd);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * onCreate calls this through super.onCreate, so any state an override needs must be set
     * before a subclass calls super.
     */
    protected Fragment createFragment() {
        return new AchievementSummaryFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide both the toolbar and the container id that the fragment
        // transaction fills.
        setContentView(R.layout.activity_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would throw away the restored one and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment())
                    .commit();
        }
    }

    /** 257 carries the title's string id, 258 is the fragment's Up. */
    @Override
    public void onResult(BaseFragment.Result result) {
        // The title id is used only when data is an Integer; code 257 with other data does
        // nothing, as does any code other than 257 and 258.
        if (result.code == 257 && result.data instanceof Integer) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle((Integer) result.data);
            }
        } else if (result.code == 258) {
            // The fragment's Up request ends the activity, just as the toolbar's Up arrow does
            // below.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "成就列表页面";
    }
}
