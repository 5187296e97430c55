/*
 * Reads a stream fully into one byte array. It fills a queue of chunks that grow in size and then
 * joins them, with the total capped at 2147483639 bytes. It also holds a private output stream
 * that throws writes away after checking their arguments.
 */
package app.io;

import com.google.common.base.Preconditions;

import com.google.common.math.IntMath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public final class ByteStreams {
    private static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        @Override
        public String toString() {
            return "ByteStreams.nullOutputStream()";
        }

        public void write(int b) {
        }

        public void write(byte[] b) {
            Preconditions.checkNotNull(b);
        }

        public void write(byte[] b, int off, int len) {
            Preconditions.checkNotNull(b);
            // The end index is off + len, so off 2 and len 3 on a 4-byte array give end 5 > 4 and
            // throw. A negative len makes end fall below start, which is also rejected.
            Preconditions.checkPositionIndexes(off, off + len, b.length);
        }
    };

    public static byte[] toByteArray(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        return readChunks(in, new ArrayDeque(20), 0);
    }

    private static byte[] readChunks(InputStream in, Queue<byte[]> chunks, int totalBytesRead) throws IOException {
        // At the start totalBytesRead is 0, highestOneBit(0) is 0 and the max with 128 gives a
        // first chunk of 128 bytes. The 8192 cap limits only this starting size.
        int chunkSize = Math.min(8192, Math.max(128, Integer.highestOneBit(totalBytesRead) * 2));
        while (totalBytesRead < 2147483639) {
            int remaining = 2147483639 - totalBytesRead;
            int bytesToRead = Math.min(chunkSize, remaining);
            byte[] chunk = new byte[bytesToRead];
            chunks.add(chunk);
            int offset = 0;
            while (offset < bytesToRead) {
                int read = in.read(chunk, offset, bytesToRead - offset);
                if (read == -1) {
                    // End of stream can leave the last chunk partly filled. joinChunks copies only
                    // totalBytesRead bytes, so the unused tail is dropped.
                    return ByteStreams.joinChunks(chunks, totalBytesRead);
                }
                offset += read;
                totalBytesRead += read;
            }
            // grow the next chunk faster while chunks are still small
            int n;
            if (chunkSize < 4096) {
                n = 4;
            } else {
                n = 2;
            }
            // Chunk sizes run 128, 512, 2048, 8192, 16384 and so on. saturatedMultiply stops at
            // Integer.MAX_VALUE instead of wrapping, and bytesToRead is bounded by remaining
            // anyway.
            chunkSize = IntMath.saturatedMultiply(chunkSize, n);
        }
        // Once the cap is reached, reading one more byte tells an input of exactly the cap apart
        // from a larger one.
        if (in.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return ByteStreams.joinChunks(chunks, 2147483639);
    }

    /**
     * Example for 700 bytes: the chunks are 128, 512 and 2048 long, the last holding 60 bytes.
     * copyOf makes a 700-byte array holding the first 128, then 512 bytes are copied in at 128 and
     * 60 at 640. An empty stream still leaves one chunk, which copyOf cuts to length 0.
     */
    private static byte[] joinChunks(Queue<byte[]> chunks, int totalBytesRead) {
        byte[] result;
        if (chunks.isEmpty()) {
            return new byte[0];
        }
        byte[] first = chunks.remove();
        // When the first chunk is filled exactly and holds everything, it is returned without
        // copying.
        if (first.length == totalBytesRead) {
            return first;
        }
        int remaining = totalBytesRead - first.length;
        byte[] copy = Arrays.copyOf(first, totalBytesRead);
        while (remaining > 0) {
            result = chunks.remove();
            int chunkLength = Math.min(remaining, result.length);
            System.arraycopy(result, 0, copy, totalBytesRead - remaining, chunkLength);
            remaining -= chunkLength;
        }
        return copy;
    }
}
