package image.decode;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;

import java.nio.ByteBuffer;

/**
 * An implementation of {@link Transformer} which requires the input data to be a {@link
 * ByteBuffer} backed by an array starting at offset zero.
 */
public abstract class BufferTransformer implements Transformer {

    @Override
    public final Metadata transform(DecodeRequest decodeRequest) {
        final ByteBuffer buffer = Assertions.checkNotNull(decodeRequest.data);

        boolean isArrayWrapper =
                buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0;
        Assertions.checkArgument(isArrayWrapper);

        return transformBuffer(decodeRequest, buffer);
    }

    protected abstract Metadata transformBuffer(
            DecodeRequest decodeRequest, ByteBuffer buffer);
}
