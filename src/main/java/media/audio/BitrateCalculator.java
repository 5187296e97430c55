/*
 * Computes a buffer size in bytes for AudioTrackSink by first picking a bitrate in one of three
 * ways. The first way derives it from the PDU size and sample-based bounds, the second from a
 * fixed total budget scaled per code, and the third from a base rate scaled per code. All settings
 * are fixed at construction from a Builder, whose defaults are the only values it carries.
 * Code-to-value lookups go through bitrateForCode, which throws for unknown codes.
 */
package media.audio;

import media.util.TypeCasts;

public class BitrateCalculator implements AudioTrackSink.BufferSizeProvider {

    protected final int minBitrate;
    protected final int maxBitrate;
    protected final int frameSizeFactor;
    protected final int baseBitrate;
    protected final int maxTotalBitrate;
    public final int dupFactor;

    public static class Builder {

        private int minBitrate = 250000;
        private int maxBitrate = 750000;
        private int frameSizeFactor = 4;
        private int baseBitrate = 250000;
        /**
         * That is 50,000,000.
         */
        private int maxTotalBitrate = 25 * 2 * 1000 * 1000;
        private int dupFactor = 2;

        public BitrateCalculator build() {
            return new BitrateCalculator(this);
        }
    }


    protected BitrateCalculator(Builder builder) {
        minBitrate = builder.minBitrate;
        maxBitrate = builder.maxBitrate;
        frameSizeFactor = builder.frameSizeFactor;
        baseBitrate = builder.baseBitrate;
        maxTotalBitrate = builder.maxTotalBitrate;
        dupFactor = builder.dupFactor;
    }

    protected int computeBitrate(int maxPduSize, int bitrateStrategy, int sampleStrategy, int bitrateKbps, int bitrateDenom) {

        // Any strategy other than 0, 1 or 2 throws IllegalArgumentException.
        switch (sampleStrategy) {
            case 0:
                return interpolateBitrate(maxPduSize, bitrateDenom, bitrateKbps);
            case 1:
                return channelBitrate(bitrateStrategy);
            case 2:
                return scaledBitrate(bitrateStrategy);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public int getBufferSizeInBytes(int maxPduSize, int bitrateStrategy, int bitrateKbps, int bitrateDenom, int minBitrate, double fecQuotient) {
        // bitrateKbps fills computeBitrate's sampleStrategy slot, so that value selects the
        // branch. The result is scaled by fecQuotient and truncated, and the larger of it and
        // maxPduSize is rounded up. With a denominator of 4, 1001 becomes 1004.
        int bitrate = computeBitrate(maxPduSize, bitrateStrategy, bitrateKbps, bitrateDenom, minBitrate);
        int fecQuotientQuantized = (int) (bitrate * fecQuotient);
        // Rounded up to a whole multiple of bitrateDenom.
        return ((Math.max(maxPduSize, fecQuotientQuantized) + bitrateDenom - 1) / bitrateDenom) * bitrateDenom;
    }

    protected int channelBitrate(int channel) {
        final int baseQuotient = bitrateForCode(channel);
        // The product is taken in long so it does not overflow. For example, with the default
        // total and code 5, 50,000,000 * 80000 / 1,000,000 = 4,000,000.
        return com.google.common.primitives.f_2.d(maxTotalBitrate * (long) baseQuotient / 1000000L);
    }

    protected int scaledBitrate(int bitrateKbps) {
        int base = baseBitrate;
        if (bitrateKbps == 5) {
            // Only code 5 doubles the base by default, so code 5 gives 500,000 * 80000 / 1,000,000
            // = 40,000.
            base *= dupFactor;
        }
        final int fec = bitrateForCode(bitrateKbps);
        return com.google.common.primitives.f_2.d(base * (long) fec / 1000000L);
    }

    protected static int bitrateForSamples(int sampleRate, int bitrateKbps, int bitrateDenom) {
        // The product is computed in long. Both bounds in interpolateBitrate get the same two
        // factors, and because they are multiplied, their order does not change the result.
        long bitRate = (long) sampleRate * bitrateKbps * bitrateDenom / 1000000L;
        return com.google.common.primitives.f_2.d(bitRate);
    }

    protected int interpolateBitrate(int maxPduSize, int bitrateKbps, int bitrateDenom) {
        // The product of frameSizeFactor and maxPduSize goes to TypeCasts.clamp along with the
        // values from minBitrate and maxBitrate.
        return TypeCasts.clamp(frameSizeFactor * maxPduSize,
                bitrateForSamples(minBitrate, bitrateKbps, bitrateDenom),
                bitrateForSamples(maxBitrate, bitrateKbps, bitrateDenom));
    }

    protected static int bitrateForCode(int fecCode) {
        switch (fecCode) {
            case 5:
                return 80000;
            case 6:
            // Codes 6 and 18 share one value, and any code not listed throws
            // IllegalArgumentException.
            case 18:
                return 768000;
            case 7:
                return 192000;
            case 8:
                return 2250000;
            case 9:
                return 40000;
            case 10:
                return 100000;
            case 11:
                return 16000;
            case 12:
                return 7000;
            case 14:
                return 3062500;
            case 15:
                return 8000;
            case 16:
                return 256000;
            case 17:
                return 336000;
            default:
                throw new IllegalArgumentException();
        }
    }
}
