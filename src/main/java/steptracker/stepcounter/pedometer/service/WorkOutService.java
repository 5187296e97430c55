package steptracker.stepcounter.pedometer.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import app.broadcast.LocalBroadcaster;
import app.speech2.TtsManager;
import app.timeline2.BaseTimer;
import app.timeline2.PathSpec;
import app.timeline2.SegmentTimer;
import app.timeline2.Session;
import app.util.PathTracker;
import app.util.ServiceBinder;
import app.util.StepHelper;
import helper.PrefsHelper;
import model.WorkoutStats;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.utils.MetricsCalculator;
import util.NotificationChannels;

/**
 * Runs a walking workout while its screen is away: holds the workout's timer, follows the phone's
 * position from the location manager into PathTracker (distance, pace, route), counts the steps
 * from the step counter, keeps the summary saved for a restart, and shows the workout in a
 * foreground notification. WorkoutActivity binds to it and reports every pause and resume.
 */
public class WorkOutService extends Service implements LocationListener, SensorEventListener {
    public static final String ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO";
    public static final String ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO";

    private static final String CHANNEL_ID = "workout_channel";
    private static final int NOTIFICATION_ID = 0x05;
    private static final int RESULT_NOTIFICATION_ID = 0x06;
    private static final long LOCATION_INTERVAL = 1000L;
    private static final long TICK_INTERVAL = 1000L;

    /** The running service, so that a screen can hand it the location manager it holds. */
    private static WorkOutService running;

    private final ServiceBinder<WorkOutService> binder = new ServiceBinder<>(this);
    private Session record;
    private SegmentTimer session;
    private LocationManager locationManager;
    private boolean locationRequested;
    private boolean hasFix;
    private float stepBase = -1f;
    private int steps;
    private boolean ended;
    private NotificationChannel channel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Brings the workout up to date once a second while it runs. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ping();
            handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        startForegroundNotification();
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensors != null) {
            Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (counter != null) {
                sensors.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        stopLocation();
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensors != null) {
            sensors.unregisterListener(this);
        }
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Asks for GPS positions for the running service (with the listener given, when there is
     * one); without the location permission, or with no service running, nothing is asked.
     */
    public static void startLocationUpdates(Context context, LocationManager manager, LocationListener listener) {
        WorkOutService service = running;
        if (manager == null || service == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        service.locationManager = manager;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0f,
                listener != null ? listener : service, Looper.getMainLooper());
        service.locationRequested = true;
    }

    /** Takes the workout's "in progress" notification away. */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    public SegmentTimer getSession() {
        return session;
    }

    /** The workout to run: its plan day and its timer. A new workout starts a new route. */
    public void setSession(Session record, SegmentTimer session) {
        if (this.session != session) {
            PathTracker.reset();
            steps = 0;
            stepBase = -1f;
            ended = false;
        }
        this.record = record;
        this.session = session;
        PathTracker.getInstance().setSink(record);
        PathTracker.getInstance().setListener(session);
        PrefsHelper.saveRunningState(this, true);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_INTERVAL);
        notifyStateChanged();
    }

    /** Brings the timer up to now, saves its summary and refreshes the notification. */
    public void ping() {
        if (session == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        session.update(now);
        if (session.isPartOver(now)) {
            // The warm-up or the count-down is over: the next part starts and the screen follows.
            session.nextSegment(now);
            LocalBroadcaster.getInstance(this).sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO));
        }
        PrefsHelper.saveWorkoutCache(this, session.getSummary());
        updateNotification();
    }

    /** After a pause, a resume or a new part of the workout: saves it and tells the screen. */
    public void notifyStateChanged() {
        ping();
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO));
    }

    /**
     * Pauses (pause true) or resumes the current part of the workout: the route gets no points
     * while paused.
     */
    public void updatePauseState(BaseTimer current, boolean pause) {
        BaseTimer timer = current != null ? current : session;
        if (timer == null) {
            return;
        }
        if (pause) {
            timer.pause();
        } else {
            timer.resume();
        }
        PathTracker.getInstance().setPaused(pause);
        PrefsHelper.savePausedState(this, pause);
        notifyStateChanged();
    }

    /** -1 GPS is off, 0 waiting for the first position, 1 positions come in. */
    public int getGpsStatus() {
        LocationManager manager = locationManager != null ? locationManager
                : (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return -1;
        }
        return hasFix ? 1 : 0;
    }

    /** What the walk measured so far: steps, route distance, active seconds and calories. */
    public WorkoutStats getStats() {
        WorkoutStats stats = new WorkoutStats();
        stats.count = steps;
        stats.distance = PathTracker.getInstance().getTotalDistance();
        if (session != null) {
            session.update(SystemClock.elapsedRealtime());
            stats.seconds = session.getElapsedSeconds();
            stats.completed = session.isFinished();
        }
        if (steps > 0) {
            stats.calories = (float) MetricsCalculator.getInstance(this).calculateStats(steps, stats.seconds).calories;
        }
        return stats;
    }

    /**
     * Ends the walk: the route and its totals are stored with the plan day, and with showResult
     * the "workout complete" notification tells the result.
     */
    public void endWorkout(boolean showResult) {
        if (ended) {
            return;
        }
        ended = true;
        stopLocation();
        WorkoutStats stats = getStats();
        if (record != null && (stats.count != 0 || stats.completed || stats.distance > 0)) {
            PathSpec metrics = PathTracker.getInstance().toState();
            metrics.count = stats.count;
            metrics.enabled = stats.completed;
            record.setMetrics(metrics);
            StepHelper.saveDayAndNotify(this, record);
        }
        if (showResult) {
            showResultNotification(stats);
        }
    }

    /** Stops the workout for good: no saved state is left, and the service ends. */
    public void stopWorkout() {
        handler.removeCallbacks(tick);
        stopLocation();
        PrefsHelper.clearWorkoutCache(this);
        PrefsHelper.saveRunningState(this, false);
        PrefsHelper.savePausedState(this, false);
        session = null;
        record = null;
        stopForeground(true);
        stopSelf();
    }

    /** Speaks one coach line (the debug screen's test button): the walk's time and distance. */
    public void playTestTts(int type) {
        TtsManager.getInstance(this).speakSimple(this, describe(getStats(), type), true);
    }

    private String describe(WorkoutStats stats, int type) {
        if (type == 4) {
            return getString(R.string.workout_coach_distance, stats.distance / 1000f);
        }
        return getString(R.string.workout_coach_time, stats.seconds / 60, stats.seconds % 60);
    }

    private void stopLocation() {
        if (locationRequested && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        locationRequested = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        hasFix = true;
        boolean paused = session != null && session.getCurrent().isPaused();
        PathTracker.getInstance().update(location, !paused, new StringBuilder());
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO));
        updateNotification();
    }

    @Override
    public void onProviderDisabled(String provider) {
        hasFix = false;
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO));
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float total = event.values[0];
        if (stepBase < 0f) {
            stepBase = total;
        }
        boolean paused = session == null || session.getCurrent().isPaused();
        if (paused) {
            // Steps walked during a pause don't count: the base moves with them.
            stepBase = total - steps;
        } else {
            steps = (int) (total - stepBase);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void startForegroundNotification() {
        Notification notification = buildNotification(getString(R.string.workout_in_progress));
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void updateNotification() {
        WorkoutStats stats = getStats();
        String text = String.format(Locale.getDefault(), "%02d:%02d  %.2f km  %d",
                stats.seconds / 60, stats.seconds % 60, stats.distance / 1000f, stats.count);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification(text));
        }
    }

    private void showResultNotification(WorkoutStats stats) {
        String text = String.format(Locale.getDefault(), "%02d:%02d  %.2f km  %d",
                stats.seconds / 60, stats.seconds % 60, stats.distance / 1000f, stats.count);
        Notification notification = new NotificationCompat.Builder(this, channelId())
                .setSmallIcon(R.drawable.ic_workout_notification)
                .setContentTitle(getString(R.string.workout_complete))
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(RESULT_NOTIFICATION_ID, notification);
        }
    }

    private Notification buildNotification(String text) {
        Intent open = WorkoutActivity.createContinueIntent(this, 2);
        PendingIntent content = PendingIntent.getActivity(this, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, channelId())
                .setSmallIcon(R.drawable.ic_workout_notification)
                .setContentTitle(getString(R.string.workout_in_progress))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(content)
                .build();
    }

    private String channelId() {
        channel = NotificationChannels.ensureNotifyChannel(this, channel, CHANNEL_ID);
        return CHANNEL_ID;
    }
}
