/*
 * Keeps a short sliding window of step samples, bucketed by second, and derives a rate from the
 * samples that carry weight. The list and the last rate are static and shared by all callers. A
 * gap of more than ten seconds clears both. At least five weighted hits are needed before the rate
 * is recomputed; until then the previous value is returned.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

import app.base.StringDecoder;

public class StepRateMonitor {
    public static double rate;
    private static final String logTag = StringDecoder.decode("", "");
    static LinkedList<Entry> entries = new LinkedList<>();

    /**
     * One bucket of merged samples. The timestamp is in whole seconds, and hits counts how many
     * weighted samples were folded in.
     */
    static class Entry {
        int hits;
        int steps;
        int timestamp;
        int weight;

        public Entry(int steps, int weight, int timestamp) {
            this.steps = steps;
            this.weight = weight;
            this.timestamp = timestamp;
            this.hits = 1;
        }
    }

    /**
     * Adds the sample, drops entries older than ten seconds, and sums steps, weight and hits over
     * weighted entries only. It then updates the rate when hits reach five. A call with zero steps
     * adds nothing but still prunes and recomputes.
     */
    public static double recordAndGetRate(Context context, int steps, int weight) {
        int currentTimeMillis = (int) (System.currentTimeMillis() / 1000);
        Entry peekLast = entries.peekLast();
        // If the newest entry is more than ten seconds old, the whole window and the rate are
        // cleared first.
        if (peekLast != null && peekLast.timestamp + 10L < currentTimeMillis) {
            reset();
            peekLast = null;
        }
        int hasZeroWeight = 0;
        if (steps != 0) {
            if (weight == 0) {
                // Consecutive zero-weight samples merge into one entry.
                if (peekLast == null || peekLast.weight != 0) {
                    entries.add(new Entry(steps, 0, currentTimeMillis));
                } else {
                    peekLast.steps += steps;
                    peekLast.timestamp = currentTimeMillis;
                }
            } else if (peekLast == null || peekLast.weight == 0 || peekLast.timestamp == currentTimeMillis) {
                if (peekLast != null) {
                    peekLast.steps += steps;
                    peekLast.weight += weight;
                    peekLast.hits++;
                    peekLast.timestamp = currentTimeMillis;
                } else {
                    entries.add(new Entry(steps, weight, currentTimeMillis));
                }
            } else {
                entries.add(new Entry(steps, weight, currentTimeMillis));
            }
        }
        Iterator<Entry> it = entries.iterator();
        int totalSteps = 0;
        int count = 0;
        int totalHits = 0;
        int totalWeight = 0;
        while (it.hasNext()) {
            // Counts removed entries too, so the logged count is the number visited.
            count++;
            Entry next = it.next();
            // Entries older than ten seconds are dropped.
            if (next.timestamp + 10L < currentTimeMillis) {
                it.remove();
            } else {
                // Logs when a zero-weight entry was seen earlier in the list and this is not the
                // first entry.
                if (hasZeroWeight != 0 && count != 1) {
                    String tag = logTag;
                    Log.d(tag, StringDecoder.decode("", "") + count);
                }
                int entryWeight = next.weight;
                if (entryWeight == 0) {
                    hasZeroWeight = 1;
                } else {
                    totalSteps += next.steps;
                    totalWeight += entryWeight;
                    totalHits += next.hits;
                }
            }
        }
        String summaryTag = logTag;
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode("", ""));
        builder.append(totalSteps);
        builder.append(StringDecoder.decode("", ""));
        builder.append(totalWeight);
        builder.append(StringDecoder.decode("", ""));
        builder.append(totalHits);
        builder.append(StringDecoder.decode("", ""));
        builder.append(count);
        Log.d(summaryTag, builder.toString());
        if (totalHits >= 5) {
            // Weight is passed in thousands, using integer division: 2999 becomes 2.
            double weightFactor = StepMetrics.getInstance(context).computeStepStats(totalSteps, totalWeight / 1000).speed;
            // Below 3000 total weight, a speed of 10 or more is not accepted, and the previous
            // rate is kept.
            if (totalWeight < 3000 && weightFactor >= 10.0d) {
                return rate;
            }
            rate = weightFactor;
        }
        return rate;
    }

    /** Steps recorded in the last seconds. */
    public static int getRecentSteps(int seconds) {
        // Entries exactly at the cutoff second are included, zero-weight entries too.
        int since = (int) (System.currentTimeMillis() / 1000) - seconds;
        int steps = 0;
        for (Entry entry : entries) {
            if (entry.timestamp >= since) {
                steps += entry.steps;
            }
        }
        return steps;
    }

    /**
     * Clears the window and sets the rate back to zero.
     */
    public static void reset() {
        entries.clear();
        rate = 0.0d;
    }
}
