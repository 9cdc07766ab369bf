/*
 * Reads a whole RIFF/WAVE file into memory and walks its chunks after the 12-byte header. It takes
 * the channel count, sample rate and bit depth from the fmt chunk and copies the bytes of the data
 * chunk. The walk stops at the first data chunk, so a fmt chunk placed after it is never read and
 * the constructor throws.
 */
package voice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * A RIFF/WAVE file read whole: its format and the bytes of its data chunk.
 */
public class WaveFile {
    private int numChannels;
    private int sampleRate;
    private int bitPerSample;
    private byte[] data;

    public WaveFile(String path) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        // A file under 12 bytes cannot hold the header words checked here, so it is rejected
        // before any read.
        if (file.remaining() < 12 || file.getInt(0) != 0x46464952 || file.getInt(8) != 0x45564157) {
            throw new IOException("not a RIFF/WAVE file: " + path);
        }
        file.position(12);
        while (file.remaining() >= 8 && data == null) {
            int id = file.getInt();
            int size = file.getInt();
            // A negative size (a length above Integer.MAX_VALUE) or one running past the end is
            // clamped to the bytes that remain, so a truncated data chunk still yields its bytes.
            if (size < 0 || size > file.remaining()) {
                size = file.remaining();
            }
            if (id == 0x20746d66) { // "fmt "
                // Absolute reads at +2, +4 and +14 into the fmt body leave the position at the
                // start of the chunk body, so the skip below still works.
                numChannels = file.getShort(file.position() + 2);
                sampleRate = file.getInt(file.position() + 4);
                bitPerSample = file.getShort(file.position() + 14);
            } else if (id == 0x61746164) { // "data"
                data = Arrays.copyOfRange(file.array(), file.position(), file.position() + size);
            }
            // Chunks are padded to an even size.
            file.position(Math.min(file.limit(), file.position() + size + (size & 1)));
        }
        if (data == null || sampleRate == 0) {
            throw new IOException("no fmt or data chunk: " + path);
        }
    }

    public int getNumChannels() {
        return numChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitPerSample() {
        return bitPerSample;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLen() {
        return data.length;
    }
}
