/*
 * Declares the server calls of an evidence upload as Retrofit Calls, each left for the caller to
 * execute or enqueue. Only attach has a body: it forwards to attachFile, so implementers supply
 * every other call.
 */
package app.evidence.di

import com.tellevel.mobile.evidence_uploader.internal.models.Audit
import com.tellevel.mobile.evidence_uploader.internal.models.Block
import com.tellevel.mobile.evidence_uploader.internal.models.Evidence
import com.tellevel.mobile.evidence_uploader.internal.models.FileData
import retrofit2.Call
import upload.FileHash
import java.util.UUID

/**
 * The evidence ingestion calls an upload is made of.
 */
interface EvidenceClient {
    fun createEvidence(evidence: Evidence): Call<Evidence>

    fun getEvidence(evidenceId: UUID): Call<Evidence>

    fun attachFile(evidenceId: UUID, fileData: FileData): Call<FileData>

    /**
     * An implementation that leaves this alone gets attachFile's behaviour, and overriding it
     * changes attach only.
     */
    fun attach(evidenceId: UUID, fileData: FileData): Call<FileData> = attachFile(evidenceId, fileData)

    fun getFile(evidenceId: UUID, fileId: UUID): Call<FileData>

    fun writeBlock(
        evidenceId: UUID,
        fileId: UUID,
        block: BlockRange,
        blockHash: FileHash,
        progressListener: (Long) -> Unit
    ): Call<Block>

    fun completeFile(evidenceId: UUID, fileId: UUID, fileData: FileData): Call<FileData>

    fun completeEvidence(evidence: Evidence): Call<Evidence>

    fun cancelEvidence(evidenceId: UUID): Call<Evidence>

    fun postAuditEvents(evidenceId: UUID, audit: Audit): Call<Audit>
}
