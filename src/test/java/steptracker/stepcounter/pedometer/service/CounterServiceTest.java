/*
 * Runs CounterService against Robolectric's sensor, broadcast and content-provider shadows. setUp
 * registers PedometerProvider, adds a step-counter sensor and seeds the service's preferences with
 * a last hardware count of 1000, so later readings count as steps above that base. start creates
 * and starts the service and keeps its controller so a test can destroy it; counterAt feeds the
 * sensor a running total; lastBroadcastSteps reads the steps from the newest status broadcast.
 * Records are read back through RecordDao.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.config2.DateUtil;
import steptracker.stepcounter.pedometer.data.RecordDao;
import steptracker.stepcounter.pedometer.model.DailyRecord;
import steptracker.stepcounter.pedometer.provider.PedometerProvider;

/** The counter service as the app starts it: steps from the step counter, stored and broadcast. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CounterServiceTest {

    private static final String STATUS = "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS";
    private Application app;
    private SensorManager sensorManager;
    /**
     * A step-counter sensor reports a running total since boot, not the steps of one event.
     */
    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority so RecordDao's queries and saves resolve to
        // it.
        Robolectric.setupContentProvider(PedometerProvider.class, "pedometer.steptracker.calorieburner.stepcounter.PROVIDER");
        // The feature flag and the added sensor together let the service find a step counter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        sensorManager = (SensorManager) app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(stepCounter);
        // the counter stood at 1000 when the service last saved
        app.getSharedPreferences("service", 0).edit().putInt("hard_save_step", 1000)
                .putLong("hard_save_date_time", System.currentTimeMillis()).commit();
    }

    /**
     * Kept so a test can destroy the same service it started, which stores the day.
     */
    private ServiceController<CounterService> controller;

    private CounterService start() {
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(CounterService.class, new Intent()).create().startCommand(0, 1);
        // Drains whatever the start posted to the main looper before any sensor event arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void counterAt(int total) {
        // the steps were walked over the last ten seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The timestamp is taken after the clock was moved ten seconds, and the value is the
        // counter's total, not a step delta.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setTimestamp(System.nanoTime()).setValues(new float[]{total}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the broadcasts from newest to oldest and returns the steps of the first status one; it
     * gives -1 when none was sent or the extra is absent.
     */
    private int lastBroadcastSteps() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (STATUS.equals(intents.get(i).getAction())) {
                return intents.get(i).getIntExtra("bundle_key_steps", -1);
            }
        }
        return -1;
    }

    @Test
    public void stepsFromTheStepCounterAreCountedStoredAndBroadcast() {
        CounterService service = start();
        // From the base 1000, totals 1012 and 1030 make 12 and then 30 steps in all, so both the
        // record and the last broadcast read 30, not 12 + 30.
        counterAt(1012);
        counterAt(1030);

        assertEquals(30, service.stepRecord.getSteps());
        assertEquals(30, lastBroadcastSteps());
        // the day is stored when the service stops
        controller.destroy();
        DailyRecord stored = RecordDao.loadRecord(app, DateUtil.today());
        assertEquals(30, stored.getSteps());
        // The distance is checked only to be above zero.
        assertTrue(stored.getDistance() > 0);
    }

    @Test
    public void thePauseBroadcastStopsTheService() {
        CounterService service = start();
        // setPackage limits delivery to this app, where the service listens for the pause action.
        app.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_PAUSE_STEP_COUNTER").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void atMidnightYesterdayIsStoredAndTodayStartsAtZero() {
        CounterService service = start();
        // 24 hours before now, which normally falls on the previous calendar day.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        DailyRecord old = new DailyRecord(service, yesterday);
        // Puts 4321 steps on a record keyed to yesterday.
        old.recordSteps(service, yesterday, 4321, 3_000_000);
        // With yesterday's record in place, the service's current day no longer matches the date.
        service.stepRecord = old;

        app.sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_DATE_CHANGED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // The date-change broadcast stores the old record under yesterday's key and starts a new
        // one keyed today at zero steps.
        assertEquals(4321, RecordDao.loadRecord(app, DateUtil.keyFromMillis(yesterday)).getSteps());
        assertEquals(DateUtil.today(), service.stepRecord.dayKey);
        assertEquals(0, service.stepRecord.getSteps());
    }

    @Test
    public void stoppedAfterMidnightTheServiceReportsTheNewDay() {
        CounterService service = start();
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        DailyRecord old = new DailyRecord(service, yesterday);
        old.recordSteps(service, yesterday, 4321, 3_000_000);
        service.stepRecord = old;

        // Destroying the service with yesterday's record still saves it under its own day.
        controller.destroy();

        assertEquals(4321, RecordDao.loadRecord(app, DateUtil.keyFromMillis(yesterday)).getSteps());
        // The last status reports today's count, 0, not yesterday's 4321.
        assertEquals(0, lastBroadcastSteps());
    }

    @Test
    public void theProviderKeepsOneRowADay() {
        DailyRecord record = new DailyRecord(app, System.currentTimeMillis());
        // The same record gets 50 more steps after its first save, so the second save covers the
        // same day.
        record.recordSteps(app, System.currentTimeMillis(), 100, 60_000);
        RecordDao.saveRecord(app, record);
        record.recordSteps(app, System.currentTimeMillis(), 50, 30_000);
        RecordDao.saveRecord(app, record);

        // Queries the date column by the record's day key; a second insert would show up as a
        // second row.
        try (Cursor cursor = app.getContentResolver().query(PedometerProvider.CONTENT_URI, new String[]{"date", "info"},
                "date=?", new String[]{String.valueOf(record.dayKey)}, null)) {
            assertEquals(1, cursor.getCount());
        }
        // The row holds the running total 100 + 50 = 150.
        assertEquals(150, RecordDao.loadRecord(app, record.dayKey).getSteps());
    }
}
