package voice.decoder.fft;

/**
 * Turns 16-bit little-endian signed PCM into floats in [-1, 1).
 */
public class AudioFloatConverter {

    /**
     * Returns null for a format other than 16-bit samples.
     */
    public static AudioFloatConverter getConverter(AudioFormat format) {
        return format.getSampleSizeInBits() == 16 ? new AudioFloatConverter() : null;
    }

    /**
     * inOffset counts bytes, while outOffset and outLen count samples.
     */
    public void toFloatArray(byte[] in, int inOffset, float[] out, int outOffset, int outLen) {
        for (int i = 0; i < outLen; i++) {
            int b = inOffset + i * 2;
            // The low byte is masked and the high byte keeps its sign: bytes 00 80 give -1.0, and
            // ff 7f give 0.99997.
            out[outOffset + i] = (short) ((in[b] & 0xff) | (in[b + 1] << 8)) / 32768f;
        }
    }
}
