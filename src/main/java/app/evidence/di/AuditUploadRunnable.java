/*
 * Defers one audit upload. run() posts the audit for the evidence id through the owner's client
 * and enqueues the call. The callback goes to an AuditSubscriber built from the same owner,
 * callback, retry count, id and audit, so the subscriber has everything needed to report or
 * resend.
 */
package app.evidence.di;

import com.tellevel.mobile.evidence_uploader.internal.models.Audit;

import java.util.UUID;

public final class AuditUploadRunnable implements Runnable {

    public final AuditUploader owner;

    public final UUID evidenceId;

    public final Audit audit;

    public final callbacks.AuditCallback callback;

    /**
     * Read only to hand it unchanged to the AuditSubscriber; this runnable never changes it.
     */
    public final int retryCount;

    public AuditUploadRunnable(AuditUploader auditUploader, UUID evidenceId, Audit audit, callbacks.AuditCallback callback, int retryCount) {
        this.owner = auditUploader;
        this.evidenceId = evidenceId;
        this.audit = audit;
        this.callback = callback;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        AuditUploader owner = this.owner;
        UUID evidenceId = this.evidenceId;
        Audit audit = this.audit;
        callbacks.AuditCallback callback = this.callback;
        int retryCount = this.retryCount;
        owner.client.postAuditEvents(evidenceId, audit).enqueue(new AuditSubscriber(owner, callback, retryCount, evidenceId, audit));
    }
}
