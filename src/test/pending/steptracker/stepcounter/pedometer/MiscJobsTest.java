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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dialog2.InfoDialogFragment;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.DialogContainerActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

/** Jobs finished by MISC: the app's shared session, the containers, the HR info sheet, the backup row's mark. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    @Test
    public void appStartCreatesTheSessionTheScreensRead() {
        assertNotNull(core.SessionHolder.getSession());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenOpensThePageInTheDialogContainer() {
        TitleLessContainerActivity.startDialogContainer(RuntimeEnvironment.getApplication(), 7);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogContainerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void containerReportPageShowsTheReportList() {
        ContainerActivity.start(RuntimeEnvironment.getApplication(), 6, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = page.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(host instanceof fragments.ReportFragment);
        assertTrue(host.getChildFragmentManager().getFragments().get(0)
                instanceof steptracker.stepcounter.pedometer.fragment.ReportFragment);
    }

    @Test
    public void heartRateInfoSheetShowsTheContactAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InfoDialogFragment.Companion.showFromActivity(main);
        shadowOf(Looper.getMainLooper()).idle();
        InfoDialogFragment sheet = (InfoDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(InfoDialogFragment.class.getSimpleName());
        View root = sheet.requireView();
        assertTrue(((TextView) root.findViewById(R.id.tv_contact)).getText().length() > 0);
        root.findViewById(R.id.tv_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void backupRowMarkEndsWithTheSyncResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.backupInProgress = true;
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.backupInProgress);
    }
}
