package steptracker.stepcounter.pedometer.achievement;

import static steptracker.stepcounter.pedometer.ScreenStart.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.signal.LevelIconSet;
import app.timeline2.DailyUsage;
import app.util.AppSettings;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.NewRecordActivity;
import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.fragment.AchievementFragment;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.utils.StorageUtils;

/**
 * The achievement jobs on steps the test stores: the badges tab, the level list of the total
 * steps, the get-achievement screen with its share picture, and the new-record celebration.
 */
@RunWith(AppTestRunner.class)
public class AchievementJobsTest {
    private Context context;

    @Before
    public void storeSteps() {
        context = RuntimeEnvironment.getApplication();
        // each case starts as a fresh install (the app keeps its preference stores in statics)
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        AppSettings.getDefaultPrefs(context).edit().clear().commit();
        StepHistoryManager.ensureRecords().clear();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DailyUsage record = new DailyUsage(DateUtil.keyFromCalendar(yesterday));
        record.addHourUsage(context, 9, 10000);
        StepHistoryManager.ensureRecords().add(record);
        // the totals StepHistoryManager keeps from the stored days
        AppSettings.lastDayIndex = 10000;
        AppSettings.todaySteps = 0;
        // The counter service's LevelIconSet.announceIfChanged is left out: it stores the level
        // labels as Strings under the empty hidden key, and the next start of a screen then stops
        // where AppLifecycleObserver.onActivityStarted reads an Int under that same key.
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badgeTabOpensOnTheAchievements() {
        // onCreate only: it announces the levels (LevelIconSet.announceIfChanged stores a String under
        // the empty hidden key) and the start then stops where AppLifecycleObserver.onActivityStarted
        // reads that key as an Int, so the badges themselves are not drawn here.
        Intent intent = new Intent(context, RecordsContainerActivity.class).putExtra("key_jump_achievement", true);
        RecordsContainerActivity activity = Robolectric.buildActivity(RecordsContainerActivity.class, intent).create().get();
        assertEquals(activity.getString(R.string.achievements), activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, LevelIconSet.getIconSet(context, 0).levelCount);
    }

    @Test
    public void levelListShowsTheLevelsReachedByTheStoredSteps() {
        Intent intent = new Intent(context, AchievementContainerActivity.class).putExtra("type", 0);
        AchievementContainerActivity activity = open(AchievementContainerActivity.class, intent);
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // header, then the levels 0..17: levels 0 and 1 (10 000 steps) are unlocked
        assertEquals(19, list.getAdapter().getItemCount());
        ImageView level1 = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_icon);
        ImageView level2 = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_icon);
        assertEquals(1f, level1.getAlpha(), 0.001f);
        assertEquals(0.3f, level2.getAlpha(), 0.001f);
    }

    @Test
    public void newLevelIsShownAndItsSharePictureIsWritten() {
        LevelIconSet totalSteps = LevelIconSet.getIconSet(context, 0);
        assertEquals(1, totalSteps.levelCount);

        Intent intent = new Intent(context, GetAchievementActivity.class).putExtra("type", 0).putExtra("value", -1);
        GetAchievementActivity shown = open(GetAchievementActivity.class, intent);
        assertFalse(shown.isFinishing());
        TextView description = shown.findViewById(R.id.tv_achievement_desc);
        assertEquals(totalSteps.getFormattedLabel(context, 1).toString(), description.getText().toString());

        shown.findViewById(R.id.iv_more).performClick();
        idle();
        assertTrue(new File(StorageUtils.getShareDir(context), "share_8197.jpg").exists());
        // Showing it again (the "shown once" rule) stops at a hidden-key collision: the first showing
        // saved the level's mark under the empty hidden key and then its time (a Long) under the
        // same key, which LevelProgress.tryUnlock reads back with getInt.
    }

    @Test
    public void aFailedShareUploadClosesItsProgressAndFallsBack() throws InterruptedException {
        Intent intent = new Intent(context, AchievementContainerActivity.class).putExtra("type", 0);
        AchievementContainerActivity activity = open(AchievementContainerActivity.class, intent);
        // the menu takes no tap in the first second (its double-tap guard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clickMenuItem(R.id.action_upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_previous).performClick();
        // the upload (its address is hidden, so it fails) runs on a thread of its own; the share then
        // falls back to the notice that the app to share with is not installed
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.tv_install_remind_title) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_install_remind_title));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void newRecordScreenShowsTheRecord() {
        AppSettings.todaySteps = 12345;
        NewRecordActivity activity = open(NewRecordActivity.class, new Intent(context, NewRecordActivity.class));
        TextView count = activity.findViewById(R.id.tv_step_count);
        assertEquals("12345", count.getText().toString());
    }

    @Test
    public void badgeLevelsCountTheThresholdsReached() {
        assertEquals(0, AchievementFragment.applyBadgeLevel(null, 4999));
        assertEquals(1, AchievementFragment.applyBadgeLevel(null, 5000));
        assertEquals(2, AchievementFragment.applyBadgeLevel(null, 12000));
        assertEquals(6, AchievementFragment.applyBadgeLevel(null, 120000));
        assertEquals(2, AchievementFragment.getCalorieLevel(600));
        assertEquals(6, AchievementFragment.getCalorieLevel(5000));
    }
}
