package image.decode;

import F1.x_2;

import java.nio.ByteBuffer;

/**
 * An implementation of {@link Transformer} which requires the input data to be a {@link
 * ByteBuffer} backed by an array starting at offset zero.
 */
public abstract class BufferTransformer implements Transformer {

    @Override
    public final x_2 transform(DecodeRequest decodeRequest) {
        final ByteBuffer buffer = I1.a_2.e(decodeRequest.d);

        boolean isArrayWrapper =
                buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0;
        I1.a_2.a(isArrayWrapper);

        return transformBuffer(decodeRequest, buffer);
    }

    protected abstract x_2 transformBuffer(
            DecodeRequest decodeRequest, ByteBuffer buffer);
}
