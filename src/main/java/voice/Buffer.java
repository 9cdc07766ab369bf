/*
 * Raw and float audio windows, with one shared zero-length instance marking the end of the data.
 */
package voice;

public class Buffer {
    public static class BufferData {
        /**
         * Readers test for it by identity, not by size.
         */
        private static final BufferData EMPTY = new BufferData(0);

        public byte[] mData;
        public float[] floatData;

        public BufferData(int size) {
            mData = new byte[size];
        }

        /**
         * The end-of-data marker.
         */
        public static BufferData getEmptyBuffer() {
            return EMPTY;
        }
    }
}
