package app.upload

import app.capture.Evidence
import com.ixlevik.uploader.JesterUploadManagerService

/**
 * Handles the result of the audit deletion message: logs the outcome and, on success,
 * marks the evidence as sent and saves it.
 */
class AuditDeletionContinuation(
        private val service: JesterUploadManagerService,
        private val upload: Evidence) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        val audit_deletion_msg_resp = result.isFailure

        service.logger.info(
                "audit deletion message " + if (audit_deletion_msg_resp)
                    "failed" else "succeeded")
        // Only success sets the flag and persists it. On failure the evidence stays unmarked, so
        // the message is not recorded as sent.
        if (!audit_deletion_msg_resp) {
            upload.auditDeletionMsgSent = true
            upload.save(service.applicationContext)
        }
    }
}
