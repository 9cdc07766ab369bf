package voice.decoder;

/**
 * A frame's wall-clock time in milliseconds and its main (p1) and accepted second (p2) peak.
 */
class EventInfo {
    long timeIdx;
    FreqAmplitude p1;
    FreqAmplitude p2;

    /**
     * Holds the same FreqAmplitude objects, so later changes to them show here.
     */
    EventInfo(long time, FreqAmplitude p1, FreqAmplitude p2) {
        this.timeIdx = time;
        this.p1 = p1;
        this.p2 = p2;
    }
}
