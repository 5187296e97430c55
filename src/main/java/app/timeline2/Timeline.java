/*
 * Runs a warm-up timer over a list of segments, giving each segment two slots: a get-ready slot
 * then an active slot. setSegments turns the durations into offsets, the millisecond boundaries of
 * the slots. update maps elapsed time onto a slot and refreshes the label, text, countdown and
 * time to the next tick. advance and seekToBoundary move elapsed time by lowering pausedTotal and
 * then call update. The inherited count must be set by the superclass constructor before
 * setSegments builds offsets.
 */
package app.timeline2;

import android.os.SystemClock;

import app.chart.RandomSource;

import java.util.ArrayList;
import java.util.List;

public class Timeline extends BaseTimer {
    protected float fraction = 0;
    protected int secondsLeft = 0, millisToNext = 0;
    protected String currentLabel = "", currentText = "";
    protected long positionMs = 0;
    protected List<Segment> segments;
    protected long lastElapsed = 0, totalLength = 0;
    protected int[] offsets = null;

    public Timeline(List<Segment> segs) {
        // Two slots per segment, which setSegments needs to keep i / 2 and i + 2 within range.
        this(segs, segs.size() * 2);
    }
    public Timeline(List<Segment> segs, int total) {
        super(total);
        setSegments(segs);
    }
    public String getCurrentWord() {
        if ((segments != null) && (segments.size() > index / 2)) {
            Segment s = segments.get(index / 2);
            ArrayList<String> words = s.words;
            if ((words != null) && (words.size() > 0))
                return s.words.get(RandomSource.getInstance().nextInt(words.size()));
        }
        return "";
    }
    public float getFraction() { return fraction; }
    public List<Segment> getSegments() { return segments; }
    public long getPositionMs() { return positionMs; }
    public int getSecondsLeft() { return secondsLeft; }
    public String getCurrentLabel() { return currentLabel; }
    public int getMillisToNext() { return millisToNext; }
    /**
     * Forward from get-ready slot 2k goes to 2k + 1, and from active slot 2k + 1 to 2k + 2;
     * backward goes to 2k - 2, raised to at least 1. With offsets [0, 15000, 45000, 45000, 65000]
     * at 20000 ms in slot 1, forward moves 25000 ms and backward moves -5000 ms to 15000.
     */
    public void seekToBoundary(boolean dirIn) {
        if (offsets == null) return;
        this.update(SystemClock.elapsedRealtime());
        long cur = getElapsed();
        final int n = index;
        final int parity = n % 2;
        int next;
        if (dirIn) {
            next = (parity == 0 ? 1 : 0);
            next = (next != 0 ? 1 : 2);
        } else {
            next = -2;
        }
        next += n / 2 * 2;
        int[] off = offsets;
        long delta;
        if (next < off.length) {
            if (next < 1) next = 1;
            delta = offsets[next] - cur;
        } else {
            // Past the last boundary it jumps to the end, but never backwards.
            delta = offsets[offsets.length - 1] - cur;
            if (delta < 0) delta = 0;
        }
        this.advance(delta);
    }
    /**
     * Only the first segment gets a 15000 ms get-ready slot; later get-ready slots are empty.
     * Durations [30, 20] with count 4 give offsets [0, 15000, 45000, 45000, 65000] and totalLength
     * 65000.
     */
    protected void setSegments(List<Segment> segs) {
        segments = segs;
        offsets = new int[count + 1];
        int acc = 0;
        offsets[0] = acc;
        for (int i = 0; i < count; i++) {
            Segment s = segments.get(i / 2);
            int w = s.duration;
            if (i == 0) acc += 15000;
            offsets[i + 1] = acc;
            acc += w * 1000;
            offsets[i + 2] = acc;
            // The extra increment makes each pass handle both slots of one segment.
            i++;
        }
        totalLength = acc;
    }
    // region BaseTimer method overrides
    @Override
    public int getSeconds() {
        // Truncates, so 1999 ms gives 1.
        return (int)(getElapsed() * .001f);
    }
    @Override
    public long getElapsed() {
        return getEndTime() - segmentStart - pausedTotal;
    }
    @Override
    protected int getModeFlag() { return 0x8000; }
    @Override
    public boolean isRunning() {
        return ((baseTime > 0) && (segmentStart != 0x0000000000000000));
    }
    @Override
    public void reset(long time) {
        super.reset(time);
        update(time + 1);
    }
    @Override
    public int update(long time) {
        this.lastUpdate = time;
        long elapsed = getEndTime() - segmentStart - pausedTotal;
        long remaining = totalLength - elapsed;
        int idx = count;
        // Walking downward keeps the lowest slot whose half-open range holds elapsed. Empty slots
        // never match, and elapsed outside every range leaves idx at count.
        for (int i = idx - 1; i >= 0; i--) {
            int pos = offsets[i];
            if ((elapsed >= pos) && (elapsed < offsets[i + 1])) {
                idx = i;
            }
        }
        if ((segments != null) && (segments.size() > idx / 2)) {
            Segment s = segments.get(idx / 2);
            currentLabel = s.label;
            positionMs = elapsed - offsets[idx];
            // This is the time to the next whole second within the slot, cut down when the label
            // changes sooner.
            millisToNext = 1000 - ((int) positionMs) % 1000;
            int n = (int) positionMs;
            int packed = s.lookupPosition(n);
            int labelIdx = packed & 0xff;
            int untilChange = packed >> 8;
            if (untilChange < millisToNext) millisToNext = untilChange;
            currentText = s.getLabel(labelIdx);
        }
        index = idx;
        if (idx < count) {
            if (idx % 2 == 0) {
                // Rounded to the nearest second; fraction adds secs / 15.001, so 15 s gives about
                // 15.9999 and 7 s about 7.467.
                int secs = (int)(offsets[idx + 1] - elapsed + 500) / 1000;
                fraction = secs + (secs / 15.001f);
                secondsLeft = 0;
            } else {
                fraction = 0;
                secondsLeft = (int)(offsets[idx + 1] - elapsed) / 1000;
            }
        } else {
            fraction = 0;
            secondsLeft = 0;
        }
        if (remaining <= 0) {
            // Once elapsed reaches totalLength, startTime is moved back by the overshoot.
            startTime = lastUpdate + remaining;
        }
        return index;
    }
    // endregion BaseTimer method overrides
    protected void onAdvance(long ms) {
    }
    public void copyFrom(Timeline other) {
        super.copyFrom(other);
        fraction = other.fraction;
        secondsLeft = other.secondsLeft;
        millisToNext = other.millisToNext;
        currentLabel = other.currentLabel;
        currentText = other.currentText;
        positionMs = other.positionMs;
    }
    /**
     * Clamps ms so elapsed stays between 0 and totalLength: at 1000 ms elapsed, -3000 becomes
     * -1000. Lowering pausedTotal raises elapsed, and lastElapsed keeps the sum of moves for
     * elapsedSinceLast.
     */
    public void advance(long ms) {
        long elapsed = getElapsed();
        long remaining = remainingMs();
        if (elapsed + ms < 0) {
            ms = -elapsed;
        }
        if (remaining - ms < 0) {
            ms = remaining;
        }
        onAdvance(ms);
        pausedTotal -= ms;
        lastElapsed += ms;
        update(SystemClock.elapsedRealtime());
    }
    public Timeline copy() {
        // The copy rebuilds offsets from the shared segment list; copyFrom brings over the display
        // fields but not lastElapsed.
        Timeline t = new Timeline(segments);
        t.copyFrom(this);
        t.shifted = true;
        return t;
    }
    public long remainingMs() {
        return totalLength - getElapsed();
    }
    public long elapsedSinceLast() {
        return getElapsed() - lastElapsed;
    }
    public long lastOffset() {
        if ((offsets == null) || (offsets.length <= 2))
            return 0;
        // Start of the last slot, or 0 with two or fewer boundaries.
        return offsets[offsets.length - 2];
    }
    public String getCurrentText() {
        return currentText;
    }
    public int getCurrentDuration() {
        int n = index / 2;
        if ((segments == null) || (segments.size() <= n)) return 0;
        Segment s = segments.get(n);
        return s.duration;
    }

    // region the warm-up pages' view of the timeline: one action a segment
    /** The action now going on (or next, during the get-ready time before it). */
    public Segment getSegment() {
        int n = index / 2;
        if ((segments == null) || segments.isEmpty()) return null;
        // Clamps to the last segment, so after the end, when index equals count, it still returns
        // the final action.
        return segments.get(Math.min(n, segments.size() - 1));
    }
    public Segment getWarmUpAction() {
        return getSegment();
    }
    /** The whole warm-up's length, in seconds. */
    public int getDuration() {
        // Truncates to whole seconds.
        return (int) (totalLength / 1000L);
    }
    /** What the current action is about. */
    public String getDescription() {
        Segment s = getSegment();
        return s == null ? "" : s.label;
    }
    /** Which action (0-based) is going on. */
    public int getCurrentIndex() {
        return index / 2;
    }
    /** Each action's length, in seconds. */
    public ArrayList<Integer> getSegmentDurations() {
        ArrayList<Integer> durations = new ArrayList<>();
        if (segments != null) {
            for (Segment s : segments) durations.add(s.duration);
        }
        return durations;
    }
    // endregion
}
