package upload

/**
 * Represents the possible upload states for a file.
 */
enum class UploadState {
    /** File is queued for upload */
    QUEUED,
    /** File is currently being uploaded */
    UPLOADING,
    /** File is not found in the upload queue */
    NOT_FOUND
}
