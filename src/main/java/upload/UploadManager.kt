package upload

import android.os.Handler
import android.os.Looper
import auth.AuthListener
import engine.DaggerEvidenceComponent
import app.evidence.di.AuditUploader
import app.evidence.di.EvidenceClient
import app.evidence.di.EvidenceModule
import app.evidence.di.UploadComponentFactory
import app.evidence.di.UploadDetails
import app.evidence.di.UploadTask
import app.evidence.di.UploadTaskFactory
import connectivity.NetworkConnectivity
import http.HeaderProvider
import retry.Backoff
import scheduling.Scheduler
import scheduling.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Manages the upload queue, handles connectivity changes, and processes uploads.
 */
class UploadManager(
    settings: UploadConfig,
    connectivity: NetworkConnectivity,
    listener: UploadListener,
    authenticator: HeaderProvider
) {

    /**
     * Read by every entry point to bail out early. It is only ever set to true, in shutdown().
     */
    @Volatile
    var shutdown: Boolean = false
    val logger: Logger = LoggerFactory.getLogger("JesterUploadManager")
    val connectivityListener: NetworkConnectivity.ConnectivityChangeListener = ConnectivityListener(this)
    val authListener: AuthListener = AuthStateListener(this)
    val uploadCallback: app.evidence.di.UploadListener = UploadStateCallback(this)
    /**
     * One shared instance, so scheduler.cancel(retryRunnable) can drop any pending retry.
     */
    val retryRunnable = Runnable { proceedIfConnectedAndAuthenticated() }
    /**
     * Keyed by absolute file path. Insertion order is kept, so processQueue starts uploads oldest
     * first.
     */
    val queue = LinkedHashMap<String, UploadInfoHolder>()
    var state: ManagerState = ManagerState.Running
    
    val settings: UploadConfig
    val listener: UploadListener
    val connectivity: NetworkConnectivity
    val requestFactory: UploadComponentFactory
    val uploadHandlerFactory: UploadTaskFactory
    val store: EvidenceClient
    val scheduler: Scheduler
    val lookup: AuditUploader
    val errorMapper: ErrorClassifier
    val authenticator: HeaderProvider
    val backoff: Backoff


    init {
        this.settings = settings
        this.connectivity = connectivity
        this.listener = listener
        // Scheduler is bound to the main looper, so delayed retries run on the main thread.
        val handler = Handler(Looper.getMainLooper())
        scheduler = Schedulers.create(handler)
        val component = DaggerEvidenceComponent.builder().evidenceModule(
            EvidenceModule(
                settings,
                authenticator
            )
        ).build()
        this.requestFactory = component.requestFactory()
        this.connectivity.registerListener(connectivityListener)
        this.uploadHandlerFactory = component.uploadTaskFactory()
        this.store = component.evidenceStore()
        this.lookup = component.evidenceLookup()
        this.errorMapper = component.errorMapper()
        this.authenticator = authenticator
        // Skips a second registration, which would deliver each auth change twice.
        if (!authenticator.listeners.contains(authListener)) authenticator.listeners.add(authListener)
        this.backoff = component.backoffFactory().create("UploadManager")
    }

    /**
     * Queue a file for upload. A file already queued is left as it is.
     *
     * @param evidenceManifest The file and its metadata
     * @param evidenceId The server's id of the evidence, when an earlier upload created it
     */
    fun queue(evidenceManifest: EvidenceManifest, evidenceId: UUID?) {
        if (shutdown) {
            logger.warn("queue() called while shutdown")
            return
        }

        val path = evidenceManifest.file.absolutePath
        val holder = synchronized(queue) {
            if (queue.containsKey(path)) null
            else UploadInfoHolder(evidenceManifest, UploadStatus(evidenceManifest.file, evidenceId)).also { queue[path] = it }
        } ?: return

        listener.onStatusChanged(holder.uploadStatus)
        processQueue()
    }

    /**
     * Cancel the upload of a file. A running upload is cancelled by its handler, which reports the
     * result; a waiting one leaves the queue and is reported failed with a CancellationException.
     *
     * @param file The file whose upload is cancelled
     * @param shouldRestart Whether the evidence is also cancelled on the server
     */
    fun cancel(file: File, shouldRestart: Boolean) {
        val holder = synchronized(queue) { queue[file.absolutePath] } ?: return
        val handler = holder.uploadHandler

        if (handler != null && handler.isActive) {
            handler.cancel(shouldRestart)
        } else {
            removeFromQueue(file)
            failUpload(holder.uploadStatus, CancellationException("upload cancelled"))
        }
    }

    /**
     * The files queued or uploading.
     */
    fun getUploadInfos(): Collection<UploadInfoHolder> = synchronized(queue) { queue.values.toList() }

    /**
     * Find an upload handler for the given file.
     *
     * @param file The file to find a handler for
     * @return The upload handler, or null if none exists
     */
    fun findHandler(file: File): UploadTask? {
        return synchronized(queue) { queue[file.absolutePath] }?.uploadHandler
    }

    /**
     * Get the current upload state for a file.
     * 
     * @param file The file to check
     * @return The current upload state
     */
    fun getUploadState(file: File): UploadState {
        // A holder with no handler, or a finished one not yet cleared, reports QUEUED.
        val holder = synchronized(queue) { queue[file.absolutePath] } ?: return UploadState.NOT_FOUND
        return if (holder.uploadHandler?.isActive == true) UploadState.UPLOADING else UploadState.QUEUED
    }

    /**
     * Paused is set first so processQueue stops starting uploads. Only SERVER_PROBLEM and
     * CLIENT_ERROR schedule a timed retry. Other classes wait for a connectivity or auth callback
     * to resume.
     */
    fun pauseUploadsForError(errorClass: ErrorClass) {
        logger.debug("pauseUploadsForError() errorClass:{}", errorClass)

        if (shutdown) {
            logger.warn("pauseUploadsForError() while shutdown")
            return
        }

        changeState(ManagerState.Paused(errorClass))

        when (errorClass) {
            ErrorClass.SERVER_PROBLEM -> {
                // Backoff is advanced before the delay is read, so each consecutive failure uses
                // the next step.
                backoff.increment()
                val delay = backoff.nextDelay()
                logger.debug("retryAfterTimeout() {}", delay)
                scheduler.schedule(delay, retryRunnable)
            }

            ErrorClass.CLIENT_ERROR -> {
                backoff.increment()
                val delay = backoff.nextDelay()
                logger.debug("retryAfterTimeout() {}", delay)
                scheduler.schedule(delay, retryRunnable)
            }

            else -> {
                // do nothing
            }
        }
    }

    fun proceedIfConnectedAndAuthenticated() {
        if (shutdown) {
            logger.warn("already shutdown")
            return
        }

        logger.debug("proceedIfConnectedAndAuthenticated()")
        logger.debug("cancelAwaiting()")
        // Drops a pending timed retry so it doesn't fire again after this attempt.
        if (!shutdown) scheduler.cancel(retryRunnable)

        // Already running: just refill free slots. Otherwise resume only when both network and
        // auth are present; entering Running runs processQueue itself.
        if (state is ManagerState.Running) {
            processQueue()
        } else if (connectivity.isInternetConnected && authenticator.isAuthenticated) {
            changeState(ManagerState.Running)
        }
    }

    /**
     * Process the upload queue.
     */
    fun processQueue() {
        if (shutdown) {
            logger.warn("processQueue() called while shutdown")
            return
        }

        if (state !is ManagerState.Running) {
            logger.debug("processQueue() called while state is {}", state)
            return
        }

        logger.debug("processQueue()")

        // clean anything that isn't "active"
        val allHandlers: Collection<UploadInfoHolder>

        synchronized(queue) {
            allHandlers = queue.values.toList()
        }

        // Finished handlers are dropped so their holders count as inactive below and can be
        // started again.
        for (holder in allHandlers) {
            if (holder.uploadHandler?.isActive == false) {
                holder.uploadHandler = null
            }
        }

        if (!connectivity.isInternetConnected || !authenticator.isAuthenticated) {
            logger.debug("not connected")

            // Connectivity is checked first; with both missing, the pause is recorded as
            // CONNECTIVITY.
            if (!connectivity.isInternetConnected) {
                pauseUploadsForError(ErrorClass.CONNECTIVITY)
            } else if (!authenticator.isAuthenticated) {
                pauseUploadsForError(ErrorClass.AUTHENTICATION)
            }
            
            return
        }

        // get all the ones that have a current handler, we can skip those
        val allHandlersAfterClean: Collection<UploadInfoHolder>

        synchronized(queue) {
            allHandlersAfterClean = queue.values.toList()
        }

        val activeHandlers = mutableListOf<UploadInfoHolder>()
        val inactiveHandlers = mutableListOf<UploadInfoHolder>()

        for (holder in allHandlersAfterClean) {
            if (holder.uploadHandler?.isActive == true) {
                activeHandlers.add(holder)
            } else {
                inactiveHandlers.add(holder)
            }
        }

        // let's count for how many we can schedule
        var remainingUploads = settings.maxConcurrentUploads - activeHandlers.size
        // E.g. max 3 with 1 active leaves 2 slots. If active already meets or exceeds the max,
        // nothing starts.
        var i = 0

        while (remainingUploads > 0 && i < inactiveHandlers.size) {
            val holder = inactiveHandlers[i]

            // validate first, and see if we should skip on validation fails
            val validator = settings.validator
            val rejectionReason = validator.validate(holder.evidenceManifest, connectivity)

            // A rejected holder uses no slot and is skipped. It is marked failed with the
            // rejection only if it already failed with a non-blocking error; other statuses are
            // left as they are.
            if (rejectionReason != null && i < inactiveHandlers.size) {
                if (holder.uploadStatus.error is ErrorState.Failure) {
                    val failedStatus = holder.uploadStatus.error as ErrorState.Failure
                    if (failedStatus.throwable !is BlockingError) {
                        failUpload(holder.uploadStatus, rejectionReason)
                    }
                }

                i++
                continue
            }

            doUpload(holder)

            remainingUploads--
            i++
        }
    }

    /**
     * Perform the actual upload for a file.
     * 
     * @param uploadInfoHolder The upload info holder for the file
     */
    private fun doUpload(uploadInfoHolder: UploadInfoHolder) {
        if (shutdown) {
            logger.warn("doUpload() called while shutdown")
            return
        }

        val file = uploadInfoHolder.uploadStatus.file
        // Throws IllegalStateException unless the file is on disk or the evidence already has an
        // id.
        check(file.exists() || uploadInfoHolder.uploadStatus.evidenceId != null)

        val uploadHandler = findHandler(file)

        // Prevents a second concurrent upload of the same file.
        if (uploadHandler?.isActive == true) {
            logger.warn("active handler already exists for this file")
            return
        }

        val uploadDetails = UploadDetails(
            uploadInfoHolder.evidenceManifest,
            settings.userId,
            settings.organizationId,
            uploadInfoHolder.uploadStatus.evidenceId
        )

        val newUploadHandler = uploadHandlerFactory.createHandler(
            uploadDetails,
            connectivity,
            settings.validator,
            uploadCallback
        )

        // Stored before start(), so a callback fired from start() can already find it through the
        // queue.
        uploadInfoHolder.uploadHandler = newUploadHandler

        newUploadHandler.start()
    }
    
    /**
     * Clear the upload handler entry for the file the given handler uploads.
     * 
     * @param handler The upload handler
     */
    fun clearHandler(handler: UploadTask) {
        // Looked up by file path, not handler identity; it clears whatever handler the holder
        // holds. No-op if the file was removed.
        val path = handler.getCurrentSession().evidenceManifest.file.absolutePath
        val holder = synchronized(queue) { queue[path] }

        if (holder != null) {
            holder.uploadHandler = null
        }
    }

    /**
     * Remove a file from the upload queue.
     * 
     * @param file The file to remove
     */
    fun removeFromQueue(file: File) {
        val path = file.absolutePath

        synchronized(queue) {
            // Does not cancel a running handler for this file.
            queue.remove(path)
        }
    }

    /**
     * Shut down the upload manager.
     */
    fun shutdown() {
        logger.info("shutdown()")

        if (shutdown) {
            return
        }

        // Set before anything else so a repeated call and all other entry points return early.
        shutdown = true

        // Stops pending timed retries from running.
        scheduler.close()

        val handlers: Collection<UploadInfoHolder>

        synchronized(queue) {
            handlers = queue.values.toList()
        }

        for (holder in handlers) {
            val handler = holder.uploadHandler
            if (handler != null) {
                // Running uploads are cancelled. Idle ones are reported failed with a
                // CancellationException so the listener still hears about them.
                handler.cancel(false)
            } else {
                failUpload(
                    holder.uploadStatus,
                    CancellationException("upload cancelled by shutdown")
                )
            }

            holder.uploadHandler = null
        }

        synchronized(queue) {
            queue.clear()
        }

        // Detached last so no connectivity or auth callback reaches a shut-down manager.
        connectivity.unregisterListener(connectivityListener)
        authenticator.removeListener(authListener)
    }

    /**
     * Set the manager state.
     * 
     * @param newState The new state
     */
    fun changeState(newState: ManagerState) {
        // An equal state is ignored. Entering Running cancels the pending retry and immediately
        // processes the queue.
        if (newState != state) {
            state = newState

            if (newState is ManagerState.Running) {
                logger.debug("cancelAwaiting()")
                if (!shutdown) scheduler.cancel(retryRunnable)

                processQueue()
            }
        }
    }

    /**
     * Mark an upload as failed.
     * 
     * @param uploadStatus The upload status for the file
     * @param error The error that caused the failure
     */
    fun failUpload(uploadStatus: UploadStatus, error: Throwable) {
        // Status and phase are set before notifying, so the listener sees the final failed state.
        val failed = ErrorState.Failure(error, errorMapper.map(error))
        uploadStatus.error = failed
        uploadStatus.updateState(UploadPhase.FAILED)
        listener.onStatusChanged(uploadStatus)
    }

    /**
     * Holds upload information for a file.
     */
    data class UploadInfoHolder(
        val evidenceManifest: EvidenceManifest,
        val uploadStatus: UploadStatus,
        var uploadHandler: UploadTask? = null
    )
    
    companion object {
        const val NO_FLAGS = 0
    }
}
