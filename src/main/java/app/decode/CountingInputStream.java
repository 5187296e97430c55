/*
 * Wraps a stream and decodes each array read in place through NativeDecoder, passing the number of
 * bytes already consumed so each chunk is decoded by its position in the stream. skip adds to that
 * count and reset sets it back to zero. Every other call goes straight to the wrapped stream.
 */
package app.decode;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
    protected volatile InputStream delegate;
    /**
     * Running stream position handed to the decoder. Inside the three-argument read, a local of
     * the same name hides it, so this field is reached only through this.
     */
    long bytesRead = 0;

    public CountingInputStream(InputStream in) {
        this.delegate = in;
    }

    public int available() throws IOException {
        return this.delegate.available();
    }

    public void close() throws IOException {
        this.delegate.close();
    }

    public synchronized void mark(int readlimit) {
        this.delegate.mark(readlimit);
    }

    public boolean markSupported() {
        return this.delegate.markSupported();
    }

    /**
     * Returns the delegate's byte as it is, without decoding it or advancing bytesRead.
     */
    public int read() throws IOException {
        return delegate.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Goes through the three-argument overload, so whole-array reads are decoded and counted
        // as well.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = delegate.read(b, off, len);
        // decode the buffer in place, keyed by the position in the stream
        NativeDecoder.decodeInPlace(b, off, len, this.bytesRead);
        if (bytesRead != -1) {
            this.bytesRead += bytesRead;
        }
        return bytesRead;
    }

    public synchronized void reset() throws IOException {
        this.delegate.reset();
        // The count returns to zero whatever position the mark was set at.
        this.bytesRead = 0;
    }

    public long skip(long n) throws IOException {
        long skipped = this.delegate.skip(n);
        this.bytesRead += skipped;
        return skipped;
    }
}
