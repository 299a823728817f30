package app.evidence.di

import android.os.Handler
import android.os.HandlerThread
import connectivity.NetworkConnectivity
import dispatch.Dispatcher
import upload.PreferenceStore
import uploader.UploadManagerSettings
import util.HandlerThreadHolder
import util.Scheduler

class UploadTaskFactoryImpl  (
    private val uploadManagerSettings: UploadManagerSettings,
    private val evidenceClient: EvidenceClient,
    private val blockStore: BlockStore,
    private val fileHasher: FileHasher,
    private val retryPolicy: RetryPolicy,
    private val dispatcher: Dispatcher,
    private val scheduler: Scheduler,
    private val maxConcurrentUploads: Int
): UploadTaskFactory {

    override fun createTask(
        uploadDetails: UploadDetails,
        connectivity: NetworkConnectivity,
        uploadPolicy: PreferenceStore,
        listener: UploadListener
    ): UploadTask {
       // Each call starts a new thread with priority 0, the default, and hands it to UploadHandler
       // inside the HandlerThreadHolder.
       val handlerThread = HandlerThread("UploadHandler", 0)
        handlerThread.start()
        // The thread must already be started here, because HandlerThread returns a null looper for
        // a thread that is not alive.
        val looper = handlerThread.looper
        val handler = Handler(looper)
        // The hash type comes from the shared settings, so every task hashes with the same
        // algorithm.
        return UploadHandler(
            evidenceClient,
            uploadDetails,
            listener,
            connectivity,
            blockStore,
            fileHasher,
            retryPolicy,
            uploadManagerSettings.hashType,
            dispatcher,
            HandlerThreadHolder(handler, handlerThread),
            scheduler,
            maxConcurrentUploads,
            uploadPolicy
        )
    }
}
