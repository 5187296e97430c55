package com.hr.monitor.nativeprocessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for libmonitor, the native heart-rate frame processor that FrameProcessorNative
 * declared its external methods in (the library can't be had). This Java replacement does the
 * same work from the camera frames: it averages the red brightness of each NV21 frame, tells
 * when a finger covers the lens, finds the pulse beats in the red brightness over time and
 * reports the heart rate (bpm), the last beat-to-beat interval (ms) and the running average
 * through FrameProcessorNative's callbacks (onNativeResult, onFingerCovered, onFingerLeft,
 * onLivenessStatusChanged), as the native code did.
 */
public final class MonitorLibrary {

    /** Seconds of signal kept for the beat search. */
    private static final long WINDOW_MS = 10_000L;
    /** Signal needed before the first result. */
    private static final long MIN_SIGNAL_MS = 3_000L;
    /** A frame counts as covered by a finger when its red mean is at least this... */
    private static final double MIN_RED = 70.0;
    /** ...and green stays below this share of red (flash light through the skin is red). */
    private static final double MAX_GREEN_SHARE = 0.6;

    private static final Map<Long, Processor> processors = new HashMap<>();
    private static final StringBuilder logs = new StringBuilder();
    private static long nextHandle = 1;

    private MonitorLibrary() {
    }

    public static synchronized long init(FrameProcessorNative owner) {
        long handle = nextHandle++;
        processors.put(handle, new Processor(owner));
        log("init " + handle);
        return handle;
    }

    public static float processFrame(long handle, byte[] data, int width, int height, long timestamp) {
        Processor p = get(handle);
        return p == null ? 0f : p.push(data, width, height, timestamp);
    }

    public static float getHeartRate(long handle) {
        Processor p = get(handle);
        return p == null ? 0f : p.heartRate;
    }

    public static void reset(long handle) {
        Processor p = get(handle);
        if (p != null) p.reset();
    }

    public static synchronized void destroy(long handle) {
        processors.remove(handle);
        log("destroy " + handle);
    }

    public static void setCallbackInterval(long handle, float intervalSec) {
        Processor p = get(handle);
        if (p != null && intervalSec > 0f) p.intervalMs = (long) (intervalSec * 1000f);
    }

    public static synchronized String getAndClearCachedLogs() {
        String s = logs.toString();
        logs.setLength(0);
        return s;
    }

    private static synchronized Processor get(long handle) {
        return processors.get(handle);
    }

    private static synchronized void log(String line) {
        if (logs.length() > 8192) logs.setLength(0);
        logs.append(line).append('\n');
    }

    private static final class Processor {
        final FrameProcessorNative owner;
        long intervalMs = 1000L;
        final long[] times = new long[1024];
        final double[] reds = new double[1024];
        int start = 0;
        int count = 0;
        boolean covered = false;
        boolean living = false;
        long lastReport = -1L;
        float heartRate = 0f;
        double hrSum = 0;
        int hrCount = 0;

        Processor(FrameProcessorNative owner) {
            this.owner = owner;
        }

        synchronized void reset() {
            start = 0;
            count = 0;
            lastReport = -1L;
            heartRate = 0f;
            hrSum = 0;
            hrCount = 0;
            if (living) {
                living = false;
                owner.onLivenessStatusChanged(false);
            }
        }

        synchronized float push(byte[] data, int width, int height, long timestamp) {
            double[] rgb = meanRedGreen(data, width, height);
            boolean nowCovered = rgb[0] >= MIN_RED && rgb[1] <= rgb[0] * MAX_GREEN_SHARE;
            if (nowCovered != covered) {
                covered = nowCovered;
                reset();
                if (nowCovered) owner.onFingerCovered(); else owner.onFingerLeft();
            }
            if (!covered) return 0f;
            add(timestamp, rgb[0]);
            long span = timestamp - times[start];
            if (span >= MIN_SIGNAL_MS && (lastReport < 0 || timestamp - lastReport >= intervalMs)) {
                lastReport = timestamp;
                report();
            }
            return heartRate;
        }

        private void add(long t, double red) {
            if (count == times.length) {
                start = (start + 1) % times.length;
                count--;
            }
            int i = (start + count) % times.length;
            times[i] = t;
            reds[i] = red;
            count++;
            while (count > 1 && t - times[start] > WINDOW_MS) {
                start = (start + 1) % times.length;
                count--;
            }
        }

        private void report() {
            int n = count;
            long[] t = new long[n];
            double[] v = new double[n];
            for (int k = 0; k < n; k++) {
                int i = (start + k) % times.length;
                t[k] = times[i];
                v[k] = reds[i];
            }
            // Band-pass: a short mean takes the sensor noise out, a 1 s mean the slow drift.
            double[] smooth = movingMean(t, v, 60);
            double[] base = movingMean(t, v, 500);
            double[] s = new double[n];
            for (int k = 0; k < n; k++) s[k] = smooth[k] - base[k];

            // Beats: highest point within 270 ms either side (at most 220 bpm), above the baseline.
            long[] peaks = new long[n];
            int peakCount = 0;
            for (int k = 0; k < n; k++) {
                if (s[k] <= 0) continue;
                boolean isMax = true;
                for (int j = k - 1; j >= 0 && t[k] - t[j] <= 270; j--) {
                    if (s[j] > s[k]) { isMax = false; break; }
                }
                for (int j = k + 1; isMax && j < n && t[j] - t[k] <= 270; j++) {
                    if (s[j] >= s[k]) { isMax = false; break; }
                }
                if (isMax) peaks[peakCount++] = t[k];
            }
            if (peakCount < 3) {
                setLiving(false);
                return;
            }
            long[] intervals = new long[peakCount - 1];
            for (int k = 1; k < peakCount; k++) intervals[k - 1] = peaks[k] - peaks[k - 1];
            long[] sorted = intervals.clone();
            java.util.Arrays.sort(sorted);
            double median = sorted[sorted.length / 2];
            int regular = 0;
            for (long iv : intervals) if (Math.abs(iv - median) <= median * 0.3) regular++;
            float hr = (float) (60000.0 / median);
            boolean valid = hr >= 40f && hr <= 220f && regular * 10 >= intervals.length * 6;
            setLiving(valid);
            if (!valid) return;
            heartRate = hr;
            hrSum += hr;
            hrCount++;
            float rr = intervals[intervals.length - 1];
            log("hr " + hr + " rr " + rr);
            owner.onNativeResult(hr, rr, (float) (hrSum / hrCount));
        }

        private void setLiving(boolean value) {
            if (value != living) {
                living = value;
                owner.onLivenessStatusChanged(value);
            }
        }

        /** Mean of the samples within halfMs either side of each sample. */
        private static double[] movingMean(long[] t, double[] v, long halfMs) {
            int n = v.length;
            double[] out = new double[n];
            int lo = 0;
            int hi = 0;
            double sum = 0;
            for (int k = 0; k < n; k++) {
                while (hi < n && t[hi] - t[k] <= halfMs) sum += v[hi++];
                while (t[k] - t[lo] > halfMs) sum -= v[lo++];
                out[k] = sum / (hi - lo);
            }
            return out;
        }

        /** Mean red and green of the frame's middle, from NV21 (Y plane, then V/U pairs). */
        private static double[] meanRedGreen(byte[] data, int width, int height) {
            double red = 0;
            double green = 0;
            int samples = 0;
            int frame = width * height;
            for (int y = height / 4; y < height * 3 / 4; y += 4) {
                for (int x = width / 4; x < width * 3 / 4; x += 4) {
                    int uv = frame + (y >> 1) * width + (x & ~1);
                    if (uv + 1 >= data.length) continue;
                    int lum = data[y * width + x] & 0xff;
                    int v = (data[uv] & 0xff) - 128;
                    int u = (data[uv + 1] & 0xff) - 128;
                    red += clamp(lum + 1.402 * v);
                    green += clamp(lum - 0.344 * u - 0.714 * v);
                    samples++;
                }
            }
            if (samples == 0) return new double[] {0, 0};
            return new double[] {red / samples, green / samples};
        }

        private static double clamp(double c) {
            return c < 0 ? 0 : (c > 255 ? 255 : c);
        }
    }
}
