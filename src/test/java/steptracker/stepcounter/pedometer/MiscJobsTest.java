/*
 * Independent checks on parts other screens depend on: the session created at app start, and how
 * container pages are routed by screen size. It also covers the report page's nested fragments,
 * the heart-rate info sheet, and the backup flag cleared by an error broadcast. Where a full
 * screen start cannot be reached, each case builds only as much of the activity lifecycle as it
 * needs.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dialog2.InfoDialogFragment;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.DialogContainerActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

/** Jobs finished by MISC: the app's shared session, the containers, the HR info sheet, the backup row's mark. */
@RunWith(AppTestRunner.class)
public class MiscJobsTest {

    /** Each case starts as a fresh install (the app keeps its preference stores in statics). */
    @Before
    public void freshInstall() {
        app.util.AppSettings.getConfigPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        app.util.AppSettings.getDefaultPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void appStartCreatesTheSessionTheScreensRead() {
        // Only the application's own start runs before this check, so a non-null session shows
        // that start created it.
        assertNotNull(core.SessionHolder.getSession());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenOpensThePageInTheDialogContainer() {
        // Under the xlarge qualifier, startDialogContainer with 7 must start
        // DialogContainerActivity, read back as the application's next started activity.
        TitleLessContainerActivity.startDialogContainer(RuntimeEnvironment.getApplication(), 7);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogContainerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void containerReportPageShowsTheReportList() {
        // start only records the intent. The recorded intent, built with 6 and no extra, is then
        // used to build the activity by hand below.
        ContainerActivity.start(RuntimeEnvironment.getApplication(), 6, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // up to its first resume, where WeekStreakHelper.checkWeeklyStreak stops at a hidden-key collision
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).create().start().postCreate(null).visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // fragments.ReportFragment must fill the container and hold the pedometer ReportFragment
        // as its first child. The two share a simple name, hence the full names.
        Fragment host = page.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(host instanceof fragments.ReportFragment);
        assertTrue(host.getChildFragmentManager().getFragments().get(0)
                instanceof steptracker.stepcounter.pedometer.fragment.ReportFragment);
    }

    @Test
    public void heartRateInfoSheetShowsTheContactAndCloses() {
        // MainActivity stops on its start at a hidden-key collision, so a plain screen hosts the sheet
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet is added under its class's simple name, the tag the lookup below uses. idle
        // lets the fragment transaction run first.
        InfoDialogFragment.Companion.showFromActivity(main);
        shadowOf(Looper.getMainLooper()).idle();
        InfoDialogFragment sheet = (InfoDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(InfoDialogFragment.class.getSimpleName());
        View root = sheet.requireView();
        // A non-empty contact text shows the sheet's content was bound.
        assertTrue(((TextView) root.findViewById(R.id.tv_contact)).getText().length() > 0);
        // The cross must close the sheet: after the looper runs, it is no longer added to the
        // manager.
        root.findViewById(R.id.tv_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void backupRowMarkEndsWithTheSyncResult() {
        // Marks the profile guide done, as MainScreenStart does before it opens the main screen.
        bj.ActivityLauncher.markGuideFinished(RuntimeEnvironment.getApplication());
        // onCreate only: the start stops where AppLifecycleObserver.onActivityStarted reads as an Int
        // the String LevelIconSet.announceNewLevels stored under the same empty hidden key
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Set by hand as if a backup were running. The error broadcast, once the looper delivers
        // it, must clear it.
        main.backupInProgress = true;
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.backupInProgress);
    }
}
