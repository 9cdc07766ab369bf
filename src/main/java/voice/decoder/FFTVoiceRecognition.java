package voice.decoder;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import voice.Buffer;
import voice.DataSource;

/**
 * Decodes tones: takes the FFT magnitudes of each window that the data source gives and hands them
 * to a SignalAnalyser, which reports what it recognises to the listener.
 */
public class FFTVoiceRecognition {

    public interface RecognitionListener {
        void onStartRecognition();

        void onStopRecognition(int result, int[] data, int dataLen);
    }

    private final DataSource dataSource;
    private final int fftSize;
    final SignalAnalyser signalAnalyser;
    private final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

    /**
     * freqs is the tone table, header first and tail last; fftSize is the window the data source
     * gives (a power of two) and overlap how many samples of it the previous window held.
     */
    public FFTVoiceRecognition(DataSource dataSource, int[] freqs, int fftSize, int overlap) {
        this.dataSource = dataSource;
        this.fftSize = fftSize;
        // The first and last entries of freqs are the header and tail tones, so freqs must not be
        // empty.
        signalAnalyser = new SignalAnalyser(freqs, freqs[0], freqs[freqs.length - 1], fftSize, overlap);
        signalAnalyser.setFreqs(freqs);
    }

    public void setListener(RecognitionListener listener) {
        signalAnalyser.setListener(listener);
    }

    /**
     * Reads the data source to its end, one window at a time, then ends the recognition.
     */
    public void recognize() {
        double[] window = new double[fftSize];
        // Real input gives a mirrored spectrum, so only the first fftSize/2 bins are kept; bin i
        // is i × sampleRate / fftSize Hz, e.g. bin 100 of 4096 at 44100 Hz is about 1077 Hz.
        float[] magnitudes = new float[fftSize / 2];
        for (Buffer.BufferData buffer = dataSource.getData(); buffer != Buffer.BufferData.getEmptyBuffer();
             buffer = dataSource.getData()) {
            for (int i = 0; i < fftSize; i++) {
                // floatData must hold at least fftSize samples, and the transformer throws unless
                // fftSize is a power of two.
                window[i] = buffer.floatData[i];
            }
            Complex[] spectrum = transformer.transform(window, TransformType.FORWARD);
            for (int i = 0; i < magnitudes.length; i++) {
                magnitudes[i] = (float) spectrum[i].abs();
            }
            // The same magnitudes array is passed every time and is overwritten by the next
            // window.
            signalAnalyser.analyFFT(new AudioData(buffer.floatData), magnitudes, fftSize);
            // Freed only after analyFFT, because analyFFT reads the samples.
            dataSource.freeData(buffer);
        }
        // Null audio and magnitudes tell the analyser that the data has ended.
        signalAnalyser.analyFFT(null, null, fftSize);
    }
}
