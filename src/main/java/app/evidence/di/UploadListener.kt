package app.evidence.di

/**
 * Callback interface that can be implemented by objects interested in the progress
 * and state changes of an ongoing upload task.
 */
interface UploadListener {

    /**
     * Called when the state of an ongoing upload task changes.
     *
     * @param session The updated session representing the current state of the upload task.
     */
    fun onStateChanged(session: UploadSession)
}
