/*
 * Covers the launcher's licence dialog and, through MainScreenStart.open, MainActivity's tabs,
 * floating buttons, first permission request, startup popup and quit flow. openMain adds no state
 * of its own. The quit case is the most involved. It installs the content provider, the
 * step-counter feature and a shadow sensor before anything opens, and starts CounterService. It
 * then feeds cumulative sensor totals through stepCounterAt, so the stored day can be compared
 * after the service is destroyed.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import app.config2.DateUtil;
import app.util.AppSettings;
import ej.QuitGuideDialog;
import steptracker.stepcounter.pedometer.activity.SplashActivity;
import steptracker.stepcounter.pedometer.data.RecordDao;
import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import steptracker.stepcounter.pedometer.service.CounterService;

/** The app's start and its main screen, as MyApp and the launcher start them. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private MainActivity openMain() {
        return MainScreenStart.open();
    }

    @Test
    public void launcherStopsAtTheLicenceCheck() {
        // setup runs the lifecycle up to resume. The dialog must be showing and no next activity
        // may have been started, so the launcher goes no further by itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsFourTabsAndSwitchesBetweenThem() {
        MainActivity main = openMain();
        TabLayout tabs = main.tabLayout;
        // The loop starts at 1 and selects each other tab in turn. It checks both the selected
        // position and that the page fragment at the same index is visible.
        assertEquals(4, tabs.getTabCount());
        for (int i = 1; i < 4; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, tabs.getSelectedTabPosition());
            assertTrue(main.pageFragments.get(i).isVisible());
        }
    }

    @Test
    public void quitFirstExplainsThenStopsCounting() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider, the step-counter feature flag and the sensor are set before the screen and
        // service are built, so both see a device with a step counter.
        Robolectric.setupContentProvider(PedometerProvider.class, "pedometer.steptracker.calorieburner.stepcounter.PROVIDER");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(stepCounter);
        MainActivity main = openMain();
        // startCommand(0, 1) delivers a start with start id 1, making it a started service whose
        // stopping itself can be checked below.
        ServiceController<CounterService> counter = Robolectric.buildService(CounterService.class, new Intent()).create().startCommand(0, 1);
        // Two readings of a cumulative counter: 1000 then 1030, a difference of 30 steps, which is
        // the count asserted at the end.
        stepCounterAt(1000);
        stepCounterAt(1030);

        main.quitFab.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuitGuideDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettings.getBoolean(main, "key_quit_used", false));
        assertTrue(main.isFinishing());
        // the service has stopped itself, so the system ends it and the day is stored as it was
        assertTrue(shadowOf(counter.get()).isStoppedBySelf());
        // The service is destroyed before the 1050 reading, so those 20 further steps must not
        // reach the stored day, which stays at 30.
        counter.destroy();
        stepCounterAt(1050);
        assertEquals(30, RecordDao.loadRecord(app, DateUtil.today()).getSteps());
    }

    /**
     * A shadow sensor of TYPE_STEP_COUNTER. It is created with each test instance and added to the
     * SensorManager only in the quit case.
     */
    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    /**
     * Each call first moves the clock ten seconds and then sends one event whose value is the
     * running total. It drains the main looper so the event is handled before the next call.
     */
    private void stepCounterAt(int total) {
        // the steps were walked over the last ten seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepCounter).setTimestamp(System.nanoTime()).setValues(new float[]{total}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyButtonOpensTheHistory() {
        MainActivity main = openMain();
        main.historyFab.performClick();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RecordsContainerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dialogChainFirstAsksForActivityRecognition() {
        MainActivity main = openMain();
        // This local broadcast starts the dialog chain; its first step must request a permission
        // with request code 300.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main)
                .sendBroadcast(new android.content.Intent("ACTION_LOCAL_BROADCAST_TODAY_FRAGMENT_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(300, request.requestCode);
    }

    @Test
    public void injectedPopupShowsOnResumeUntilSwitchedOff() {
        MainActivity main = openMain();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // With hidden set to true in the mod_popup preferences and the popup dismissed, the call
        // below must leave the latest dialog not showing.
        main.getSharedPreferences("mod_popup", 0).edit().putBoolean("hidden", true).commit();
        popup.dismiss();
        botX.mod.p.u6e6u6d6u6e7.ۦۖ۫(main);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetAsksFirst() {
        MainActivity main = openMain();
        // The click must leave a dialog showing right away, the confirmation the reset waits on.
        main.resetFab.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
    }
}
