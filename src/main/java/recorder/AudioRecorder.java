package recorder;

/**
 * Records the microphone into one output file at a time and reports its state to a
 * {@link StateListener}. {@link app.audio.RawAudioRecorder} implements it; AudioRecorderService
 * owns one and AudioCaptureActivity drives it.
 */
public interface AudioRecorder {

    /**
     * READY, RECORDING, FINISHING, FINISHED, ERROR: AudioRecorderService reads the ordinals
     * (1 and 2 keep its foreground notification).
     */
    enum RecorderState {
        READY,
        RECORDING,
        FINISHING,
        FINISHED,
        ERROR
    }

    interface StateListener {
        void onRecordingStateChanged(RecorderState oldState, RecorderState newState);

        void onRecordingError(String message, Throwable error);
    }

    /** Starts recording into filename; returns the start time in ms, or -1 on failure. */
    long start(StateListener stateListener, String filename);

    /** Stops recording and finalizes the file; the state moves to FINISHING, then FINISHED. */
    void finish();

    long getStartTimeMs();

    long getPausedDurationMs();

    /** Ms from start to stop, or to now while recording. */
    long getDuration();

    RecorderState getState();

    String getOutputPath();

    int getAmplitude();

    void mute();

    boolean isMuted();

    void unmute();

    /** Drops the current recording (if any) and goes back to READY. */
    void reset();

    void release();
}
