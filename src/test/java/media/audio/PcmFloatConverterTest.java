/*
 * Checks that PcmFloatConverter refuses 16-bit input when configured and turns 24-bit PCM into
 * float samples.
 */
package media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PcmFloatConverterTest {

    @Test
    public void sixteenBitPcmIsRefusedWhenConfigured() {
        PcmFloatConverter converter = new PcmFloatConverter();
        assertThrows(AudioProcessor.UnhandledAudioFormatException.class,
                () -> converter.configure(new AudioProcessor.AudioFormat(44100, 2, C.ENCODING_PCM_16BIT)));
    }

    @Test
    public void twentyFourBitPcmIsConvertedToFloat() throws Exception {
        PcmFloatConverter converter = new PcmFloatConverter();
        converter.configure(new AudioProcessor.AudioFormat(44100, 1, C.ENCODING_PCM_24BIT));
        // Under the AudioProcessor contract, flush after configure makes the new format active
        // before any input is queued.
        converter.flush();
        // one little-endian sample of 0x400000, half of full scale
        converter.queueInput(ByteBuffer.wrap(new byte[] {0, 0, 0x40}));
        // 0x400000 over the 24-bit full scale of 0x800000 gives 0.5, and the zero delta demands
        // exactly that value.
        assertEquals(0.5f, converter.getOutput().getFloat(), 0f);
    }
}
