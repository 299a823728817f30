package upload

import app.evidence.di.UploadListener
import app.evidence.di.UploadSession
import com.tellevel.mobile.evidence_uploader.internal.JesterState
import evidence.mapping.EvidenceMapper

/**
 * Receives the sessions an upload task publishes, turns them into the file's [UploadStatus] and
 * tells the manager's listener. The work runs on the manager's scheduler (the main thread), where
 * the queue is handled; once the manager is shut down it runs at once, so the listener still
 * hears how the cancelled uploads ended.
 *
 * A task that completed, was cancelled or failed for good leaves the queue. A task that failed
 * because the network, the login or the server went away, or because the upload policy refused
 * it, stays queued as PAUSED and is started again when the manager resumes.
 */
class UploadStateCallback(private val uploadManager: UploadManager) : UploadListener {

    override fun onStateChanged(session: UploadSession) {
        if (uploadManager.shutdown) {
            handleState(session)
        } else {
            uploadManager.scheduler.execute(Runnable { handleState(session) })
        }
    }

    private fun handleState(session: UploadSession) {
        val file = session.evidenceManifest.file
        val holder = synchronized(uploadManager.queue) { uploadManager.queue[file.absolutePath] }
        val status = holder?.uploadStatus ?: UploadStatus(file, session.evidenceId)
        EvidenceMapper.applyUploadState(session, status, uploadManager.errorMapper)

        when (session.uploadState) {
            JesterState.Complete, JesterState.Cancelled -> {
                if (session.uploadState == JesterState.Complete) uploadManager.backoff.reset()
                uploadManager.removeFromQueue(file)
                uploadManager.listener.onStatusChanged(status)
                uploadManager.processQueue()
            }
            is JesterState.Failed -> {
                val type = (status.error as? ErrorState.Failure)?.type
                val errorClass = when (type) {
                    ErrorType.CONNECTIVITY -> ErrorClass.CONNECTIVITY
                    ErrorType.AUTHENTICATION -> ErrorClass.AUTHENTICATION
                    ErrorType.SERVER_CONNECTIVITY -> ErrorClass.SERVER_PROBLEM
                    else -> null
                }
                if (holder != null && !uploadManager.shutdown &&
                    (errorClass != null || type == ErrorType.WIFI_RESTRICTION)
                ) {
                    holder.uploadHandler = null
                    status.updateState(UploadPhase.PAUSED)
                    uploadManager.listener.onStatusChanged(status)
                    if (errorClass != null) {
                        uploadManager.pauseUploadsForError(errorClass)
                    }
                } else {
                    uploadManager.removeFromQueue(file)
                    uploadManager.listener.onStatusChanged(status)
                    uploadManager.processQueue()
                }
            }
            else -> uploadManager.listener.onStatusChanged(status)
        }
    }
}
