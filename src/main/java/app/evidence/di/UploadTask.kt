package app.evidence.di

/**
 *  A single upload task.
 */
interface UploadTask {
    /**
     * Returns whether the task is currently active.
     */
    fun isActive(): Boolean

    /**
     * Returns the upload session of this task.
     */
    fun getSession(): UploadSession

    /**
     * Cancels the task.
     */
    fun cancel(mayInterrupt: Boolean)

    /**
     * Starts the task.
     */
    fun start()
}
