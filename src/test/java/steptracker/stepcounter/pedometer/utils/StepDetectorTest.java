/*
 * Feeds synthetic 50 Hz accelerometer samples, built with Robolectric's event builder, into the
 * step detector and into Type1, and checks how many steps are counted. walk() makes a pure sine
 * swing on the z axis around gravity at 1.8 swings a second. The noise test instead adds seeded
 * Gaussian jitter and three isolated spikes. count() sums newSteps over every non-null result, and
 * for each one expects a total of -1 and a positive cost. detector() sets the accelerometer type
 * and then a threshold, so that the same gentle walk can be tried at two sensitivities.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import pedometer.steptracker.calorieburner.stepcounter.algorithms.Type1;

/** Steps from accelerometer samples: a walk is counted, noise and small swings are not. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class StepDetectorTest {

    /**
     * Both the event timestamps and the sine's time axis derive from this 20 ms step, so 50
     * samples make one second.
     */
    private static final long SAMPLE_NS = 20_000_000L; // 50 Hz
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Magnitude samples of a walk at 1.8 steps a second with the given swing amplitude. */
    private SensorEvent[] walk(int seconds, float amplitude) {
        // With 50 samples a second, 10 s give 500 events, over which the 1.8 Hz sine completes 18
        // cycles.
        SensorEvent[] events = new SensorEvent[seconds * 50];
        for (int i = 0; i < events.length; i++) {
            double t = i * SAMPLE_NS / 1e9;
            // With amplitude 3 the magnitude swings between about 6.8 and 12.8 m/s², centred on
            // gravity.
            float z = (float) (SensorManager.GRAVITY_EARTH + amplitude * Math.sin(2 * Math.PI * 1.8 * t));
            events[i] = event(i, 0f, 0f, z);
        }
        return events;
    }

    /**
     * Timestamps start at one second and grow by SAMPLE_NS per index, so sample 50 lands at 2 s.
     */
    private SensorEvent event(int index, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1_000_000_000L + index * SAMPLE_NS).setValues(new float[]{x, y, z}).build();
    }

    private int count(StepDetector detector, SensorEvent[] events) {
        int steps = 0;
        for (SensorEvent event : events) {
            StepDetector.StepResult result = detector.detectStep(event.sensor, event);
            if (result != null) {
                // The test expects accelerometer results to report -1 as their total, so only
                // newSteps is added up.
                assertEquals(-1, result.totalSteps);
                assertTrue(result.cost > 0);
                steps += result.newSteps;
            }
        }
        return steps;
    }

    private StepDetector detector(float threshold) {
        StepDetector detector = new StepDetector();
        detector.updateSensorState(Sensor.TYPE_ACCELEROMETER);
        detector.setThreshold(threshold);
        return detector;
    }

    @Test
    public void aWalkIsCountedStepByStep() {
        // 10 s at 1.8 steps a second: 18 swings
        int steps = count(detector(10f), walk(10, 3f));
        // One cycle of slack is allowed below the 18 that 10 s at 1.8 Hz produce.
        assertTrue("steps " + steps, steps >= 17 && steps <= 18);
    }

    @Test
    public void noiseAndShortBumpsAreNoSteps() {
        // The fixed seed makes the noise, and so the count, the same on every run.
        Random random = new Random(7);
        SensorEvent[] events = new SensorEvent[20 * 50];
        for (int i = 0; i < events.length; i++) {
            float z = SensorManager.GRAVITY_EARTH + (float) random.nextGaussian() * 0.4f;
            // three bumps, no walk: fewer than four swings in a row
            if (i == 100 || i == 125 || i == 150) {
                // The spikes sit 25 samples (0.5 s) apart, with only jitter between and after
                // them.
                z += 6f;
            }
            events[i] = event(i, (float) random.nextGaussian() * 0.2f, (float) random.nextGaussian() * 0.2f, z);
        }
        assertEquals(0, count(detector(10f), events));
    }

    @Test
    public void aHigherSensitivityCountsGentlerSteps() {
        SensorEvent[] gentle = walk(10, 0.5f);
        // The same gentle events go to two fresh detectors, so any difference in the counts comes
        // only from the threshold.
        assertEquals(0, count(detector(10f), gentle));
        int steps = count(detector(1.10f), gentle);
        assertTrue("steps " + steps, steps >= 17 && steps <= 18);
    }

    @Test
    public void withoutStepHardwareType1CountsTheAccelerometerSamples() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registering the accelerometer with the shadow sensor manager lets Type1 find it, and
        // lets its listener receive the events sent below.
        shadowOf(sensorManager).addSensor(accelerometer);
        assertTrue(Type1.isLoaded());

        Type1 counter = new Type1();
        counter.startCounting(0);
        for (SensorEvent event : walk(10, 3f)) {
            shadowOf(sensorManager).sendSensorEventToListeners(event);
        }
        // The test expects data[0] to hold the step count and data[1] a positive value once
        // upInnerStatus has run.
        counter.upInnerStatus();
        float[] data = counter.getUpdateData(0, 0, 0);
        assertTrue("steps " + data[0], data[0] >= 17 && data[0] <= 18);
        assertTrue(data[1] > 0);
        counter.stopCounting();
        // After stopCounting, upInnerStatus is expected to return 0.
        assertEquals(0, counter.upInnerStatus());
    }
}
