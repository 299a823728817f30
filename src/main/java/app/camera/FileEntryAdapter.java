package app.camera;

import androidx.arch.core.util.Function;

/**
 * Stateless callback: the recording-state predicate.
 */
public final class FileEntryAdapter implements Function {


    @Override
    public Object apply(Object o) {
        RecordingState cameraState = (RecordingState) o;
        // True only for Recording or Stopped; any other state, or null, gives false.
        return cameraState instanceof RecordingState.Recording || cameraState instanceof RecordingState.Stopped;

    }

    /**
     * The kind is ignored, so all four instances behave the same.
     */
    public FileEntryAdapter(int kind) {}

    public static final FileEntryAdapter ZERO_INSTANCE = new FileEntryAdapter(0);
    public static final FileEntryAdapter ONE_INSTANCE = new FileEntryAdapter(1);
    public static final FileEntryAdapter TWO_INSTANCE = new FileEntryAdapter(2);
    public static final FileEntryAdapter FOUR_INSTANCE = new FileEntryAdapter(4);

}
