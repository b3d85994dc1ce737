/*
 * Copies the AMR stream to a temporary file, decodes it with MediaExtractor and a MediaCodec
 * decoder, and writes the PCM behind a 44-byte placeholder. The placeholder is overwritten with
 * the real WAV header once the data length is known. amrToWav owns the names and cleanup. Once
 * decoding is attempted, the temporary AMR file is deleted. A failed decode also deletes the
 * partial WAV and returns "" instead of throwing, while IOExceptions from the copy step still
 * propagate.
 */
package com.pelnonor.pandalibrary.record;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Turns an AMR recording into a 16-bit PCM WAV file with the platform decoder. Returns the WAV
 * path, or "" when the input cannot be decoded.
 */
public class AmrFileDecoder {
    private static final String TAG = "AmrFileDecoder";
    /**
     * This is how long each codec buffer dequeue waits, in microseconds: 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    public String amrToWav(InputStream amr, String outDir) throws IOException {
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // One millisecond stamp names both the temporary AMR file and the WAV in outDir.
        String stamp = String.valueOf(System.currentTimeMillis());
        File amrFile = new File(dir, "decode_" + stamp + ".amr");
        try (FileOutputStream out = new FileOutputStream(amrFile)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = amr.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The input stream is closed here even when copying fails, so the caller need not
            // close it.
            amr.close();
        }
        File wavFile = new File(dir, "record_" + stamp + ".wav");
        try {
            decode(amrFile, wavFile);
            return wavFile.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "decode failed", e);
            wavFile.delete();
            return "";
        } finally {
            amrFile.delete();
        }
    }

    private void decode(File amrFile, File wavFile) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try (RandomAccessFile wav = new RandomAccessFile(wavFile, "rw")) {
            extractor.setDataSource(amrFile.getAbsolutePath());
            extractor.selectTrack(0);
            MediaFormat format = extractor.getTrackFormat(0);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // Truncating drops any leftover bytes, and the 44 zero bytes reserve room for the
            // header written at the end.
            wav.setLength(0);
            wav.write(new byte[44]);
            long dataLength = 0;
            boolean inputDone = false;
            int idleAfterInput = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // Input and output share one loop. Each pass offers at most one sample and drains
                // at most one output buffer, so neither side blocks the other for long.
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // A negative size means the extractor is exhausted. An empty buffer
                        // flagged END_OF_STREAM then tells the decoder that no input follows.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    // info.offset and info.size bound the valid PCM. The buffer must be released
                    // after copying, or the decoder runs out of output buffers.
                    byte[] pcm = new byte[info.size];
                    out.position(info.offset);
                    out.get(pcm);
                    wav.write(pcm);
                    dataLength += pcm.length;
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (inputDone && outIndex == MediaCodec.INFO_TRY_AGAIN_LATER && ++idleAfterInput > 100) {
                    // the decoder gave no end-of-stream within a second of the last input
                    break;
                }
            }
            wav.seek(0);
            // Example: at 8000 Hz mono, byteRate is 16000 and block align is 2, and 32000 data
            // bytes give a RIFF size of 32036.
            wav.write(wavHeader(dataLength, sampleRate, channels));
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private static byte[] wavHeader(long dataLength, int sampleRate, int channels) {
        // The fields are little-endian, low byte first. Format code 1 is PCM and 16 is bits per
        // sample, matching the two bytes per sample that byteRate assumes.
        int byteRate = sampleRate * channels * 2;
        long riffLength = dataLength + 36;
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) riffLength, (byte) (riffLength >> 8), (byte) (riffLength >> 16), (byte) (riffLength >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                16, 0, 0, 0, 1, 0, (byte) channels, 0,
                (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                (byte) (channels * 2), 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24)
        };
    }
}
