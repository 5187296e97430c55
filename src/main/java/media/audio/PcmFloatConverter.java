/*
 * Audio processor that turns 24-bit and 32-bit integer PCM into float PCM. onConfigure accepts the
 * two integer encodings and asks for float output, while float input leaves the processor
 * unconfigured. queueInput then assembles each little-endian sample into a 32-bit integer, scales
 * it to a float and writes its bits into a freshly sized output buffer.
 */
package media.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

final class PcmFloatConverter extends BaseAudioProcessor {

    private static final int NAN_BITS = Float.floatToIntBits(Float.NaN);

    @Override
    public AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputFormat)
            throws AudioProcessor.UnhandledAudioFormatException {
        int encoding = inputFormat.encoding;
        // Any other encoding throws UnhandledAudioFormatException.
        if (encoding != 21 && encoding != 22 && encoding != 4) {
            throw new AudioProcessor.UnhandledAudioFormatException(inputFormat);
        }
        // Encoding 4 is the float output this processor produces.
        return encoding == 4
                ? AudioProcessor.AudioFormat.NOT_SET
                : new AudioProcessor.AudioFormat(inputFormat.sampleRate, inputFormat.channelCount,
                4);
    }

    private static void putFloatSample(int pcm32BitInt, ByteBuffer floatBuffer) {
        // Every sample reaches here as a full 32-bit integer, so one scale factor serves both
        // input widths.
        float floatValue = (float) (pcm32BitInt * 4.656612875245797e-10);
        int floatBits = Float.floatToIntBits(floatValue);
        if (floatBits == NAN_BITS) {
            floatBits = Float.floatToIntBits(0.0f);
        }
        floatBuffer.putInt(floatBits);
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        // This is a byte count, not a sample count.
        int sampleCount = limit - position;

        ByteBuffer floatBuffer;
        switch (inputAudioFormat.encoding) {
            // 24-bit samples, three bytes each
            case 21:
                // Each 3-byte sample becomes a 4-byte float, so 6 input bytes need 8 output bytes.
                floatBuffer = replaceOutputBuffer(sampleCount / 3 * 4);
                for (int i = position; i < limit; i += 3) {
                    // Placing the three bytes in the top 24 bits keeps the sign, so bytes 00 00 80
                    // give Integer.MIN_VALUE.
                    int pcm32BitInt = (inputBuffer.get(i) & 0xFF) << 8
                            | (inputBuffer.get(i + 1) & 0xFF) << 16
                            | (inputBuffer.get(i + 2) & 0xFF) << 24;
                    putFloatSample(pcm32BitInt, floatBuffer);
                }
                break;

            // 32-bit samples, four bytes each
            case 22:
                // 4 bytes in and 4 bytes out, so the size stays the same.
                floatBuffer = replaceOutputBuffer(sampleCount);
                for (int i = position; i < limit; i += 4) {
                    int pcm32BitInt = (inputBuffer.get(i) & 0xFF)
                            | (inputBuffer.get(i + 1) & 0xFF) << 8
                            | (inputBuffer.get(i + 2) & 0xFF) << 16
                            | (inputBuffer.get(i + 3) & 0xFF) << 24;
                    putFloatSample(pcm32BitInt, floatBuffer);
                }
                break;
            default:
                // onConfigure lets only these two encodings through, so other encodings are not
                // expected here.
                throw new IllegalStateException();
        }

        ((Buffer) inputBuffer).position(inputBuffer.limit());
        ((Buffer) floatBuffer).flip();
    }
}
