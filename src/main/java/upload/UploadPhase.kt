package upload

/**
 * The phase an upload is in, as reported to the [UploadListener].
 */
enum class UploadPhase {
    UNINITIALIZED,
    QUEUED,
    UPLOADING,
    AWAITING,
    RETRYING,
    PAUSED,
    CANCELLING,
    COMPLETED,
    FAILED
}
