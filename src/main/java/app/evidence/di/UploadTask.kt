package app.evidence.di

/**
 *  A single upload task.
 */
interface UploadTask {
    /**
     * Returns whether the task is currently active.
     */
    val isActive: Boolean

    /**
     * Returns the upload session of this task.
     */
    fun getCurrentSession(): UploadSession

    /**
     * Cancels the task.
     */
    fun cancel(mayInterrupt: Boolean)

    /**
     * Starts the task.
     */
    fun start()
}
