package upload

/**
 * Listener for upload status changes.
 */
interface UploadListener {
    /**
     * Called with the status of an upload whose state has changed.
     * 
     * @param status The status of the upload
     */
    fun onStatusChanged(status: UploadStatus)
}
