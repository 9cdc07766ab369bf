package voice.decoder.fft;

/**
 * The layout of PCM samples: bits per sample and channels, signed and little-endian.
 */
public class AudioFormat {
    private final int sampleSizeInBits;
    private final int channels;

    public AudioFormat(int sampleSizeInBits, int channels) {
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
    }

    public int getSampleSizeInBits() {
        return sampleSizeInBits;
    }

    /**
     * Bytes of one sample across all channels, e.g. 2 for 16-bit mono.
     */
    public int getFrameSize() {
        // Bits round up to whole bytes: 12-bit stereo gives 2 × 2 = 4.
        return channels * ((sampleSizeInBits + 7) / 8);
    }
}
