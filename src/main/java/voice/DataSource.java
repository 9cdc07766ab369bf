package voice;

/**
 * Audio for the tone decoder, one window at a time; getData returns Buffer.BufferData.getEmptyBuffer()
 * at the end of the data.
 */
public interface DataSource {
    Buffer.BufferData getData();

    /**
     * Gets back each window once the analyser has finished with it.
     */
    void freeData(Buffer.BufferData bufferData);
}
