package app.audio;

/**
 * Receives the errors of the recording threads ({@link AudioReader}, {@link AudioEncoder},
 * {@link AudioWriter}) instead of having them thrown.
 */
public interface ErrorListener {
    void onError(String message, Throwable e);
}
