/*
 * Holds the progress of one file's upload: its phase, which only updateState and setState assign,
 * the error state, and the byte and block counters, all of which toString prints.
 */
package upload

import java.io.File
import java.util.UUID

/**
 * The status of one queued file, updated as its upload goes on and passed to the [UploadListener].
 */
class UploadStatus(
    val file: File,
    var evidenceId: UUID? = null
) {
    var phase: UploadPhase = UploadPhase.QUEUED
        private set
    var error: ErrorState = ErrorState.None
    var bytesUploaded: Long = 0L
    var blockSize: Long = 0L
    var totalBlocksNeeded: Int = 0
    var blocksUploaded: Int = 0

    /**
     * A second name for the error field, so reading or writing either one gives the same value.
     */
    var errorState: ErrorState
        get() = error
        set(value) {
            error = value
        }

    fun updateState(phase: UploadPhase) {
        this.phase = phase
    }

    fun setState(phase: UploadPhase) = updateState(phase)

    override fun toString(): String =
        "UploadStatus(file=${file.name}, phase=$phase, error=$error, bytesUploaded=$bytesUploaded, " +
            "blocksUploaded=$blocksUploaded, totalBlocksNeeded=$totalBlocksNeeded)"
}
