package media.audio;

import static org.junit.Assert.assertThrows;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;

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
}
