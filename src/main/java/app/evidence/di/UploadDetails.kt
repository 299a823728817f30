package app.evidence.di

import upload.AgencyInfo
import upload.EvidenceManifest
import java.util.UUID

/**
 * As a data class, equality and copy cover all four fields, including the nullable evidenceId.
 */
data class UploadDetails(
    /**
     * The metadata associated with the file to be uploaded.
     */
    val evidence: EvidenceManifest,

    /**
     * The userId who is uploading the evidence.
     */
    val userId: UUID,

    /**
     * The agency associated with the upload.
     */
    val agency: AgencyInfo,

    /*
     * The evidenceId of the evidence (can be null).
     */
    val evidenceId: UUID?
)
