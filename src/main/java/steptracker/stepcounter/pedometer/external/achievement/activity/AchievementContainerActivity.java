package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import achievements.AchievementListFragment;
import bj.ActivityLauncher;

/**
 * The levels of one kind of achievement ({@link AchievementListFragment}), opened from a row of
 * the overview, the daily report and Main's achievement broadcast. pageType is the kind asked
 * for; the list itself shows the levels of the total steps, whatever the kind.
 */
public class AchievementContainerActivity extends AchievementListActivity {
    public static int pageType = 0;

    public static void start(Context context, int type) {
        start(context, type, -1);
    }

    public static void start(Context context, int type, int level) {
        Intent intent = new Intent(context, AchievementContainerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("level", level);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void launchCategory(Context context, int category) {
        start(context, category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageType = getIntent().getIntExtra("type", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new AchievementListFragment();
    }

    @Override
    public String getPageName() {
        return "成就详情页面";
    }
}
