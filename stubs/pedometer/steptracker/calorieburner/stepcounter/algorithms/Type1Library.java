package pedometer.steptracker.calorieburner.stepcounter.algorithms;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import steptracker.stepcounter.pedometer.utils.StepDetector;

/**
 * Stand-in for libType1, the native step algorithm whose methods Type1 declares (the library
 * can't be had). This Java replacement does the library's work: once prepared it listens to the
 * accelerometer of the running app, finds the steps in the samples (the app's StepDetector, at the
 * sensitivity of the gear it was started with) and reports the running step count, the walking
 * time and the distance walked through getUpdateData, as the native code did.
 */
public final class Type1Library implements SensorEventListener {

    /** Detector thresholds for gears 1..5, the scale of the app's sensitivity levels. */
    private static final float[] GEAR_THRESHOLDS = {15f, 10f, 6.66f, 2.96f, 1.10f};

    private final StepDetector detector = new StepDetector();
    private SensorManager sensorManager;
    private boolean listening;
    /** Steps found since doStart: the caller keeps today's total and adds the difference. */
    private int steps;
    private long walkMs;
    private long reportedMs;
    private float distanceM;
    private float reportedDistanceM;
    private float stepLengthM = 0.66f;

    /** There is nothing to load: the replacement is always there. */
    static void load() {
    }

    void doStart(int height, float weight, int gear, int unitType, int todaySteps, int stepLengthCm) {
        steps = 0;
        walkMs = reportedMs = 0;
        distanceM = reportedDistanceM = 0;
        // a step is about 0.4 of the body height when no step length is given
        stepLengthM = stepLengthCm > 0 ? stepLengthCm / 100f : height * 0.004f;
        detector.setThreshold(gear >= 1 && gear <= GEAR_THRESHOLDS.length ? GEAR_THRESHOLDS[gear - 1] : GEAR_THRESHOLDS[1]);
        detector.updateSensorState(Sensor.TYPE_ACCELEROMETER);
    }

    void prepareListener() {
        if (listening) {
            return;
        }
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void removeListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listening = false;
    }

    /** 1 while samples are coming in, else 0. */
    int innerStatus() {
        return listening ? 1 : 0;
    }

    /** Running step count, then the walking ms and metres since the previous call. */
    float[] updateData() {
        float[] data = {steps, walkMs - reportedMs, distanceM - reportedDistanceM};
        reportedMs = walkMs;
        reportedDistanceM = distanceM;
        return data;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        StepDetector.StepResult result = detector.detectStep(event.sensor, event);
        if (result != null) {
            steps += result.newSteps;
            walkMs += result.cost;
            distanceM += result.newSteps * stepLengthM;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
