package voice.decoder;

/**
 * The summed amplitude at one frequency pixel of a frame, with how SignalAnalyser ranked it.
 */
class FreqAmplitude {
    int frequencyY;
    float amplitude;
    int amplitudeColor;
    // 1 for the main peak, 2 for a secondary one, 0 for neither
    int peakType;
    int order;
    // amplitude relative to the frame's other peak
    float relative;

    /**
     * peakType, order and relative stay 0 until SignalAnalyser ranks the peak.
     */
    FreqAmplitude(int frequencyY, float amplitude, int amplitudeColor) {
        this.frequencyY = frequencyY;
        this.amplitude = amplitude;
        this.amplitudeColor = amplitudeColor;
    }
}
