package steptracker.stepcounter.pedometer.utils;

import java.util.Locale;

/**
 * How well the software step finding goes, a window at a time, for the counter service's quality
 * log: the steps counted, their mean swing, and the moves that were too small, too fast, irregular,
 * only just over the sensitivity, or cut off before they made a walk. A window closes after
 * WINDOW_STEPS steps or at a pause, then waits for pollWindow.
 */
public class StepSpeedTracker {

    private static final int WINDOW_STEPS = 50;
    /** Samples closer than this come faster than the sensor rate asked for. */
    private static final long FAST_SAMPLE_NS = 5_000_000L;

    public static class StepWindow {
        public int stepCount;
        /** Mean swing of the steps, m/s². */
        public float amplitude;
        public int smallMoves;
        public int validMoves;
        public int fastMoves;
        public int incompleteSteps;
        public int irregularSteps;
        public int overSensitivitySteps;
        public int fastSamples;

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "steps %d, amp %.2f, small %d, valid %d, fast %d, incomplete %d, irregular %d, oversens %d, fastSamples %d",
                    stepCount, amplitude, smallMoves, validMoves, fastMoves, incompleteSteps, irregularSteps, overSensitivitySteps, fastSamples);
        }
    }

    private static StepWindow current = new StepWindow();
    private static StepWindow pending;
    private static float swingSum;
    private static long lastIntervalNs;

    public static synchronized boolean isPending() {
        return pending != null;
    }

    public static synchronized StepWindow pollWindow() {
        StepWindow window = pending;
        pending = null;
        return window;
    }

    static synchronized void onSample(long intervalNs) {
        if (intervalNs > 0 && intervalNs < FAST_SAMPLE_NS) {
            current.fastSamples++;
        }
    }

    static synchronized void onMove(boolean valid) {
        if (valid) {
            current.validMoves++;
        } else {
            current.smallMoves++;
        }
    }

    static synchronized void onFastMove() {
        current.fastMoves++;
    }

    /** A pause; lostSteps were found but never made a walk. */
    static synchronized void onPause(int lostSteps) {
        current.incompleteSteps += lostSteps;
        lastIntervalNs = 0;
        if (current.stepCount > 0) {
            close();
        }
    }

    static synchronized void onStep(float swing, float minSwing, long intervalNs) {
        current.stepCount++;
        swingSum += swing;
        current.amplitude = swingSum / current.stepCount;
        if (swing < minSwing * 1.2f) {
            current.overSensitivitySteps++;
        }
        // a step more than half again shorter or longer than the one before
        if (lastIntervalNs > 0 && intervalNs > 0 && Math.abs(intervalNs - lastIntervalNs) * 2 > lastIntervalNs) {
            current.irregularSteps++;
        }
        lastIntervalNs = intervalNs;
        if (current.stepCount >= WINDOW_STEPS) {
            close();
        }
    }

    private static void close() {
        pending = current;
        current = new StepWindow();
        swingSum = 0;
    }
}
