/*
 * Drives WorkOutService through Robolectric's location shadow: setUp grants fine location, enables
 * GPS, creates the service and hands it a Session and a SegmentTimer based at a fixed epoch time.
 * Fixes are simulated after startLocationUpdates registers for them, and the tests then read the
 * service's stats and GPS status, the route points in PathTracker and the workout cache in
 * PrefsHelper. Pausing must keep fixes out of the route, and stopWorkout must clear the cache.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;

import app.timeline2.SegmentTimer;
import app.timeline2.Session;
import app.timeline2.Timeline;
import app.util.PathTracker;
import helper.PrefsHelper;
import model.WorkoutStats;

/** The walking workout's service follows the phone's positions into the walk's route. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class WorkOutServiceTest {
    private Application app;
    private WorkOutService service;
    private SegmentTimer timer;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(WorkOutService.class).create().get();

        // The session gets its one entry and its counts before the timer is built on it.
        Session day = Session.create(1, 1, 1);
        day.addEntry(0, 0, 10);
        day.computeCounts();
        timer = new SegmentTimer(day);
        timer.setupSegments(new Timeline(new ArrayList<>()));
        // A fixed base of 1_700_000_000_000 ms, which later shows up as the first value of the
        // workout cache.
        timer.setBaseTime(1_700_000_000_000L);
        timer.updateBaseTime();
        // Reset at the current elapsed time, so the timer runs from now.
        timer.reset(SystemClock.elapsedRealtime());
        service.setSession(day, timer);
    }

    /**
     * Builds a GPS fix at the given latitude on a fixed longitude with 5 m accuracy; wall time and
     * elapsed-realtime nanos come from the same milliseconds, so fixes 30_000 ms apart are 30 s
     * apart on both clocks.
     */
    private static Location fix(double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(13.4);
        location.setAccuracy(5f);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        return location;
    }

    @Test
    public void positionsFromTheLocationManagerMakeTheWalksDistance() {
        WorkOutService.startLocationUpdates(app, locationManager, null);
        ShadowLocationManager shadow = shadowOf(locationManager);
        long t = 1_000_000L;
        // Four fixes 0.0004 degrees of latitude (about 44 m) apart, 30 s each.
        for (int i = 0; i < 4; i++) {
            shadow.simulateLocation(fix(52.5 + i * 0.0004, t + i * 30_000L));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();

        WorkoutStats stats = service.getStats();
        // Three gaps of about 44 m make about 133 m, and the 100 to 160 range leaves slack on both
        // sides.
        assertTrue("distance " + stats.distance, stats.distance > 100f && stats.distance < 160f);
        // GPS is enabled and fixes arrived, giving status 1; with the provider off,
        // gpsOffIsReported expects -1.
        assertEquals(1, service.getGpsStatus());
        // The cache's first slot is the timer's base time, so the workout's state was saved while
        // fixes came in.
        assertEquals(1_700_000_000_000L, PrefsHelper.getWorkoutCache(app)[0]);
    }

    @Test
    public void aPausedWalkAddsNoRoutePoints() {
        WorkOutService.startLocationUpdates(app, locationManager, null);
        // Paused before any fix arrives, so none of the three may reach the route.
        service.updatePauseState(timer, true);
        ShadowLocationManager shadow = shadowOf(locationManager);
        for (int i = 0; i < 3; i++) {
            shadow.simulateLocation(fix(52.5 + i * 0.0004, 1_000_000L + i * 30_000L));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, service.getGpsStatus());
        assertEquals(0, PathTracker.getInstance().getPoints().size());
        // The pause is also saved in the preferences.
        assertTrue(PrefsHelper.isPaused(app));
    }

    @Test
    public void gpsOffIsReported() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Status is read straight after GPS is switched off, with no fixes needed.
        assertEquals(-1, service.getGpsStatus());
    }

    @Test
    public void stoppingTheWorkoutForgetsItsSavedState() {
        // ping writes the timer's summary into the workout cache, which must match it element by
        // element.
        service.ping();
        assertArrayEquals(timer.getSummary(), PrefsHelper.getWorkoutCache(app));
        service.stopWorkout();
        // After stopWorkout the cache reads back as null.
        assertNull(PrefsHelper.getWorkoutCache(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most one notification may remain once the workout stops.
        assertTrue(shadowOf(notifications).getAllNotifications().size() <= 1);
    }
}
