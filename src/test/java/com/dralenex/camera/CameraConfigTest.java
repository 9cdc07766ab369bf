/*
 * Robolectric tests of sound pairing through CameraConfig. Tones.record turns a BSSID and a
 * password into PCM of a set length, and Tones.decode reads tone lists back from a WAV. The tests
 * cover the tone encoding, the repeat-tone rule, and two behaviours: empty input plays nothing,
 * and configCancel stops playback.
 */
package com.dralenex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import voice.decoder.Tones;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigTest {
    /**
     * One 65 ms tone at 44100 Hz in 16-bit mono: 2866 samples times 2 bytes gives 5732 bytes.
     */
    private static final int TONE_BYTES = 44100 * 65 / 1000 * 2;
    /**
     * Three seconds of silence, the gap between plays.
     */
    private static final int QUIET_BYTES = 44100 * 3 * 2;

    @Test
    public void configPlaysWifiAsTonesThatDecodeFiveTimes() throws Exception {
        // Five plays of 30 tones each, with four gaps between them. The 6 MAC bytes and 8 password
        // bytes give 28 digit tones, plus the header and the tail.
        byte[] pcm = Tones.record("a4:5e:60:c1:22:3f", "secret88", 5 * 30 * TONE_BYTES + 4 * QUIET_BYTES);
        assertEquals(5 * 30 * TONE_BYTES + 4 * QUIET_BYTES, pcm.length);
        // Each digit maps to its value + 1: for example a4 gives 11 and 5. The MAC's 22 gives 3
        // and then the repeat tone 17.
        assertEquals(Collections.nCopies(5, "0 [0, 11, 5, 6, 15, 7, 1, 13, 2, 3, 17, 4, 16, 8, 4, 7, 6, 7, 4, 8, 3, 7, 6, 8, 5, 4, 9, 4, 9, 18]"),
                Tones.decode(Tones.wav(pcm)));
    }

    @Test
    public void aRepeatedDigitPlaysTheRepeatToneButNeverTwiceInARow() throws Exception {
        byte[] pcm = Tones.record("11:11:00:00:ee:ee", "3333DDDD", 30 * TONE_BYTES);
        // In "11", the first 1 gives 2 and the second gives the repeat tone 17. The next equal
        // digit follows a 17, so it plays 2 again instead of a second 17.
        assertEquals(Collections.singletonList("0 [0, 2, 17, 2, 17, 1, 17, 1, 17, 15, 17, 15, 17, 4, 17, 4, 17, 4, 17, 4, 17, 5, 17, 5, 17, 5, 17, 5, 17, 18]"),
                Tones.decode(Tones.wav(Arrays.copyOf(pcm, 30 * TONE_BYTES))));
    }

    @Test
    public void emptyWifiPlaysNothingAndCancelStopsPlaying() throws Exception {
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            written.addAndGet(data.length);
            // Cancelling inside the first write callback is why exactly one tone's worth of bytes
            // is expected below.
            CameraConfig.configCancel();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // An empty BSSID or an empty password makes config return false; the 200 ms wait
            // checks that nothing was written.
            assertFalse(CameraConfig.config("", "secret88"));
            assertFalse(CameraConfig.config("a4:5e:60:c1:22:3f", ""));
            Thread.sleep(200);
            assertEquals(0, written.get());

            assertTrue(CameraConfig.config("a4:5e:60:c1:22:3f", "secret88"));
            // Playback runs on another thread, so the test polls for up to about 10 s until the
            // first write arrives.
            for (int i = 0; i < 1000 && written.get() == 0; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
            assertEquals(TONE_BYTES, written.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
