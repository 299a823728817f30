package app.evidence.di

import com.tellevel.mobile.evidence_uploader.internal.JesterState
import upload.AgencyInfo
import upload.EvidenceManifest
import java.util.UUID

/**
 * Class representing an upload session.
 *
 * @property agency The agency associated with the upload session.
 * @property userId The ID of the user initiating the upload session.
 * @property evidenceManifest The metadata of the evidence manifest related to the upload.
 * @property evidenceId The ID of the evidence (can be null).
 * @property fileId The ID of the file (can be null).
 * @property active Indicates whether the upload session is active.
 * @property uploadState The current state of the upload session.
 * @property bytesUploaded The total number of bytes uploaded in the session.
 * @property blocksUploaded The total number of blocks uploaded in the session.
 * @property totalBlocksNeeded The total number of blocks needed for the upload.
 * @property blockSize The size of each block in bytes.
 * @property lastPercent The last percentage of upload progress.
 * @property error The exception thrown during the upload (can be null).
 */
class UploadSession(
    val agency: AgencyInfo,
    val userId: UUID,
    val evidenceManifest: EvidenceManifest,
    var evidenceId: UUID?,
    var fileId: UUID?,
    var active: Boolean,
    var uploadState: JesterState,
    var bytesUploaded: Long,
    var blocksUploaded: Int,
    var totalBlocksNeeded: Int,
    var blockSize: Long,
    var lastPercent: Int,
    var error: Throwable?,
) {
    /**
     * Computed on the first access and then kept, so later changes to the file's length are not
     * seen. It is excluded from equals and hashCode.
     */
    val fileLength: Long by lazy {
        evidenceManifest.file.length()
    }

    /**
     * Compares every constructor field. Most fields are var, so equality and the hash change as
     * the upload progresses. Do not keep a session in a hash-based collection while it is being
     * updated.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadSession) return false

        return agency == other.agency &&
                userId == other.userId &&
                evidenceManifest == other.evidenceManifest &&
                evidenceId == other.evidenceId &&
                fileId == other.fileId &&
                active == other.active &&
                uploadState == other.uploadState &&
                bytesUploaded == other.bytesUploaded &&
                blocksUploaded == other.blocksUploaded &&
                totalBlocksNeeded == other.totalBlocksNeeded &&
                blockSize == other.blockSize &&
                lastPercent == other.lastPercent &&
                error == other.error
    }

    override fun hashCode(): Int {
        var result = agency.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + evidenceManifest.hashCode()
        result = 31 * result + (evidenceId?.hashCode() ?: 0)
        result = 31 * result + (fileId?.hashCode() ?: 0)
        result = 31 * result + (if (active) 1 else 0)
        result = 31 * result + uploadState.hashCode()
        // Long.hashCode folds the high and low 32 bits together.
        result = 31 * result + bytesUploaded.hashCode()
        result = 31 * result + blocksUploaded.hashCode()
        result = 31 * result + totalBlocksNeeded.hashCode()
        result = 31 * result + blockSize.hashCode()
        result = 31 * result + lastPercent.hashCode()
        // Kotlin's hashCode on a nullable receiver returns 0 for a null error, matching the
        // explicit null handling above.
        result = 31 * result + error.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed label is JesterUploadSession, not the class name.
        return "JesterUploadSession(agency=$agency, userId=$userId, evidenceManifest=$evidenceManifest, " +
                "evidenceId=$evidenceId, fileId=$fileId, active=$active, uploadState=$uploadState, " +
                "bytesUploaded=$bytesUploaded, blocksUploaded=$blocksUploaded, " +
                "totalBlocksNeeded=$totalBlocksNeeded, blockSize=$blockSize, lastPercent=$lastPercent, " +
                "error=$error)"
    }

    companion object {
        val VERSION = 0
    }
}
