/*
 * Picks the Statistic subtype for serialized data and hands decoding to it, from JSON by a type
 * field or from a ByteBuffer by flag bits in the leading version int. Both entry points return
 * null on failure instead of throwing.
 */
package app.timeline2;

import app.base.StringDecoder;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory to distinguish data and load it from various sources
 */
public class StatFactory {

    public static Statistic parseJson(final JSONObject obj) {
        Statistic decoded = null;
        try {
            int type = obj.getInt(StringDecoder.decode("", ""));
            // -11 gives a TimedSample, -10 a TimestampPacket, and zero or more a plain Statistic;
            // other negative types return null.
            switch (type) {
                case -11:
                    decoded = TimedSample.fromJson(obj);
                    break;
                case -10:
                    decoded = TimestampPacket.fromJson(obj);
                    break;
                default:
                    if (type >= 0) {
                        decoded = new Statistic(obj);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    public static Statistic parseBuffer(final ByteBuffer buffer) {
        Statistic stat = null;

        try {
            // mark and reset peek at the version so the chosen reader starts at the same position;
            // 0x100 is tested first, so a version with both bits goes to TimestampPacket.
            buffer.mark();
            int version = buffer.getInt();
            buffer.reset();
            if ((version & 0x100) != 0) {
                stat = TimestampPacket.fromBuffer2(buffer);
            } else if ((version & 0x200) != 0) {
                stat = TimedSample.fromBuffer3(buffer);
            } else {
                stat = Statistic.fromBuffer(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stat;
    }
}
