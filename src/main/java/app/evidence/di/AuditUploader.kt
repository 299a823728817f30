package app.evidence.di

import callbacks.AuditCallback
import com.tellevel.mobile.evidence_uploader.internal.models.Audit
import service.PrimaryService
import java.util.UUID

/**
 * Posts audit events of uploaded evidence, retrying a failed post on [service].
 */
class AuditUploader(
    @JvmField val client: EvidenceClient,
    @JvmField val service: PrimaryService
) {
    /**
     * Records on the server that the local file of the evidence was deleted.
     */
    fun sendAuditDeletion(evidenceId: UUID, continuation: (Result<Any?>) -> Unit) {
        val callback = AuditCallback { error ->
            continuation(if (error == null) Result.success(null) else Result.failure(error))
        }
        service.execute(AuditUploadRunnable(this, evidenceId, Audit.localFileDeletedAuditEvent, callback, 0))
    }

    companion object {
        const val MAX_RETRIES = 3
        const val RETRY_DELAY_MILLIS = 5000L
    }
}
