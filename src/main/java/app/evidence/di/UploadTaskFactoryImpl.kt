/*
 * Builds UploadHandler tasks that each run on their own new HandlerThread. Every task shares the
 * collaborators, sleeper and concurrency limit given at construction. The hash type comes from the
 * upload config. The per-call details, connectivity, preference store and listener go straight
 * through to the handler.
 */
package app.evidence.di

import android.os.Handler
import android.os.HandlerThread
import connectivity.NetworkConnectivity
import backoff.BackoffRegistry
import scheduling.Scheduler
import scheduling.Sleeper
import upload.PreferenceStore
import upload.UploadConfig

class UploadTaskFactoryImpl  (
    private val uploadManagerSettings: UploadConfig,
    private val evidenceClient: EvidenceClient,
    private val blockStore: ErrorBodyParser,
    private val fileHasher: FileHasher,
    private val retryPolicy: BlockHasher,
    private val dispatcher: BackoffRegistry,
    private val scheduler: Sleeper,
    private val maxConcurrentUploads: Int
): UploadTaskFactory {

    override fun createTask(
        uploadDetails: UploadDetails,
        connectivity: NetworkConnectivity,
        uploadPolicy: PreferenceStore,
        listener: UploadListener
    ): UploadTask {
       // Each call starts a new thread with priority 0, the default, and hands it to UploadHandler
       // inside the Scheduler.
       val handlerThread = HandlerThread("UploadHandler", 0)
        // The thread must be started before its looper is read, because the looper exists only
        // once the thread runs; the getter waits until then.
        handlerThread.start()
        val looper = handlerThread.looper
        val handler = Handler(looper)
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
            Scheduler(handler, handlerThread),
            scheduler,
            maxConcurrentUploads,
            uploadPolicy
        )
    }
}
