package upload

import java.io.File
import java.util.Date
import java.util.UUID

/**
 * Describes one file to upload.
 *
 * @property details the unique key of the upload, sent as the ingestion key of the evidence and the file
 * @property size the video's length in milliseconds, sent as its duration; 0 when unknown
 * @property fileHash the hash of the whole file; computed once and kept here when not given
 */
data class EvidenceManifest(
    val file: File,
    val details: UUID,
    val metadata: ActionRecord,
    val mimeType: MimeType,
    val size: Long,
    var fileHash: FileHash? = null
) {
    val id: UUID
        get() = details

    val timeInfo: TimeInfo
        get() = TimeInfo(metadata.action)

    /**
     * When the file was recorded.
     */
    class TimeInfo(val recordedOn: Date)
}
