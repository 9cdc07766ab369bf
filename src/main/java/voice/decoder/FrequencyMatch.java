package voice.decoder;

/**
 * A frame, by its index, at which a tracked frequency matched.
 */
class FrequencyMatch {
    /**
     * A frame index here, unlike the milliseconds held in EventInfo.
     */
    long timeIdx;
    FreqAmplitude frequency;

    FrequencyMatch(long timeIdx, FreqAmplitude frequency) {
        this.timeIdx = timeIdx;
        this.frequency = frequency;
    }
}
