/*
 * A thread that records mono 16-bit PCM at 44.1 kHz, reads it in 2940-byte chunks and hands each
 * chunk to AudioEncoder.encode with a timestamp derived from a running frame count. While reading,
 * it zeroes chunks when muted and publishes the chunk's peak sample as the amplitude. requestStop
 * sets a flag that ends the read loop. The thread then releases the AudioRecord and queues a final
 * zero-length encode, which signals end of stream so that AudioWriter's drain loop can finish.
 * Flags read by other threads are volatile.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioReader extends Thread {
    /**
     * Sources are tried in this order, and the first one that reaches STATE_INITIALIZED is used.
     */
    private static final int[] audioSources = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };
    private final Logger logger = LoggerFactory.getLogger("AudioReader");
    /**
     * Also used as the encoder's KEY_MAX_INPUT_SIZE and, together with getPTSUs, to set the 33333
     * µs step between frames.
     */
    public static final int DEFAULT_BUFFER_SIZE_IN_BYTES = 2940; // ~33ms of audio at 16-bit mono 44.1kHz

    private final AudioEncoder encoder;
    private final ErrorListener errorListener;

    /**
     * true from startRecording until the read loop returns; requestStop depends on it.
     */
    volatile boolean recording;
    volatile int amplitude = 0;
    private volatile boolean stopRequested;
    /**
     * Written only on this thread; it numbers the chunks for getPTSUs.
     */
    long frameCount;
    volatile boolean muted;

    AudioReader(AudioEncoder encoder, ErrorListener errorListener) {
        this.encoder = encoder;
        this.errorListener = errorListener;
    }

    void requestStop() {
        // Has no effect unless recording is true, that is, before startRecording or after the loop
        // ends.
        if (this.recording) this.stopRequested = true;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("AudioReader");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int sampleRate = AudioEncoder.DEFAULT_SAMPLING_RATE;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // 2940 × 30 = 88200 bytes, about one second of audio, used as the internal record buffer
        // unless the system minimum is larger.
        int bufferSizeInBytes = DEFAULT_BUFFER_SIZE_IN_BYTES * 30;
        if (bufferSizeInBytes < minBufferSize) {
            logger.warn("Preset buffer size {} < system min of {}; using min.", bufferSizeInBytes, minBufferSize);
            bufferSizeInBytes = minBufferSize;
        }

        AudioRecord audioRecord = null;
        for (int source : audioSources) {
            try {
                AudioRecord r = new AudioRecord(source, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
                // An instance that fails to initialize is released, and the next source is tried;
                // exceptions from the constructor are ignored.
                if (r.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord = r;
                    break;
                }
                r.release();
            } catch (Exception ignored) { }
        }

        if (audioRecord == null) {
            errorListener.onError("Couldn't initialize audio record", null);
            return;
        }

        try {
            audioRecord.startRecording();
            recording = true;
            readAudio(audioRecord);
        } catch (Exception e) {
            errorListener.onError("Error reading audio", e);
            // This return skips the end-of-stream encode below, while finally still releases the
            // AudioRecord.
            return;
        } finally {
            audioRecord.release();
        }

        try {
            recording = false;
            amplitude = 0;

            logger.debug("readAudio loop stopped");
            // Gives end of stream the next timestamp after the last data frame: after 10 chunks
            // frameCount is 10, becomes 11 here, and the PTS is 366663 µs.
            frameCount++;
            // A length of 0 makes encode queue an empty buffer flagged END_OF_STREAM.
            this.encoder.encode(ByteBuffer.allocateDirect(DEFAULT_BUFFER_SIZE_IN_BYTES), 0, AudioEncoder.getPTSUs(frameCount));
        } catch (Exception e) {
            errorListener.onError("Error stopping reading audio", e);
        }
    }

    @SuppressLint("NewApi")
    private void readAudio(AudioRecord audioRecord) {
        logger.debug("AudioThread#run: starting to read from audioRecord");
        ByteBuffer audioBuffer = ByteBuffer.allocateDirect(DEFAULT_BUFFER_SIZE_IN_BYTES);
        audioBuffer.order(ByteOrder.nativeOrder());

        // The timeline restarts at 0 µs for each run.
        frameCount = 0;

        while (!stopRequested) {
            long pts = AudioEncoder.getPTSUs(frameCount);
            int bytesRead = audioRecord.read(audioBuffer, AudioReader.DEFAULT_BUFFER_SIZE_IN_BYTES);
            logger.debug("AudioThread#run: read {} bytes", bytesRead);
            if (bytesRead > 0) {
                if (muted) {
                    // Muting overwrites the bytes just read with zeros, so the timeline keeps
                    // advancing with silence and the amplitude drops to 0.
                    audioBuffer.position(0);
                    audioBuffer.put(new byte[bytesRead]); // muted
                }

                // Sets the position to the end of the read data, and flip then exposes bytes
                // 0..bytesRead to the encoder.
                audioBuffer.position(bytesRead);
                audioBuffer.flip();

                // Update amplitude
                ShortBuffer sBuffer = audioBuffer.asShortBuffer();
                short currentAmp = 0;
                for (int i = 0; i < bytesRead / 2; i++) {
                    // The maximum of the signed samples, so only positive peaks count: samples
                    // -30000 and 100 give 100.
                    currentAmp = (short) Math.max(sBuffer.get(), currentAmp);
                }
                logger.debug("Amplitude update:\t {}", currentAmp);
                amplitude = currentAmp;

                encoder.encode(audioBuffer, bytesRead, pts);
                frameCount++;
            } else if (bytesRead < 0) {
                logger.error("AudioThread#run: reading audio returned error code {}", bytesRead);
                errorListener.onError("AudioThread#run: reading audio returned error code " + bytesRead, null);
                break;
            }
        }

        // Clears the stop flag and the amplitude once the loop has exited.
        stopRequested = false;
        amplitude = 0;
    }
}
