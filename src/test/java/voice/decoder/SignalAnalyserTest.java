/*
 * Checks the tone decoder against PCM that CameraConfig actually plays, recorded through Tones. A
 * tone cut short inside a block must still decode, while random noise and a block without its
 * first and last tones must not succeed. WavFileDataSource must refuse any file that is not mono
 * 44100 Hz 16-bit WAV.
 */
package voice.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import voice.WavFileDataSource;
import voice.decoder.fft.AudioFormat;

@RunWith(RobolectricTestRunner.class)
public class SignalAnalyserTest {
    /**
     * One 65 ms tone: 44100 * 65 / 1000 = 2866 samples (integer division), times 2 bytes = 5732
     * bytes.
     */
    private static final int TONE_BYTES = 44100 * 65 / 1000 * 2;
    /**
     * The 30 tone indices, one per tone, that a full block for this ssid and password decodes to.
     */
    private static final String BLOCK = "[0, 11, 5, 6, 15, 7, 1, 13, 2, 3, 17, 4, 16, 8, 4, 7, 6, 7, 4, 8, 3, 7, 6, 8, 5, 4, 9, 4, 9, 18]";

    private static byte[] block() throws InterruptedException {
        // copyOf cuts the recording to exactly 30 tones, or pads it with zero bytes if it came out
        // shorter.
        return java.util.Arrays.copyOf(Tones.record("a4:5e:60:c1:22:3f", "secret88", 30 * TONE_BYTES), 30 * TONE_BYTES);
    }

    @Test
    public void aShortenedToneIsFilledInWithItsOwnFrequency() throws Exception {
        byte[] pcm = block();
        // Silences tone 5 from 882 samples (20 ms) in up to the start of tone 6, which is bytes
        // 30424 to 34392.
        java.util.Arrays.fill(pcm, 5 * TONE_BYTES + 882 * 2, 6 * TONE_BYTES, (byte) 0);
        assertEquals(Collections.singletonList("0 " + BLOCK), Tones.decode(Tones.wav(pcm), 30));
    }

    @Test
    public void noTonesOrNoHeaderAndTailGiveNoSuccess() throws Exception {
        byte[] noise = new byte[44100 * 2];
        // The fixed seed gives the same noise on every run.
        new Random(1).nextBytes(noise);
        assertEquals(Collections.emptyList(), Tones.decode(Tones.wav(noise)));

        byte[] pcm = block();
        // Drops the first and last tone, so 28 tones remain.
        byte[] middle = java.util.Arrays.copyOfRange(pcm, TONE_BYTES, 29 * TONE_BYTES);
        assertEquals(Collections.singletonList(String.valueOf(SignalAnalyser.Recog_NotHeaderOrTail)),
                Tones.decode(Tones.wav(middle)));
    }

    @Test
    public void aFileThatIsNotMono44100Hz16BitWaveIsRefused() throws Exception {
        File file = File.createTempFile("not", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), "not a wave file".getBytes());
        assertThrows(IOException.class, () -> new WavFileDataSource(file.getPath(), 2048, 1536, new AudioFormat(16, 1)));

        File stereo = Tones.wav(new byte[44100 * 2]);
        byte[] bytes = Files.readAllBytes(stereo.toPath());
        // Offset 22 is the low byte of the channel count in the header that wav() writes. Setting
        // it to 2 makes the file claim stereo.
        bytes[22] = 2;
        Files.write(stereo.toPath(), bytes);
        assertThrows(IOException.class, () -> new WavFileDataSource(stereo.getPath(), 2048, 1536, new AudioFormat(16, 1)));
    }
}
