/*
 * Decoder input buffer in DecoderInputBuffer's normal replacement mode, plus a public timestamp
 * field.
 */
package image.decode;

import androidx.media3.decoder.DecoderInputBuffer;

public final class DecodeRequest extends DecoderInputBuffer {
    public long lastAccessTime;

    public DecodeRequest() {
        super(1);
    }
}
