package voice.decoder;

import static org.junit.Assert.assertTrue;

import com.dralenex.camera.CameraConfig;

import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import voice.WavFileDataSource;
import voice.decoder.fft.AudioFormat;

/**
 * Test helper: records what CameraConfig plays, as a microphone beside the phone would, and decodes
 * a recording with the app's own decoder.
 */
public class Tones {
    /**
     * 19 frequencies, 6500 to 10100 Hz in 200 Hz steps. An index in decode's output is a position
     * here: 18 gives 6500 + 200*18 = 10100 Hz.
     */
    public static final int[] FREQS = new int[19];

    static {
        for (int i = 0; i < FREQS.length; i++) {
            FREQS[i] = 6500 + 200 * i;
        }
    }

    /**
     * Runs CameraConfig.config and returns the PCM it writes to the AudioTrack, once that reaches
     * expectedBytes (or 10 s pass); then cancels the rest.
     */
    public static byte[] record(String ssid, String password, int expectedBytes) throws InterruptedException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Called on the playing thread. The lock also guards size() and the final copy.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (pcm) {
                pcm.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            assertTrue(CameraConfig.config(ssid, password));
            // Polls at most 1000 times 10 ms, which is 10 s.
            for (int i = 0; i < 1000 && size(pcm) < expectedBytes; i++) {
                Thread.sleep(10);
            }
            // Writes arrive in chunks, so the result can be longer than expectedBytes, or shorter
            // after a timeout.
            synchronized (pcm) {
                return pcm.toByteArray();
            }
        } finally {
            // Done even on failure, so playback stops and later recordings do not collect this
            // one's audio.
            CameraConfig.configCancel();
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    private static int size(ByteArrayOutputStream pcm) {
        synchronized (pcm) {
            return pcm.size();
        }
    }

    /**
     * Saves 44100 Hz mono 16-bit PCM as a WAV file.
     */
    public static File wav(byte[] pcm) throws IOException {
        // The canonical 44-byte PCM header, little-endian as RIFF requires.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 + data. The byte rate is
        // 44100*2 = 88200, and the block align is 2 for one 16-bit channel.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(44100 * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        File file = File.createTempFile("tones", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), header.array());
        Files.write(file.toPath(), pcm, java.nio.file.StandardOpenOption.APPEND);
        return file;
    }

    /**
     * Decodes a WAV file; each recognition's result code, and for a success its tone indices, in
     * the order they end.
     */
    public static List<String> decode(File wav) throws IOException {
        // Null leaves the analyser's own protocol length.
        return decode(wav, null);
    }

    /**
     * The same, with the analyser told how many tones a block holds.
     */
    static List<String> decode(File wav, Integer protocolLength) throws IOException {
        List<String> results = new ArrayList<>();
        // The frequency order in FREQS decides which index each tone decodes to.
        FFTVoiceRecognition recognition = new FFTVoiceRecognition(
                new WavFileDataSource(wav.getPath(), 2048, 1536, new AudioFormat(16, 1)), FREQS, 2048, 1536);
        if (protocolLength != null) {
            recognition.signalAnalyser.setProtocolLength(protocolLength);
        }
        recognition.setListener(new FFTVoiceRecognition.RecognitionListener() {
            @Override
            public void onStartRecognition() {
            }

            @Override
            public void onStopRecognition(int result, int[] data, int dataLen) {
                // Only the first dataLen entries of data are valid. When data is null, the result
                // is the code alone.
                results.add(result + (data == null ? "" : " " + Arrays.toString(Arrays.copyOf(data, dataLen))));
            }
        });
        // results is returned as soon as recognize returns, so only callbacks made before then are
        // counted.
        recognition.recognize();
        return results;
    }
}
