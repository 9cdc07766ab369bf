package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays data as tones: the header tone, each byte's two hex digits (high first) as tone digit + 1,
 * a digit equal to the one before as the repeat tone (unless the tone before is already the repeat
 * tone), then the tail tone. Each tone lasts 65 ms; 44100 Hz mono 16-bit PCM.
 */
public class VoicePlayer {
    private static final int SAMPLE_RATE = 44100;
    /**
     * 44100 × 65 / 1000 = 2866 samples (rounded down), which is 5732 bytes of 16-bit PCM.
     */
    private static final int TONE_SAMPLES = SAMPLE_RATE * 65 / 1000;
    /**
     * These are tone indexes into freqs; digits use 1 to 16, so freqs needs at least 19 entries
     * and must be set before play.
     */
    private static final int HEADER = 0;
    private static final int REPEAT = 17;
    private static final int TAIL = 18;
    private static final double AMPLITUDE = 16000;

    private int[] freqs;
    /**
     * The thread now playing; stop or a new play replaces it, and the old one ends at its next write.
     */
    private volatile Thread playThread;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    /**
     * Plays the data playCount times with muteInterval ms of quiet between, on its own thread.
     */
    public void play(byte[] data, int playCount, int muteInterval) {
        byte[] tones = toPcm(data);
        // 16-bit mono: 3000 ms gives 44100 × 3 × 2 = 264600 bytes of zeros.
        byte[] quiet = new byte[SAMPLE_RATE * muteInterval / 1000 * 2];
        Thread thread = new Thread(() -> {
            // The buffer holds at least one tone's bytes, which is the amount write hands over at
            // a time.
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(TONE_SAMPLES * 2,
                    AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
                    AudioTrack.MODE_STREAM);
            track.play();
            for (int i = 0; i < playCount && isPlaying(); i++) {
                if (i > 0) {
                    write(track, quiet);
                }
                write(track, tones);
            }
            track.stop();
            track.release();
        });
        // Set before start so the new thread sees itself as current; the same assignment makes any
        // older thread stop.
        playThread = thread;
        thread.start();
    }

    public void stop() {
        playThread = null;
    }

    private boolean isPlaying() {
        return playThread == Thread.currentThread();
    }

    /**
     * Writes one tone's length at a time, so that a stop takes effect within a tone.
     */
    private void write(AudioTrack track, byte[] pcm) {
        for (int offset = 0; offset < pcm.length && isPlaying(); offset += TONE_SAMPLES * 2) {
            track.write(pcm, offset, Math.min(TONE_SAMPLES * 2, pcm.length - offset));
        }
    }

    private byte[] toPcm(byte[] data) {
        int[] tones = new int[data.length * 2 + 2];
        int count = 0;
        tones[count++] = HEADER;
        int preDigit = -1;
        for (byte b : data) {
            for (int digit : new int[]{(b >> 4) & 0xf, b & 0xf}) {
                // preDigit starts at -1, so the first digit is never a repeat; e.g. bytes 0x11
                // 0x11 give tones 2, 17, 2, 17.
                tones[count] = digit == preDigit && tones[count - 1] != REPEAT ? REPEAT : digit + 1;
                count++;
                preDigit = digit;
            }
        }
        // count is now 2 × data.length + 1, the last slot, so 14 bytes make 30 tones.
        tones[count] = TAIL;

        // The phase runs on from tone to tone, so no click marks the change of tone.
        byte[] pcm = new byte[tones.length * TONE_SAMPLES * 2];
        double phase = 0;
        for (int t = 0; t < tones.length; t++) {
            double step = 2 * Math.PI * freqs[tones[t]] / SAMPLE_RATE;
            for (int i = 0; i < TONE_SAMPLES; i++) {
                // An amplitude of 16000 keeps every sample within the short range.
                short sample = (short) (AMPLITUDE * Math.sin(phase));
                phase += step;
                int at = (t * TONE_SAMPLES + i) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }
}
