/*
 * Writes encoded AAC from the shared AudioEncoder codec into an MPEG-4 file through MediaMuxer.
 * start() launches a MuxerTask thread that creates the muxer, runs drain until end of stream, then
 * stops and releases the muxer and encoder and calls finishListener. drain adds the track and
 * starts the muxer when the codec reports its output format, then writes each data buffer. It
 * skips config buffers and buffers whose timestamp is older than the last written one.
 * muxerStarted records whether the muxer needs stopping.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AudioWriter {
    interface WriteCallback {
        void onWriteComplete();
    }

    final Logger logger = LoggerFactory.getLogger("AudioWriter");
    /**
     * Created by prepareMuxer on the writer thread; drain requires it to be non-null.
     */
    public MediaMuxer muxer;
    AudioEncoder encoder;
    final ErrorListener errorListener;
    private final String filename;
    private int trackIndex;
    boolean muxerStarted;
    /**
     * Starts at 0 and holds the timestamp of the last sample written, used to keep output times
     * non-decreasing.
     */
    private long lastPresentationTimeUs;

    /**
     * Set by RawAudioRecorder before the stop is requested; MuxerTask calls it after the muxer is
     * released.
     */
    WriteCallback finishListener;

    @SuppressLint("WrongConstant")
    AudioWriter(String filename, AudioEncoder encoder, ErrorListener errorListener) {
        this.filename = filename;
        this.encoder = encoder;
        this.errorListener = errorListener;
    }

    void start() {
        logger.debug("start()");
        new Thread(new MuxerTask(this)).start();
    }

    static void drain(AudioWriter writer) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        writer.logger.debug("drain()");
        // Fails here if prepareMuxer has not run.
        Objects.requireNonNull(writer.muxer, "Muxer is null");
        MediaCodec codec = writer.encoder.codec;
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderOutputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, AudioEncoder.TIMEOUT_US);
            // drain has no timeout: it keeps polling in 50 ms waits until a buffer flagged
            // END_OF_STREAM arrives.
            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                continue;
            }

            if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                writer.logger.debug("drain: Unexpected INFO_OUTPUT_BUFFERS_CHANGED; updating output buffer reference.");
                encoderOutputBuffers = codec.getOutputBuffers();
                continue;
            }

            // addTrack must come before muxer.start, and samples can be written only after start,
            // so both happen here, before the first data buffer.
            if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                writer.logger.debug("drain: INFO_OUTPUT_FORMAT_CHANGED");

                // should happen before receiving buffers, and should only happen once
                if (writer.muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = codec.getOutputFormat();
                writer.trackIndex = writer.muxer.addTrack(newFormat);
                writer.muxerStarted = true;
                writer.muxer.start();
                continue;
            }

            if (encoderOutputBufferIndex < 0) {
                writer.logger.warn("drain: unexpected result from encoder#dequeueOutputBuffer: " + encoderOutputBufferIndex);
            } else { // encoderOutputBufferIndex is a valid index
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderOutputBufferIndex];
                writer.logger.debug("drain: Got buffer, presentationTime: {}", bufferInfo.presentationTimeUs);
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
                }

                // The codec-specific data already travels in the output format passed to addTrack,
                // so a zero size keeps it out of the sample stream.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    writer.logger.debug("drain: BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!writer.muxerStarted) {
                        throw new RuntimeException("drain:muxer hasn't started");
                    }

                    // An out-of-order buffer is not written, and the last time is raised by 1:
                    // with last 99999 and incoming 66666, the frame is dropped and last becomes
                    // 100000.
                    if (writer.lastPresentationTimeUs > bufferInfo.presentationTimeUs) {
                        writer.logger.warn("Presentation time {} > {}; Dropping this frame.", writer.lastPresentationTimeUs, bufferInfo.presentationTimeUs);
                        writer.lastPresentationTimeUs += 1;
                    } else {
                        writer.logger.debug("drain: Got buffer, writing sample data with size [{}] offset [{}] presentationTime: {}",
                                bufferInfo.size, bufferInfo.offset, bufferInfo.presentationTimeUs);
                        if (bufferInfo.presentationTimeUs == 0L) {
                            writer.logger.warn("presentationTimeUs is 0! Might be a problem");
                        }
                        writer.muxer.writeSampleData(writer.trackIndex, encoderOutputBuffer, bufferInfo);

                        writer.lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                    }
                }

                // Every valid buffer goes back to the codec, including dropped and config ones, so
                // its input side can keep accepting data.
                codec.releaseOutputBuffer(encoderOutputBufferIndex, false);

                // Checked after the release; this is drain's only normal exit.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    writer.logger.debug("drain: caught EOS");
                    break;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    void prepareMuxer() throws IOException {
        logger.debug("prepareMuxer: {}", filename);
        // Can throw IOException, which MuxerTask reports before releasing the encoder.
        muxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }
}
