/*
 * Reads and writes whether high-resolution video options come first.
 */
package app.videocapture

interface VideoCaptureSettings {
    fun setHighResEnabled(enabled: Boolean)
    fun isHighResEnabled(): Boolean
}
