/*
 * Wraps an Android MediaCodec AAC encoder that turns raw 16-bit mono PCM into compressed audio.
 * The constructor picks and configures the codec, start() starts it, encode() queues PCM chunks
 * with their timestamps, and release() stops and frees it, so calls must run in that order. A
 * zero-length encode() marks end of stream. Encoded output is not read here: AudioWriter.drain
 * pulls it from the same codec field. Failures while creating, starting or releasing go to the
 * ErrorListener instead of being thrown, and if creation fails, codec stays null.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AudioEncoder {
    private static final Logger logger = LoggerFactory.getLogger("AudioEncoder");
    static final int DEFAULT_SAMPLING_RATE = 44100;
    /**
     * Timeout that AudioWriter.drain passes to dequeueOutputBuffer, 50 ms per wait.
     */
    static final long TIMEOUT_US = 50000L;

    private final ErrorListener listener;

    /**
     * Package-visible so AudioWriter.drain can read output from the same codec instance that
     * encode() feeds.
     */
    @SuppressLint("NewApi")
    MediaCodec codec;

    @SuppressLint("NewApi")
    AudioEncoder(ErrorListener listener) {
        this.listener = listener;

        try {
            codec = AudioEncoder.createEncoder();
        } catch (IOException e) {
            listener.onError("Error preparing the codec", e);
        }
    }

    // Presentation time in microseconds of the given buffer number
    static long getPTSUs(long frameCount) {
        // Each frame is one AudioReader chunk of 2940 bytes, which is 1470 samples or about 33.3
        // ms at 44.1 kHz, so frame 3 maps to 99999 µs.
        return frameCount * 33333L;
    }

    @SuppressLint("NewApi")
    private static MediaCodec createEncoder() throws IOException {
        MediaCodec codec;
        // selectedCodec is used only for the debug log below; the codec itself comes from
        // createEncoderByType.
        MediaCodecInfo selectedCodec = null;
        String mimeType = "audio/mp4a-latm";
        int channel = 1;
        int samplingRate = 44100;
        int bitRate = 64000;

        // The labelled break leaves both loops at the first encoder that lists the MIME type.
        codecLoop:
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String t : types) {
                if (t.equalsIgnoreCase(mimeType)) {
                    selectedCodec = codecInfo;
                    break codecLoop;
                }
            }
        }


        logger.debug("#prepareCodec: selected {}", selectedCodec.getName());

        MediaFormat format = MediaFormat.createAudioFormat(mimeType,
                samplingRate,
                channel);

        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel);

        // Matches the reader's chunk size, so one read always fits in one codec input buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AudioReader.DEFAULT_BUFFER_SIZE_IN_BYTES);

        logger.debug("format: {}", format);

        codec = MediaCodec.createEncoderByType(mimeType);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        return codec;
    }

    @SuppressLint("NewApi")
    void start() {
        logger.debug("start()");
        try {
            codec.start();
        } catch (Exception e) {
            listener.onError("Error starting the codec", e);
        }
    }

    @SuppressLint("NewApi")
    void encode(ByteBuffer data, int length, long presentationTimeUs) {
        logger.debug("Encoding... {} bytes at {}", length, presentationTimeUs);

        // dequeueInputBuffer returns an index into this array.
        final ByteBuffer[] inputBuffers = codec.getInputBuffers();
        int index;
        do {
            // Each attempt waits up to 10 ms, and the loop has no limit, so the calling reader
            // thread blocks until the codec frees a buffer.
            index = codec.dequeueInputBuffer(10000);
        } while (index == -1); // -1 while no input buffer is available

        ByteBuffer b = inputBuffers[index];
        b.clear();
        // put copies from data's position to its limit, so the caller must pass a flipped buffer;
        // null data leaves the buffer empty.
        if (data != null) b.put(data);

        logger.debug("#encode:queueInputBuffer");
        // A zero or negative length queues an empty end-of-stream buffer. drain stops once it
        // sees that flag.
        if (length <= 0) {
            logger.debug("#encode: EOS");
            codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            codec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
        }
        logger.debug("Encoded {} bytes.", length);
    }

    void release() {
        logger.debug("release()");
        if (codec != null) {
            try {
                // stop must come before release; a failure in either is reported, not thrown.
                codec.stop();
                codec.release();
            } catch (Exception e) {
                listener.onError("Error releasing the codec", e);
            }
        }
    }
}
