/*
 * Adapts each EvidenceClient call onto IngestionApi. It turns UUIDs into strings and supplies the
 * agency id, fixed at construction, as the first path value of every request. Each method returns
 * the unexecuted Retrofit Call, so the caller chooses when and how to run it. A block write joins
 * two products of the upload factory: a request body built from the block range, and a header
 * message encoded from the block's offset, length and hash signature.
 */
package app.evidence.di

import com.tellevel.mobile.evidence_uploader.internal.models.Audit
import com.tellevel.mobile.evidence_uploader.internal.models.Block
import com.tellevel.mobile.evidence_uploader.internal.models.Evidence
import com.tellevel.mobile.evidence_uploader.internal.models.FileData
import retrofit2.Call
import signature.BlockSignature.toSignature
import upload.FileHash
import java.util.UUID

class EvidenceIngestionClient(
    private val ingestionApi: IngestionApi,
    private val uploadFactory: UploadComponentFactory,
    private val agencyId: String
) : EvidenceClient {

    /**
     * Created once per client and reused for every block write.
     */
    val blockEncoder = uploadFactory.createBlockEncoder()
    override fun attachFile(evidenceId: UUID, fileData: FileData): Call<FileData> =
        ingestionApi.attachFile(agencyId, evidenceId.toString(), fileData)

    override fun getEvidence(evidenceId: UUID): Call<Evidence> =
        ingestionApi.getEvidence(agencyId, evidenceId.toString())

    override fun completeEvidence(evidence: Evidence): Call<Evidence> =
        ingestionApi.completeEvidence(agencyId, "${evidence.id}", evidence)

    override fun postAuditEvents(
        evidenceId: UUID,
        audit: Audit
    ): Call<Audit> =
        ingestionApi.postAuditEvents(agencyId, evidenceId.toString(), audit)

    override fun getFile(
        evidenceId: UUID,
        fileId: UUID
    ): Call<FileData> =
        ingestionApi.getFile(agencyId, evidenceId.toString(), fileId.toString())

    override fun completeFile(
        evidenceId: UUID,
        fileId: UUID,
        fileData: FileData
    ): Call<FileData> {
        // Copies the file data with id set to null, so the completion body carries only name,
        // size, media type and ingestion; the target file is named by fileId in the path instead.
        val updatedFileData = FileData(
            id = null,
            name = fileData.name,
            size = fileData.size,
            mediaType = fileData.mediaType,
            ingestion = fileData.ingestion
        )
        return ingestionApi.completeFile(agencyId, evidenceId.toString(), fileId.toString(), fileData = updatedFileData)
    }

    override fun writeBlock(
        evidenceId: UUID,
        fileId: UUID,
        block: BlockRange,
        blockHash: FileHash,
        progressListener: (Long) -> Unit
    ): Call<Block> {
        // The progress listener is passed into the body, so progress is reported from inside the
        // body as its bytes are sent.
        val requestBody = uploadFactory.createRequestBody(block, progressListener)
        // The encoded Block travels in the x-file-block header, while the block's raw bytes travel
        // in the body.
        val message = blockEncoder.encode(
            Block(
                block.offset,
                block.length,
                toSignature(blockHash)
            )
        )
        return ingestionApi.writeBlock(
            agencyId, evidenceId.toString(), fileId.toString(),
            message, requestBody
        )
    }

    override fun cancelEvidence(evidenceId: UUID): Call<Evidence> =
        ingestionApi.cancelEvidence(agencyId, evidenceId.toString())

    override fun createEvidence(evidence: Evidence): Call<Evidence> =
        ingestionApi.createEvidence(agencyId, evidence)

}
