/*
 * Closed set of recording states; only Recording carries data, its start time.
 */
package app.camera

sealed class RecordingState {
    object Idle : RecordingState()

    data class Recording(val startTimeMillis: Long) : RecordingState()

    object Stopped : RecordingState()

    object Paused : RecordingState()
}
