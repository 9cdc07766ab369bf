package voice.decoder;

/**
 * One window of samples handed to SignalAnalyser.analyFFT with its FFT magnitudes.
 */
public class AudioData {
    public final float[] samples;

    public AudioData(float[] samples) {
        // Keeps the caller's array itself, not a copy.
        this.samples = samples;
    }
}
