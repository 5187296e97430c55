package steptracker.stepcounter.pedometer.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Finds the steps for the counter service. From the accelerometer it finds them itself: the
 * magnitude of each sample is smoothed, each peak whose rise from the last valley reaches the
 * threshold is a step, and steps count once four of them came at a walking pace (each within
 * 2 s of the one before), so that single bumps and shakes are no steps. From the step sensors it
 * turns the system's counts into new steps.
 */
public class StepDetector {

    /** The swing in m/s² one threshold unit stands for: the default sensitivity 10 needs 1.5. */
    private static final float SWING_PER_UNIT = 0.15f;
    /** More than four steps a second is no walk. */
    private static final long MIN_STEP_NS = 250_000_000L;
    /** A longer pause ends the walk. */
    private static final long MAX_STEP_NS = 2_000_000_000L;
    private static final int STEPS_TO_WALK = 4;
    private static final float SMOOTHING = 0.3f;

    public static class StepResult {
        public int newSteps;
        /** The step counter's total since boot, or -1 for steps found here or by the detector. */
        public int totalSteps;
        /** Milliseconds the new steps took. */
        public int cost;

        StepResult(int newSteps, int totalSteps, int cost) {
            this.newSteps = newSteps;
            this.totalSteps = totalSteps;
            this.cost = cost;
        }
    }

    private int sensorType;
    private float threshold = 10f;
    private boolean emitRaw;
    private final StringBuilder samples = new StringBuilder();

    private float smoothed = -1f;
    private float previous;
    private float valley;
    private boolean rising;
    private long lastSampleNs;
    private long lastStepNs;
    private long walkStartNs;
    private int pendingSteps;
    private boolean walking;
    private long lastDetectorNs;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /** Keeps the raw samples for flushSamples. */
    public void setEmitRaw(boolean emitRaw) {
        this.emitRaw = emitRaw;
    }

    public void updateSensorState(int sensorType) {
        this.sensorType = sensorType;
    }

    /** True while the steps are found here from the accelerometer. */
    public boolean isSensorActive() {
        return sensorType == Sensor.TYPE_ACCELEROMETER;
    }

    public StepResult detectStep(Sensor sensor, SensorEvent event) {
        if (sensor == null || sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return null;
        }
        long now = event.timestamp;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (emitRaw) {
            samples.append(now / 1_000_000L).append(',').append(magnitude).append(';');
        }
        StepSpeedTracker.onSample(lastSampleNs == 0 ? 0 : now - lastSampleNs);
        lastSampleNs = now;
        if (smoothed < 0) {
            smoothed = previous = valley = magnitude;
            return null;
        }
        smoothed += SMOOTHING * (magnitude - smoothed);
        StepResult result = null;
        if (rising && smoothed < previous) {
            result = onPeak(previous - valley, now);
            rising = false;
        } else if (!rising && smoothed > previous) {
            valley = previous;
            rising = true;
        }
        previous = smoothed;
        return result;
    }

    private StepResult onPeak(float swing, long now) {
        float minSwing = threshold * SWING_PER_UNIT;
        StepSpeedTracker.onMove(swing >= minSwing);
        if (swing < minSwing) {
            return null;
        }
        long interval = now - lastStepNs;
        if (lastStepNs != 0 && interval < MIN_STEP_NS) {
            StepSpeedTracker.onFastMove();
            return null;
        }
        if (lastStepNs == 0 || interval > MAX_STEP_NS) {
            // a pause: what was found so far ends here, a new walk may begin
            StepSpeedTracker.onPause(walking ? 0 : pendingSteps);
            walking = false;
            pendingSteps = 0;
            walkStartNs = now;
            interval = 0;
        }
        lastStepNs = now;
        StepSpeedTracker.onStep(swing, minSwing, interval);
        if (walking) {
            return new StepResult(1, -1, (int) (interval / 1_000_000L));
        }
        pendingSteps++;
        if (pendingSteps < STEPS_TO_WALK) {
            return null;
        }
        walking = true;
        int steps = pendingSteps;
        pendingSteps = 0;
        // the first step's own time is taken as the mean of the others
        long cost = (now - walkStartNs) * steps / (steps - 1);
        return new StepResult(steps, -1, (int) (cost / 1_000_000L));
    }

    /** The raw samples kept since the last call, and forgets them. */
    public String flushSamples() {
        String raw = samples.toString();
        samples.setLength(0);
        return raw;
    }

    /** Steps from the step counter (a total since boot) or the step detector (one a step). */
    public StepResult detectStepCounter(Sensor sensor, SensorEvent event) {
        if (sensor == null) {
            return null;
        }
        if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            return new StepResult(0, getStepCount(event), 0);
        }
        if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            long now = event.timestamp;
            long interval = now - lastDetectorNs;
            lastDetectorNs = now;
            // a step after a pause gets the time of a usual step
            int cost = interval > 0 && interval <= MAX_STEP_NS ? (int) (interval / 1_000_000L) : 600;
            return new StepResult(1, -1, cost);
        }
        return null;
    }

    public int getStepCount(SensorEvent event) {
        return (int) event.values[0];
    }
}
