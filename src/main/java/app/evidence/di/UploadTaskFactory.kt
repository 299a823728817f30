package app.evidence.di

import connectivity.NetworkConnectivity
import upload.PreferenceStore

/**
 * Factory interface for creating upload tasks.
 */
interface UploadTaskFactory {
    /**
     * Creates an upload task with the specified upload details, network connectivity,
     * upload policy, and upload listener.
     *
     * @param uploadDetails The details of the upload task.
     * @param connectivity The network connectivity for the upload task.
     * @param uploadPolicy The upload policy for the task.
     * @param listener The listener to receive upload updates.
     * @return The created UploadTask instance.
     */
    fun createTask(
        uploadDetails: UploadDetails,
        connectivity: NetworkConnectivity,
        uploadPolicy: PreferenceStore,
        listener: UploadListener
    ): UploadTask

    fun createHandler(
        uploadDetails: UploadDetails,
        connectivity: NetworkConnectivity,
        uploadPolicy: PreferenceStore,
        listener: UploadListener
    ): UploadTask = createTask(uploadDetails, connectivity, uploadPolicy, listener)
}
