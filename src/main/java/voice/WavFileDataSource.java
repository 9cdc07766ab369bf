/*
 * Reads a mono, 16-bit, 44100 Hz WAV file through WaveFile and hands it out as a run of
 * overlapping float windows. The constructor sizes one reusable BufferData to a window of step
 * plus overlap frames. The first getData call fills the whole window, and each later call keeps
 * the last overlap and appends one new step, in both the byte and the float arrays. The same
 * buffer comes back on every call, so a caller must finish with one window before asking for the
 * next.
 */
package voice;

import java.io.IOException;

import voice.decoder.fft.AudioFloatConverter;
import voice.decoder.fft.AudioFormat;

/**
 * 读取wav文件的数据源
 */
public class WavFileDataSource implements DataSource {
    private WaveFile waveFile;
    int floatStepSize;
    int floatOverlapSize;
    int byteStepSize;
    int byteOverlapSize;
    int waveDataPos;
    Buffer.BufferData bufferData;
    AudioFloatConverter converter;

    public WavFileDataSource(String path, int floatWindowsSize, int floatOverlap, AudioFormat audioFormat)
            throws IOException {
        waveFile = new WaveFile(path);

        if (waveFile.getNumChannels() != 1 || waveFile.getBitPerSample() != 16
                || waveFile.getSampleRate() != 44100) {
            throw new IOException("只支持wav格式为44100采样率，单声道，16位精度");
        }

        // 计算步长与重叠部分的大小
        floatStepSize = floatWindowsSize - floatOverlap;
        floatOverlapSize = floatOverlap;

        // Byte sizes use the frame size of audioFormat: a window of 1024 with overlap 512 and
        // 2-byte frames gives a step of 512 floats, or 1024 bytes, plus 1024 overlap bytes.
        byteStepSize = floatStepSize * audioFormat.getFrameSize();
        byteOverlapSize = floatOverlapSize * audioFormat.getFrameSize();

        waveDataPos = 0;
        bufferData = new Buffer.BufferData(byteStepSize + byteOverlapSize);
        bufferData.floatData = new float[floatStepSize + floatOverlapSize];
        converter = AudioFloatConverter.getConverter(audioFormat);
    }

    @Override
    public Buffer.BufferData getData() {
        if (waveDataPos == 0) {
            // A file shorter than one full window yields only empty buffers, since waveDataPos
            // stays at 0.
            if (byteStepSize + byteOverlapSize > waveFile.getDataLen()) {
                return Buffer.BufferData.getEmptyBuffer();
            }
            System.arraycopy(waveFile.getData(), 0, bufferData.mData, waveDataPos, byteStepSize + byteOverlapSize);
            converter.toFloatArray(bufferData.mData, 0, bufferData.floatData, 0, floatStepSize + floatOverlapSize);
            waveDataPos += (byteStepSize + byteOverlapSize);
        } else {
            // 已经读取到文件尾
            if (waveDataPos + byteStepSize > waveFile.getDataLen()) {
                // A last step that is only part full is dropped.
                return Buffer.BufferData.getEmptyBuffer();
            }

            // The window is exactly step plus overlap, so its last overlap bytes start at
            // byteStepSize; they move to the front, and the floats do the same, so only the new
            // step needs converting.
            System.arraycopy(bufferData.mData, byteStepSize, bufferData.mData, 0, byteOverlapSize);
            System.arraycopy(waveFile.getData(), waveDataPos, bufferData.mData, byteOverlapSize, byteStepSize);
            System.arraycopy(bufferData.floatData, floatStepSize, bufferData.floatData, 0, floatOverlapSize);
            converter.toFloatArray(bufferData.mData, byteOverlapSize, bufferData.floatData, floatOverlapSize, floatStepSize);
            waveDataPos += byteStepSize;
        }

        return bufferData;
    }

    @Override
    public void freeData(Buffer.BufferData bufferData) {
        // 缓冲区重复使用，无需释放
    }
}
