package stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands an asset or zip entry stream to BitmapFactory: skip() of those streams may skip fewer
 * bytes than asked (or none) before the end, which the decoder takes for the end of the image,
 * so this one keeps skipping, reading a byte when a skip makes no progress.
 */
public class StreamWrapper extends FilterInputStream {

    public StreamWrapper(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0L) {
                if (read() < 0) {
                    break;
                }
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
