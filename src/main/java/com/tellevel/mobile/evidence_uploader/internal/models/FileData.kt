/*
 * Builds the FileData record for one upload from its EvidenceManifest and FileHash, picking a
 * media type and mapping the hash to a signature.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

import evidence.mapping.EvidenceMapper
import upload.EvidenceManifest
import upload.FileHash
import java.util.Date
import java.util.UUID

data class FileData(
    val id: UUID? = null,
    val name: String,
    val size: Long,
    val mediaType: MediaType,
    val signature: Signature? = null,
    val ingestion: IngestFileDetails? = null,
    val recordedOn: Date? = null,
) {
  companion object {

    fun fromParams(upload: EvidenceManifest, hash: FileHash, fileId: UUID? = null): FileData {

      val mediaType =
          if (upload.mimeType.type == "video") {
            MediaType(
                MediaTypeVideo(
                    upload.mimeType.toString(),
                    if (upload.size > 0) upload.size else null))
          } else {
            MediaType(other = MediaTypeOther(upload.mimeType.toString()))
          }

      return FileData(
          id = fileId,
          name = upload.file.name,
          size = upload.file.length(),
          mediaType = mediaType,
          signature = EvidenceMapper.toSignature(hash),
          ingestion = IngestFileDetails(upload.id),
          recordedOn = upload.timeInfo.recordedOn
          )
    }
  }
}
