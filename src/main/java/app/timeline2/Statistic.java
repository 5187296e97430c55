/*
 * Holds one activity record (a type code, a step count and elapsed time in ms) plus values derived
 * from StepMetrics, and converts it to and from JSON and a 32-byte buffer. StepStats results are
 * stored under other names: calories in distance, distance in speed, timeHours in altitude and
 * speed in accuracy. update, refresh and reset each pass count and time in whole seconds to
 * computeStepStats.
 */
package app.timeline2;

import app.base.StringDecoder;
import app.util.StepMetrics;

import android.content.Context;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about an activity
 */
public class Statistic implements Serializable, Cloneable {

    /**
     * Set when steps arrive with no time change; while true, update with zero arguments leaves the
     * derived fields alone, as does refresh once distance is nonzero.
     */
    private boolean locked;
    public int type, count;
    double altitude;
    /**
     * Last accepted StepStats speed, 5.0 until then; update compares new speeds against it.
     */
    private double threshold;
    public long time;
    public double distance, speed, accuracy;

    public Statistic(int type) {
        locked = false;
        count = 0;
        time = 0;
        distance = 0;
        speed = 0;
        altitude = 0;
        accuracy = 0;
        threshold = 5.0;

        this.type = type;
    }

    public Statistic(final JSONObject json) {
        // type stays -1 when data is null or has no type key, and toJson writes nothing for type
        // -1.
        type = -1;
        locked = false;
        count = 0;
        time = 0;
        distance = 0;
        speed = 0;
        altitude = 0;
        accuracy = 0;
        threshold = 5.0;
        readJson(json);
    }

    protected static Statistic fromBuffer(ByteBuffer buffer) {
        Statistic statistic = null;
        try {
            // Only version 1 is decoded, as eight 4-byte big-endian fields matching toBytes; any
            // other version returns null with the buffer advanced past the version.
            int version = buffer.getInt();
            if (version == 1) {
                int type = buffer.getInt();
                int count = buffer.getInt();
                float distance = buffer.getFloat();
                float speed = buffer.getFloat();
                int time = buffer.getInt();
                float accuracy = buffer.getFloat();

                int intLocked = buffer.getInt();
                statistic = new Statistic(type);
                statistic.count = count;
                statistic.distance = distance;
                statistic.speed = speed;
                statistic.time = time;
                statistic.accuracy = accuracy;
                // altitude and threshold are not in the record, so they keep 0 and 5.0.
                statistic.locked = (intLocked == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statistic;
    }

    /**
     * Read data from a JSON object
     */
    private void readJson(JSONObject data) {
        try {
            if (data == null || data.equals("")) {
                return;
            }

            type = data.optInt(StringDecoder.decode("", ""), -1);
            count = data.optInt(StringDecoder.decode("", ""), 0);
            distance = data.optDouble(StringDecoder.decode("", ""), 0);
            speed = data.optDouble(StringDecoder.decode("", ""), 0);
            time = data.optInt(StringDecoder.decode("", ""), -1);
            locked = data.optBoolean(StringDecoder.decode("", ""), false);

            // Example: with no time key, or a negative one, and 1.5 under the hours key, time
            // becomes 1.5 × 3.6E6 = 5,400,000 ms; a result that is still negative is clamped to 0
            // below.
            if (time < 0) {
                altitude = data.optDouble(StringDecoder.decode("", ""), 0);
                // hours to milliseconds
                time = (long) (altitude * 3.6E6);
            }

            if (time < 0) {
                time = 0;
            }
            accuracy = data.optDouble(StringDecoder.decode("", ""), 0);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * A time change adds x steps and dt ms, then recomputes and unlocks; steps alone add x and
     * lock without recomputing; neither recomputes only while unlocked. Returns a line formatted
     * from StringDecoder's pattern, or an empty string when none is built.
     */
    public String update(Context context, int x, int dt) {
        String value = "";
        StepMetrics.StepStats sessionStats = null;
        if (dt != 0) {
            count += x;
            time += dt;
            sessionStats = StepMetrics.getInstance(context).computeStepStats(count, (int) (time / 1000));
            locked = false;
        } else if (x != 0) {
            // accumulate steps
            count += x;
            // prevent altering until change in time or steps
            locked = true;
        } else {
            if (!locked) {
                sessionStats = StepMetrics.getInstance(context).computeStepStats(count,
                        (int) (time / 1000));
            }
        }

        if (sessionStats != null) {
            boolean extendDuration = false;
            // New stats are accepted when stored calories exceed 1 and the new speed is within 5
            // of threshold, or when calories rose and speed is under 10. Example: threshold 5,
            // distance 2.0, speed 7.5 and calories 2.4 pass both tests.
            if (distance > 1.0) {
                double dspeed = Math.abs(threshold - sessionStats.speed);
                if (dspeed < 5.0) {
                    extendDuration = true;
                }
            }
            if (sessionStats.calories > distance) {
                double dspeed = sessionStats.speed;
                if (dspeed < 10) {
                    extendDuration = true;
                }
            }

            if (extendDuration) {
                distance = sessionStats.calories;
                threshold = sessionStats.speed;

                // Accepted speeds below 1 or above 15 still produce a formatted line.
                if (threshold < 1 || threshold > 15) {
                    value = String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                            sessionStats.speed, x, dt, count, time);
                }
            } else {
                if (x != 0 && count != 0) {
                    value = String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                            sessionStats.speed, x, dt, count, time);
                }
            }
            // These three follow every recompute, accepted or not.
            speed = sessionStats.distance;
            altitude = sessionStats.timeHours;
            accuracy = sessionStats.speed;
        }
        return value;
    }

    @Override
    public Statistic clone() {
        try {
            // All fields are primitives, so the field copy from Object.clone is independent of the
            // source; the manual copy below runs only if that call throws.
            Statistic clone = (Statistic) super.clone();
            return clone;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Statistic stat = new Statistic(type);
        stat.count = count;
        stat.distance = distance;
        stat.speed = speed;
        stat.time = time;
        stat.accuracy = accuracy;
        stat.altitude = altitude;
        stat.threshold = threshold;
        stat.locked = locked;

        return stat;
    }

    /**
     * Update with current data from StepMetrics
     */
    public void refresh(Context context) {
        // Unlike update, this overwrites the derived fields without the acceptance test and leaves
        // threshold unchanged.
        if (locked && distance != 0) {
            return;
        }
        StepMetrics.StepStats stats =
                StepMetrics.getInstance(context).computeStepStats(count, (int) (time / 1000));
        distance = stats.calories;
        speed = stats.distance;
        altitude = stats.timeHours;
        accuracy = stats.speed;
    }

    /**
     * Reset with the given count and duration, then update
     */
    public void reset(Context context, int steps, long duration) {
        distance = 0;
        speed = 0;
        altitude = 0;
        accuracy = 0;
        threshold = 5.0;
        count = steps;
        time= duration;

        StepMetrics.StepStats stats =
                StepMetrics.getInstance(context).computeStepStats(count, (int) (time / 1000));
        // Reset always unlocks and seeds threshold with the fresh speed.
        locked = false;
        distance = stats.calories;
        threshold = stats.speed;
        speed = stats.distance;
        altitude = stats.timeHours;
        accuracy = stats.speed;
    }

    /**
     * @return the byte array, null if failed
     */
    public byte[] toBytes() {
        byte[] bytes = null;
        try {

            int version = 1;
            // Eight 4-byte fields: version, type, count, distance, speed, time, accuracy and a
            // lock flag that is 1 when locked. Doubles narrow to float and time keeps only its low
            // 32 bits, so times over about 24.8 days in ms wrap.
            int length = 32;
            ByteBuffer buffer = ByteBuffer.allocate(length);
            buffer.putInt(version);
            buffer.putInt(type);
            buffer.putInt(count);
            buffer.putFloat((float) distance);
            buffer.putFloat((float) speed);
            buffer.putInt((int) time);
            buffer.putFloat((float) accuracy);
            int unlocked = (locked) ? 1 : 0;
            buffer.putInt(unlocked);
            bytes = buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * encode to JSONObject
     *
     * @return the JSONObject containing data
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        // An object with type -1 serializes to an empty JSONObject.
        if (type != -1) {
            try {
                data.put(StringDecoder.decode("", ""), type);
                data.put(StringDecoder.decode("", ""), count);
                data.put(StringDecoder.decode("", ""), distance);
                data.put(StringDecoder.decode("", ""), speed);
                data.put(StringDecoder.decode("", ""), time);
                data.put(StringDecoder.decode("", ""), accuracy);
                data.put(StringDecoder.decode("", ""), locked);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
