/*
 * A Statistic of type -11 carrying one float value and a long timestamp, with its own JSON and
 * 32-byte formats. Both formats flag the version with 0x200, which StatFactory uses to route
 * buffers here, and the readers clear that bit and accept only version 1.
 */
package app.timeline2;

import app.base.StringDecoder;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistic holding a single value with a timestamp
 */
public class TimedSample extends Statistic {

    public long timestamp;
    public float value;

    private TimedSample() {
        // -11 is the type that StatFactory.parseJson maps to this class.
        super(-11);
    }

    public TimedSample(float value, long timestamp) {
        this();
        this.timestamp = timestamp;
        this.value =  value;
    }

    public static TimedSample fromJson(final JSONObject json) {
        TimedSample sample = null;
        try {
            int version = json.getInt(StringDecoder.decode("", ""));
            // Example: 0x201 has the flag and clears to 1; a plain 1 lacks it and returns null.
            if ((version & 0x200) == 0) {
                return null;
            }
            version &= ~0x200;
            if (version == 1) {
                int type = json.getInt(StringDecoder.decode("", ""));
                long timestamp = json.getLong(StringDecoder.decode("", ""));
                double val = json.getDouble(StringDecoder.decode("", ""));

                sample = new TimedSample();
                // type comes from the JSON rather than being forced to -11, so it follows whatever
                // value was stored.
                sample.type = type;
                sample.timestamp = timestamp;
                sample.value = (float) val;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sample;
    }

    protected static TimedSample fromBuffer3(ByteBuffer buffer) {
        TimedSample sample = null;
        try {
            // Clears the 0x200 flag without checking it; StatFactory only routes here when the
            // flag is set.
            int version = buffer.getInt() & ~0x200;
            if (version == 1) {
                int type = buffer.getInt();
                long timestamp = buffer.getLong();
                float value = buffer.getFloat();
                // Skips three padding ints so the buffer ends past the full 32-byte record: 4 + 4
                // + 8 + 4 + 12.
                for (int i = 0; i < 3; i++) {
                    buffer.getInt();
                }
                sample = new TimedSample();
                sample.type = type;
                sample.timestamp = timestamp;
                sample.value = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sample;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = null;
        try {
            // Same layout that fromBuffer3 reads, with zeros for the padding; count and the other
            // inherited fields are not written.
            int version = 0x200 | 1;
            int length = 32;
            ByteBuffer buffer = ByteBuffer.allocate(length);
            buffer.putInt(version);
            buffer.putInt(type);
            buffer.putLong(timestamp);
            buffer.putFloat(value);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);

            bytes = buffer.array();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // If type was changed from -11, the result is an empty JSONObject.
        if (type == -11) {
            try {
                json.put(StringDecoder.decode("", ""), type);
                json.put(StringDecoder.decode("", ""), 0x200 | 1);
                json.put(StringDecoder.decode("", ""), timestamp);
                json.put(StringDecoder.decode("", ""), (double) value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
