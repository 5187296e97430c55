/*
 * Reads the fields of a DTS frame header. The first byte picks one of the four sync-word layouts
 * accepted by isSyncWord, each of which puts the same fields at different byte positions. The
 * frame-length and frame-size helpers read raw bytes directly for each layout. buildFormat instead
 * normalizes the frame into a plain bit stream through toBitStream, then reads channel,
 * sample-rate, bitrate and LFE fields into a Format.
 */
package media.audio;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableBitArray;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Parses the header of a DTS frame. */
public final class DtsHeaderParser {

  /**
   * Indexed by the channel code read in buildFormat, and the low-frequency flag may add one more
   * channel.
   */
  private static final int[] channelCountTable =
      new int[] {1, 2, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 6, 7, 8, 8};
  /**
   * Codes whose entry is -1 pass through as a sample rate of -1.
   */
  private static final int[] sampleRateTable =
      new int[] {-1, 8000, 16000, 32000, -1, -1, 11025, 22050, 44100, -1, -1, 12000, 24000,
          48000, -1, -1};
  /**
   * 29 entries for a 5-bit code. Codes 29 to 31 have no entry and become -1 in buildFormat.
   */
  private static final int[] bitrateTable =
      new int[] {
        64, 112, 128, 192, 224, 256, 384, 448, 512, 640,
        768, 896, 1024, 1152, 1280, 1536, 1920, 2048, 2304, 2560,
        2688, 2816, 2823, 2944, 3072, 3840, 4096, 6144, 7680
      };

  /**
   * Returns whether the given value is a DTS sync word.
   */
  public static boolean isSyncWord(int word) {
    return word == 0x7ffe8001
        || word == 0xfe7f0180
        || word == 0x1fffe800
        || word == 0xff1f00e8;
  }

    public static int frameLengthFromBuffer(ByteBuffer buffer) {
        int position = buffer.position();

        // Uses absolute gets, so the buffer's position is not moved.
        byte firstByte = buffer.get(position);
        int hi;
        int lo;
        if (firstByte != (byte) 0xFE) {
            if (firstByte != (byte) 0xFF) {
                if (firstByte != (byte) 0x1F) {
                    // Each branch joins a high part and a low part into one 7-bit field. The 0xFE
                    // layout reads bytes 4 and 5 in the opposite order from the 0x7F one.
                    hi = (buffer.get(position + 4) & 0x01) << 6;
                    lo = (buffer.get(position + 5) & 0xFC) >> 2;
                } else {
                    hi = (buffer.get(position + 5) & 0x07) << 4;
                    lo = (buffer.get(position + 6) & 0x3C) >> 2;
                }
            } else {
                hi = (buffer.get(position + 4) & 0x07) << 4;
                lo = (buffer.get(position + 7) & 0x3C) >> 2;
            }
        } else {
            hi = (buffer.get(position + 5) & 0x01) << 6;
            lo = (buffer.get(position + 4) & 0xFC) >> 2;
        }

        // A field value of 15 gives (1 + 15) * 32 = 512.
        return (1 + (hi | lo)) * 32;
    }

    public static int parseFrameSize(byte[] buffer) {
        int headerSize;
        int fsize;

        byte first = buffer[0];
        if (first != (byte) 0xFE) {
            if (first != (byte) 0xFF) {
                if (first != (byte) 0x1F) {
                    headerSize = 10;
                    // Builds a 14-bit field from three bytes, at positions that depend on the
                    // layout.
                    fsize = ((buffer[5] & 0x03) << 12) | ((buffer[6] & 0xFF) << 4) | ((buffer[7] & 0xF0) >> 4);
                } else {
                    headerSize = 12;
                    fsize = ((buffer[6] & 0x3) << 12) | ((buffer[7] & 0xFF) << 4) | ((buffer[8] & 0x3C) >> 2);
                }
            } else {
                headerSize = 12;
                fsize = ((buffer[7] & 0x3) << 12) | ((buffer[6] & 0xFF) << 4) | ((buffer[9] & 0x3C) >> 2);
            }
        } else {
            headerSize = 10;
            fsize = ((buffer[4] & 0x3) << 12) | ((buffer[7] & 0xFF) << 4) | ((buffer[6] & 0xF0) >> 4);
        }

        ++fsize;
        // The 12-byte header layouts are scaled by 16/14, so a field of 1399 becomes 1400 and then
        // 1600. The 10-byte layouts are returned as read.
        return headerSize == 12 ? fsize * 16 / 14 : fsize;
    }

    /**
     * Same computation as frameLengthFromBuffer, but on an array starting at index 0.
     */
    public static int frameLengthFromArray(byte[] data) {
        int hi;
        int lo;

        byte first = data[0];
        if (first != (byte) 0xFE) {
            if (first != (byte) 0xFF) {
                if (first != (byte) 0x1F) {
                    hi = (data[4] & 0x01) << 6;
                    lo = (data[5] & 0xFC) >> 2;
                } else {
                    hi = (data[5] & 0x07) << 4;
                    lo = (data[6] & 0x3C) >> 2;
                }
            } else {
                hi = (data[4] & 0x07) << 4;
                lo = (data[7] & 0x3C) >> 2;
            }
        } else {
            hi = (data[5] & 0x01) << 6;
            lo = (data[4] & 0xFC) >> 2;
        }

        return (1 + (hi | lo)) * 32;
    }

    private static ParsableBitArray toBitStream(byte[] source) {
        // Already in the 0x7F layout, so the array is wrapped as is, with no copy.
        if (source[0] == (byte) 0x7F) {
            return new ParsableBitArray(source);
        }

        // The other layouts are rewritten in a copy, so the caller's array is left unchanged.
        byte[] copy = Arrays.copyOf(source, source.length);
        if (isSwappedFormat(copy)) {
            // Swaps each byte pair, and a trailing odd byte stays in place. After swapping, the
            // 0xFF layout starts with 0x1F.
            for (int index = 0; index < copy.length - 1; index += 2) {
                byte temp = copy[index];
                copy[index] = copy[index + 1];
                copy[index + 1] = temp;
            }
        }

        ParsableBitArray wrapper = new ParsableBitArray(copy);
        // Keeps 14 of every 16 bits. Reads run ahead of writes in the same array, so packing in
        // place does not overwrite bits that are still unread.
        if (copy[0] == (byte) 0x1F) {
            ParsableBitArray probe = new ParsableBitArray(copy);
            while (probe.bitsLeft() >= 16) {
                probe.skipBits(2);
                wrapper.putInt(probe.readBits(14), 14);
            }
        }

        // Rewinds to the start so reading begins at the packed data.
        wrapper.reset(copy);
        return wrapper;
    }

    private static boolean isSwappedFormat(byte[] buffer) {
        byte first = buffer[0];
        return first == (byte) 0xFE || first == (byte) 0xFF;
    }

    public static Format buildFormat(byte[] frameData, String trackId,
                                     String language, DrmInitData drmInitData) {
        ParsableBitArray bitStream = toBitStream(frameData);
        // Skips the 60 bits before the channel field.
        bitStream.skipBits(60);

        int channelIndex = bitStream.readBits(6);
        int channelCount = channelCountTable[channelIndex];

        int sampleRateCode = bitStream.readBits(4);
        int sampleRate = sampleRateTable[sampleRateCode];

        int bitrateCodeSize = 5;
        int bitrateCode = bitStream.readBits(bitrateCodeSize);
        int bitrate;
        if (bitrateCode >= bitrateTable.length) {
            bitrate = -1;
        } else {
            // Code 0 gives 64 * 1000 / 2 = 32000.
            bitrate = bitrateTable[bitrateCode] * 1000 / 2;
        }

        bitStream.skipBits(10);

        // Any nonzero value adds one channel, so channel code 9 (5 channels) becomes 6.
        boolean lfePresent = bitStream.readBits(2) > 0;

        channelCount += lfePresent ? 1 : 0;

        return new Format.Builder()
            .setId(trackId)
            .setSampleMimeType("audio/vnd.dts")
            .setAverageBitrate(bitrate)
            .setChannelCount(channelCount)
            .setSampleRate(sampleRate)
            .setDrmInitData(drmInitData)
            .setLanguage(language)
            .build();
    }
}
