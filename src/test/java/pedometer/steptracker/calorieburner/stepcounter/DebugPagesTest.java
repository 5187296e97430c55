package pedometer.steptracker.calorieburner.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.dialog2.TipSheetFragment;
import app.fragments.BaseStateFragment;
import app.util.AppSettings;
import config.DebugFlags;
import pedometer.steptracker.calorieburner.stepcounter.debug.HeartRateDebugActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MainScreenStart;
import steptracker.stepcounter.pedometer.activity.DebugActivity;
import steptracker.stepcounter.pedometer.data.RecordDao;
import steptracker.stepcounter.pedometer.model.DailyRecord;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.NotificationService;

/** The debug pages: reached from the Today tab in a debug build, and what their buttons do. */
@RunWith(AppTestRunner.class)
public class DebugPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // each case starts as a fresh install (the app keeps its preference stores in statics)
        AppSettings.getConfigPreferences(app).edit().clear().commit();
        AppSettings.getDefaultPrefs(app).edit().clear().commit();
    }

    @After
    public void resetFlags() {
        DebugFlags.isDebug = false;
        DebugFlags.enabled = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a screen up to its first resume: there the app stops at a hidden-key collision
     * (WeekStreakHelper.checkWeeklyStreak reads as a String the Int it has just stored under the
     * same empty hidden key), so the pages run as onCreate/onStart leave them.
     */
    private static <T extends android.app.Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).visible();
        idle();
        return controller;
    }

    /**
     * The debug page as its onCreate leaves it. Its onStart stops at a hidden-key collision: the
     * settings group's first switch (DebugFragment -> BaseSettingsFragment.bindSwitch ->
     * AppSettings.boolPref) reads as a Boolean the launch count that the lifecycle observer stored
     * as an Int under the same empty hidden key, so the six settings groups never show.
     */
    private DebugAddStepActivity openDebugPage() {
        DebugAddStepActivity page = Robolectric.buildActivity(DebugAddStepActivity.class).create().get();
        idle();
        return page;
    }

    @Test
    public void tappingTheStepCountOpensTheDebugPageOnlyInADebugBuild() {
        MainActivity main = MainScreenStart.open();
        BaseStateFragment.Event tap = new BaseStateFragment.Event();
        tap.type = 2;
        tap.payload = R.id.step_text;

        main.onEvent(tap);
        assertNull(shadowOf(main).getNextStartedActivity());

        DebugFlags.isDebug = true;
        main.onEvent(tap);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DebugAddStepActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void addStepsButtonWritesTheStepsIntoTheHourOfThePickedDay() {
        Robolectric.buildService(CounterService.class).create();
        DebugAddStepActivity page = openDebugPage();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        page.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        page.hourInput.setText("9");
        page.stepsInput.setText("1234");

        page.findViewById(R.id.btn_add).performClick();
        idle();

        long key = day.get(Calendar.YEAR) * 10000L + (day.get(Calendar.MONTH) + 1) * 100L + day.get(Calendar.DAY_OF_MONTH);
        DailyRecord record = RecordDao.loadRecord(app, key);
        assertNotNull(record);
        assertEquals(1234, record.hours.get(9).steps);
    }

    @Test
    public void anHourOfTwentyFourOrABadNumberFallsBackToTheDefaults() {
        DebugAddStepActivity page = openDebugPage();
        page.hourInput.setText("24");
        page.stepsInput.setText("x");
        page.findViewById(R.id.btn_add).performClick();
        assertEquals("12", page.hourInput.getText().toString());
        assertEquals("500", page.stepsInput.getText().toString());
    }

    @Test
    public void anOverlongStepGoalSecondsValueIsDroppedWhenThePageStops() {
        ActivityController<DebugAddStepActivity> controller = Robolectric.buildActivity(DebugAddStepActivity.class).create();
        idle();
        EditText seconds = controller.get().findViewById(R.id.et_stepgoal_load_sec);
        seconds.setText("99999999999");
        controller.stop();
        assertEquals(0, AppSettings.intPref(app, "editStepgoalLoadSec", null, 0));
    }

    @Test
    public void purchaseQueryWithoutTheStoreLeavesNothingToConsume() {
        DebugAddStepActivity page = openDebugPage();
        page.findViewById(R.id.btn_query_purchase).performClick();
        idle();
        assertEquals(View.GONE, page.consumeButton.getVisibility());
        assertTrue(page.purchases.isEmpty());
        assertFalse(AppSettings.hasRemovedAds(app));
    }

    @Test
    public void removingTheCloudBackupWithoutASignedInUserReportsIt() {
        DebugAddStepActivity page = openDebugPage();
        page.findViewById(R.id.btn_remove_firebase_data).performClick();
        idle();
        assertEquals("Backup REMOVED no user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newRecordButtonPostsItsNotificationOnlyWithDebugEnabled() {
        // held while it runs, as the system holds a running service: its receiver keeps it only weakly
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        DebugAddStepActivity page = openDebugPage();
        page.findViewById(R.id.btn_show_newrecord).performClick();
        idle();
        assertNull(shadowOf(manager).getNotification(0x20));

        DebugFlags.isDebug = true;
        DebugFlags.enabled = true;
        page.findViewById(R.id.btn_show_newrecord).performClick();
        idle();
        Notification record = shadowOf(manager).getNotification(0x20);
        assertNotNull(record);
        assertEquals(app.getString(R.string.notification_new_record), shadowOf(record).getContentText().toString());
        service.destroy();
    }

    /**
     * The first tips button opens the discretion page of the tip sheet, with its own description.
     * The page is opened from the running main screen, whose start left the launch count, an Int,
     * under the empty hidden key; the settings group's switches read that key as a Boolean, so the
     * settings are emptied first. Every tips button opens this page here: the sheet's page and
     * source arguments share the one empty hidden key, so the page number reads as 0.
     */
    @Test
    public void firstTipsButtonShowsTheDiscretionPageWithItsDescription() {
        MainScreenStart.open();
        AppSettings.getConfigPreferences(app).edit().clear().commit();
        DebugAddStepActivity page = Robolectric.buildActivity(DebugAddStepActivity.class).create().start().get();
        idle();

        page.findViewById(R.id.btn_option_dialog1).performClick();
        idle();

        TipSheetFragment sheet = (TipSheetFragment) page.getSupportFragmentManager().findFragmentByTag("TipSheetFragment");
        assertNotNull(sheet);
        TextView title = sheet.getView().findViewById(R.id.tv_small_title);
        TextView description = sheet.getView().findViewById(R.id.tv_tip_title);
        assertEquals(app.getString(R.string.tip_title_discretion), title.getText().toString());
        assertEquals(app.getString(R.string.tip_sheet_description_discretion), description.getText().toString());
    }

    /** Opened directly: its button sits in the heart-rate settings group, which never shows (above). */
    @Test
    public void heartRateDebugScreenFillsAndEmptiesTheHistory() {
        HeartRateDebugActivity hr = start(HeartRateDebugActivity.class, new Intent(app, HeartRateDebugActivity.class)).get();
        TextView count = hr.findViewById(R.id.tv_hr_count);
        hr.findViewById(R.id.btn_hr_generate).performClick();
        assertTrue(Integer.parseInt(count.getText().toString()) >= 30);
        hr.findViewById(R.id.btn_hr_delete_all).performClick();
        assertEquals("0", count.getText().toString());
    }

    /**
     * The voice-coach preview page opens; building it stops at its first text: AssetTextPicker
     * .pickString reads the hidden-named language asset through the absent native reader and
     * parses the null it gets (AssetTextPicker.java:95), so the 0-27 wrap is not reached.
     */
    @Test
    public void voiceCoachButtonOpensThePreviewPage() {
        DebugAddStepActivity page = openDebugPage();
        page.findViewById(R.id.btn_show_tts_debug).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());
    }
}
