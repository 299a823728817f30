/*
 * Controls a recording session through an AudioEncoder, an AudioReader thread and an AudioWriter
 * thread, and reports progress to a StateListener. start() builds the three parts, starts the
 * codec and the writer, then the reader, and enters RECORDING. finish() schedules the reader stop
 * 200 ms later on the caller's Looper. When the writer thread completes, onWriteComplete moves the
 * state to FINISHED if the file exists. Errors from any thread go through onError, which notifies
 * the listener, stops the reader and latches ERROR. setState never leaves ERROR, while reset()
 * uses updateState to force READY. Mute time is tracked with pauseStartMs and pausedDurationMs.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.io.File;

import recorder.AudioRecorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RawAudioRecorder is a Java state machine that controls an Android
 * {@link android.media.AudioRecord} through an {@link AudioReader} thread, which streams data from
 * the microphone to an {@link AudioEncoder}; the compressed audio data is written by an
 * {@link AudioWriter} to a {@linkplain android.media.MediaMuxer}.
 */
public class RawAudioRecorder implements AudioRecorder, ErrorListener, AudioWriter.WriteCallback {
    private final Logger logger = LoggerFactory.getLogger("RawAudioRecorder");

    /**
     * Moves READY, RECORDING, FINISHING, FINISHED. ERROR sticks until reset.
     */
    private RecorderState state = RecorderState.READY;
    private String outputPath;
    private StateListener stateListener;
    private AudioEncoder encoder;
    private AudioWriter writer;
    private AudioReader reader;
    /**
     * 0 means unset for both start and stop times; getDuration and reset depend on this.
     */
    private long startTimeMs;
    private long stopTimeMs;
    private long pausedDurationMs;
    /**
     * 0 means not currently muted; otherwise it holds the time the current mute began.
     */
    private long pauseStartMs;

    @SuppressLint("NewApi")
    @Override
    public long start(StateListener stateListener, String filename) {
        logger.debug("start() filename: {}", filename);
        this.stateListener = stateListener;
        outputPath = filename;

        try {
            // AudioEncoder reports its own IOException through onError; the catch handles anything
            // thrown out of the constructors.
            encoder = new AudioEncoder(this);
            reader = new AudioReader(encoder, this);
            writer = new AudioWriter(filename, encoder, this);
        } catch (Exception e) {
            if (encoder != null) encoder.release();
            onError("Error initializing Audio Reader/Encoder/Writer", e);
            return -1;
        }

        // The codec is started before the reader, so encode never sees a stopped codec, and the
        // writer thread is already polling when data arrives.
        encoder.start();
        writer.start();

        reader.start();
        // If an error was already reported, this is a no-op because setState keeps ERROR.
        setState(RecorderState.RECORDING);

        stopTimeMs = 0;
        pausedDurationMs = 0;
        pauseStartMs = 0;
        // Returns the wall-clock start in ms, or -1 when construction failed.
        startTimeMs = System.currentTimeMillis();
        return startTimeMs;
    }

    @Override
    public void finish() {
        logger.debug("finish()");
        setState(RecorderState.FINISHING);
        final AudioWriter finishWriter = writer;
        final AudioReader finishReader = reader;
        // new Handler() binds to the calling thread's Looper, so finish must run on a Looper
        // thread, and the Runnable runs there after 200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set the finish listener before requesting the stop, so that a fast
                // completion of the writer is not missed.
                finishWriter.finishListener = RawAudioRecorder.this;
                finishReader.requestStop();
                stopTimeMs = System.currentTimeMillis();
                // A mute still open at stop is counted: muted at 10000 and stopped at 12500 adds
                // 2500 ms.
                if (pauseStartMs > 0) {
                    long currentPauseDurationMs = stopTimeMs - pauseStartMs;
                    pausedDurationMs += currentPauseDurationMs;
                }
            }
        }, 200);

        try {
            // Blocks the caller for 200 ms; on the Looper thread this also delays the posted
            // Runnable until finish returns.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Called from Writer thread - "WriteCallback" interface implementation
    @Override
    public void onWriteComplete() {
        // Runs on the writer thread, so the state change and listener call happen off the caller's
        // thread.
        File outFile = new File(outputPath);
        if (outFile.exists()) {
            setState(RecorderState.FINISHED);
        } else {
            onError("Writing finished, but the final file does not exist", null);
        }
    }

    @Override
    public long getStartTimeMs() {
        return startTimeMs;
    }

    @Override
    public long getPausedDurationMs() {
        return pausedDurationMs;
    }

    @Override
    public long getDuration() {
        // Wall-clock time that includes muted spans, which are reported separately: start 1000 and
        // stop 6000 give 5000. The result is 0 before start and after reset, and it keeps growing
        // while stopTimeMs is 0.
        return startTimeMs <= 0 ? 0 : ((stopTimeMs <= 0 ? System.currentTimeMillis() : stopTimeMs) - startTimeMs);
    }

    @Override
    public RecorderState getState() {
        return state;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public int getAmplitude() {
        return reader != null ? reader.amplitude : 0;
    }

    @Override
    public void mute() {
        logger.debug("mute()");
        // The reader checks this flag on every chunk.
        reader.muted = true;
        // Starts the pause timer only while RECORDING and not already muted, so a repeated mute
        // does not move it.
        if (state == RecorderState.RECORDING && pauseStartMs == 0) {
            pauseStartMs = System.currentTimeMillis();
        }
        // Equal old and new states tell the listener that something other than the state, here the
        // mute flag, changed.
        stateListener.onRecordingStateChanged(state, state);
    }

    @Override
    public boolean isMuted() {
        return reader != null && reader.muted;
    }

    @Override
    public void unmute() {
        logger.debug("unmute()");
        reader.muted = false;

        // An unmute without a prior mute leaves pausedDurationMs unchanged.
        if (pauseStartMs > 0) {
            long currentPauseDurationMs = System.currentTimeMillis() - pauseStartMs;
            pausedDurationMs = pausedDurationMs + currentPauseDurationMs;
        }
        pauseStartMs = 0;

        stateListener.onRecordingStateChanged(state, state);
    }

    @Override
    public void reset() {
        logger.debug("reset()");
        try {
            if (reader != null && reader.recording) {
                // delete the output once writing has finished
                writer.finishListener = new AudioWriter.WriteCallback() {
                    @Override
                    public void onWriteComplete() {
                        File mFile = new File(outputPath);
                        if (mFile.exists())
                            //noinspection ResultOfMethodCallIgnored
                            mFile.delete();
                    }
                };
                // The stop makes the reader send end of stream, so the writer still drains and
                // completes in the background.
                reader.requestStop();
            }
        } catch (Exception e) {
            onError("Error resetting recorder", e);
            return;
        } finally {
            // Runs even on the error return, so references and times are always cleared.
            reader = null;
            encoder = null;
            writer = null;
            startTimeMs = 0;
            stopTimeMs = 0;
        }

        // keepError is false, so this forces READY even from ERROR; it is the only way out of
        // ERROR in this class.
        updateState(RecorderState.READY, false);
    }

    @Override
    public void release() {
        // finish only runs while RECORDING.
        if (this.state == RecorderState.RECORDING)
            finish();

        // A later onWriteComplete still reaches setState, which skips the listener when it is
        // null.
        stateListener = null;
        reader = null;
        encoder = null;
        writer = null;
    }

    /**
     * Can be called on the reader thread, the writer thread or the caller's thread.
     */
    public void onError(String message, Throwable e) {
        if (e != null)
            e.printStackTrace();

        logger.error("Error. Current state: " + state + ". Message: " + message, e);
        stateListener.onRecordingError(message, e);

        if (reader != null) {
            // Stopping the reader leads to end of stream, which lets the writer thread finish and
            // release the codec.
            reader.requestStop();
        }

        setState(RecorderState.ERROR);
    }

    /**
     * Updates the state and notifies the listener, unless the current state is ERROR.
     */
    private void setState(RecorderState newState) {
        logger.debug("setState: {}", newState);

        RecorderState oldState = state;

        if (oldState == RecorderState.ERROR) // errors are irrecoverable
            return;

        state = newState;

        if (stateListener != null)
            stateListener.onRecordingStateChanged(oldState, newState);
    }

    /**
     * Updates the state and notifies the listener; an ERROR state is only kept when keepError is set.
     */
    private void updateState(RecorderState newState, boolean keepError) {
        RecorderState oldState = state;
        // With keepError set, ERROR stays as it is and the listener is not called.
        if (oldState == RecorderState.ERROR && keepError) {
            return;
        }
        state = newState;
        if (stateListener != null)
            stateListener.onRecordingStateChanged(oldState, newState);
    }
}
