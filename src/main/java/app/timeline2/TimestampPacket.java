/*
 * Carries one timestamp as a Statistic of type -10, written either to JSON or to a fixed 32-byte
 * buffer: an int header of 257, an int type, a long timestamp and four zero ints. Readers accept a
 * header whose value without bit 256 is 1, and fromJson also requires bit 256 to be set. On a
 * mismatch or a failure they return null.
 */
package app.timeline2;

import app.base.StringDecoder;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampPacket extends Statistic {
	public long timestamp;

	private TimestampPacket() {
		super(-10);
	}
	
	public TimestampPacket(long timestamp) {
		this();
		this.timestamp = timestamp;
	}

	public static TimestampPacket fromJson(JSONObject jsonObject) {
		TimestampPacket packet = null;
		try {
			int flags = jsonObject.getInt(StringDecoder.decode("", ""));
			if ((256 & flags) == 0) return null;
			if ((flags & -257) == 1) {
				int type = jsonObject.getInt(StringDecoder.decode("", ""));
				long timestamp = jsonObject.getLong(StringDecoder.decode("", ""));
				packet = new TimestampPacket();
				packet.type = type;
				packet.timestamp = timestamp;
			}
		} catch (JSONException e) {
			// Parse errors are logged and yield null.
			e.printStackTrace();
		}
		return packet;
	}
	
	protected static TimestampPacket fromBuffer2(ByteBuffer buffer) {
		TimestampPacket packet = null;
		try {
			// A mismatched header consumes only its four bytes; a match consumes all 32.
			if ((buffer.getInt() & -257) == 1) {
				int type = buffer.getInt();
				long timestamp = buffer.getLong();
				// Skips the four padding ints written by toBytes.
				for (int i = 0; i < 4; i++) {
					buffer.getInt();
				}
				packet = new TimestampPacket();
				packet.type = type;
				packet.timestamp = timestamp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packet;
	}

	@Override
	public byte[] toBytes() {
		byte[] bytes = null;
		try {
			ByteBuffer buffer = ByteBuffer.allocate(32);
			buffer.putInt(257);
			buffer.putInt(this.type);
			buffer.putLong(this.timestamp);
			for (int i = 0; i < 4; i++) {
				buffer.putInt(0);
			}
			bytes = buffer.array();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		// Any other type yields an empty object.
		if(type == -10) {
			try {
				jsonObject.put(StringDecoder.decode("", ""), type);
				jsonObject.put(StringDecoder.decode("", ""), 256 + 1);
				jsonObject.put(StringDecoder.decode("", ""), timestamp);
			} catch (JSONException jsonExc) {
				jsonExc.printStackTrace();
			}
		}
		return jsonObject;
	}
}
