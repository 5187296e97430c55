/*
 * Shared buffering for block codecs. Subclasses supply encodeBlock, decodeBlock and isInAlphabet
 * and write their output into buffer at writePos. This class resets state, grows the buffer and
 * copies finished bytes out. encode and decode each call reset, then the block method once with
 * the whole array and once more with an available count of -1, then readResults. All progress
 * lives in instance fields, so one instance cannot run two conversions at the same time.
 */
package app.codec;

public abstract class BaseNCodec {
    protected byte[] buffer;
    protected int currentLinePos;
    protected boolean eof;
    protected final int lineLength;
    protected int modulus;
    protected final byte pad = 61;
    private int readPos;
    private final int unitDecodeBytes;
    private final int unitEncodeBytes;
    private final int lineSeparatorLength;
    protected int writePos;

    /**
     * When lineLength or lineSeparatorLength is zero or negative, lineLength becomes 0, which
     * drops the separator term from encodedLength.
     */
    protected BaseNCodec(int encodeSize, int decodeSize, int lineLength, int lineSeparatorLength) {
        this.unitEncodeBytes = encodeSize;
        this.unitDecodeBytes = decodeSize;
        // Line length is rounded down to a whole number of encoded units
        this.lineLength = (lineLength > 0 && lineSeparatorLength > 0) ? (lineLength / decodeSize) * decodeSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * Clears every position and flag so that output from an earlier call is not mixed into the
     * next one.
     */
    private void reset() {
        buffer = null;
        writePos = 0;
        readPos = 0;
        modulus = 0;
        currentLinePos = 0;
        eof = false;
    }

    /**
     * A missing buffer gets a fresh defaultBufferSize array, and both positions restart at 0.
     * Otherwise the array doubles in size and keeps its bytes and positions.
     */
    private void expandBuffer() {
        byte[] current = buffer;
        if (current == null) {
            buffer = new byte[defaultBufferSize()];
            writePos = 0;
            readPos = 0;
            return;
        }
        byte[] larger = new byte[current.length * 2];
        System.arraycopy(current, 0, larger, 0, current.length);
        buffer = larger;
    }

    int available() {
        return buffer != null ? writePos - readPos : 0;
    }

    protected boolean containsBase64Data(byte[] octets) {
        if (octets == null) {
            return false;
        }
        for (byte b : octets) {
            if (61 == b || isInAlphabet(b)) {
                return true;
            }
        }
        return false;
    }

    abstract void encodeBlock(byte[] inBuffer, int inPos, int inAvail);

    public byte[] encodeString(String pString) {
        return encode(StringUtils.getBytesUtf8(pString));
    }

    public byte[] encode(byte[] pArray) {
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        encodeBlock(pArray, 0, pArray.length);
        encodeBlock(pArray, 0, -1);
        byte[] result = new byte[writePos];
        readResults(result, 0, result.length);
        return result;
    }

    abstract void decodeBlock(byte[] inBuffer, int inPos, int inAvail);

    public byte[] decode(byte[] pArray) {
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        decodeBlock(pArray, 0, pArray.length);
        decodeBlock(pArray, 0, -1);
        int end = writePos;
        int start = readPos;
        int size = end - start;
        byte[] result = new byte[size];
        readResults(result, 0, size);
        return result;
    }

    /**
     * Callers pass the number of bytes they are about to write at writePos. Growth happens only
     * when the buffer is null or shorter than writePos plus size.
     */
    protected void ensureBufferSize(int size) {
        byte[] current = buffer;
        if (current == null || current.length < writePos + size) {
            expandBuffer();
        }
    }

    protected int defaultBufferSize() {
        return 8192;
    }

    /**
     * Example with 3-byte input units and 4-byte output units: 10 bytes make (10+3-1)/3 = 4 units,
     * which is 16 bytes. With lineLength 76 and a 2-byte separator, (76+16-1)/76 = 1 separator is
     * added, giving 18. A null array throws NullPointerException.
     */
    public long encodedLength(byte[] pArray) {
        long ceil = (long) (((pArray.length + unitEncodeBytes) - 1) / unitEncodeBytes) * unitDecodeBytes;
        int chunkSize = lineLength;
        if (chunkSize > 0) {
            ceil += ((chunkSize + ceil) - 1) / chunkSize * lineSeparatorLength;
        }
        return ceil;
    }

    protected abstract boolean isInAlphabet(byte b);

    /**
     * Copies at most bAvail pending bytes and returns how many were copied. Once every written
     * byte has been read, the buffer is dropped, so later calls return -1 if eof is set and 0
     * otherwise.
     */
    int readResults(byte[] b, int bPos, int bAvail) {
        if (buffer != null) {
            int min = Math.min(available(), bAvail);
            System.arraycopy(buffer, readPos, b, bPos, min);
            int newPos = readPos + min;
            readPos = newPos;
            if (newPos >= writePos) {
                buffer = null;
            }
            return min;
        }
        return eof ? -1 : 0;
    }
}
