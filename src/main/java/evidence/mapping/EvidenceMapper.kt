/*
 * Converts between upload-layer values and the uploader's evidence models. File hashes become
 * signatures, locations become GPS tags, and action records become metadata relationships.
 * applyUploadState works the other way: it copies a session's state, block counters, evidence id
 * and error into an existing UploadStatus. The object holds no state, so each result depends only
 * on the arguments and, for errors, on the supplied classifier.
 */
package evidence.mapping

import app.evidence.di.UploadSession
import com.tellevel.mobile.evidence_uploader.internal.JesterState
import com.tellevel.mobile.evidence_uploader.internal.models.Action
import com.tellevel.mobile.evidence_uploader.internal.models.Actor
import com.tellevel.mobile.evidence_uploader.internal.models.ActorRelationships
import com.tellevel.mobile.evidence_uploader.internal.models.EvidenceMetadataRelationships
import com.tellevel.mobile.evidence_uploader.internal.models.GpsCoordinate
import com.tellevel.mobile.evidence_uploader.internal.models.GpsTag
import com.tellevel.mobile.evidence_uploader.internal.models.Sha256Signature
import com.tellevel.mobile.evidence_uploader.internal.models.Sha512Signature
import com.tellevel.mobile.evidence_uploader.internal.models.Signature
import com.tellevel.mobile.evidence_uploader.internal.models.User

import upload.ActionRecord
import upload.ErrorClassifier
import upload.ErrorState
import upload.FileHash
import upload.HashType
import upload.JesterV2Location
import upload.UploadPhase
import upload.UploadStatus

object EvidenceMapper {

    /**
     * Exactly one of the two signature fields is filled, chosen by the algorithm. The when is an
     * expression over HashType, so every algorithm needs a branch.
     */
    fun toSignature(hash: FileHash): Signature =
        when (hash.algorithm) {
            HashType.SHA256 -> Signature(sha256 = Sha256Signature(hash = hash.value))
            HashType.SHA512 -> Signature(sha512 = Sha512Signature(hash = hash.value))
        }

    fun applyUploadState(
        session: UploadSession,
        uploadStatus: UploadStatus,
        errorClassifier: ErrorClassifier,
    ): UploadStatus {
        // Collapses uploader states into phases. Every in-progress step maps to UPLOADING, and
        // both Failed and Cancelled map to FAILED, so the phase alone does not tell a cancel from
        // a failure.
        val state = when (session.uploadState) {
            is JesterState.Uninitialized -> UploadPhase.UNINITIALIZED
            is JesterState.Awaiting -> UploadPhase.AWAITING
            is JesterState.Restarting,
            is JesterState.WritingBlock,
            is JesterState.CreatingEvidence,
            JesterState.AttachingFile,
            JesterState.CompletingFile,
            JesterState.CompletingEvidence,
            JesterState.FetchingState,
            -> UploadPhase.UPLOADING
            is JesterState.Cancelling -> UploadPhase.CANCELLING
            is JesterState.Failed,
            JesterState.Cancelled,
            -> UploadPhase.FAILED
            is JesterState.Complete -> UploadPhase.COMPLETED
        }

        // Mutates the caller's status object and returns that same instance.
        uploadStatus.apply {
            setState(state)
            blockSize = session.blockSize
            totalBlocksNeeded = session.totalBlocksNeeded
            blocksUploaded = session.blocksUploaded
            bytesUploaded = session.bytesUploaded
            session.evidenceId?.let { evidenceId = it }
            evidenceId = session.evidenceId
            // A session error becomes a Failure carrying the error and the classifier's verdict.
            // With no error, the status is reset to None, which clears any earlier failure.
            errorState = (session.error?.let {
                ErrorState.Failure(
                    it,
                    errorClassifier.classify(it),
                )
            }) ?: ErrorState.None
        }
        return uploadStatus
    }

    fun toGpsTag(location: JesterV2Location): GpsTag =
        with(location) {
            // Fields copy across directly, except that the location's altitude becomes the tag's
            // elevation.
            GpsTag(
                coordinate = GpsCoordinate(
                    latitude = coordinate.latitude,
                    longitude = coordinate.longitude,
                    elevation = coordinate.altitude,
                ),
                timestamp = timestamp,
                title = title,
                description = description,
            )
        }

    /**
     * Both roles are built from record.userName, and record.action becomes the upload timestamp.
     */
    fun toMetadataRelationships(record: ActionRecord): EvidenceMetadataRelationships {
        // Creator and acting user share the same User instance
        val user = User(
            id = record.userName,
        )
        return EvidenceMetadataRelationships(
            actor = with(record) {
                ActorRelationships(
                    owner = Actor(
                        user = user,
                    ),
                    uploadedBy = Action(
                        actor = Actor(
                            user = user,
                        ),
                        timestamp = action,
                    ),
                )
            },
        )
    }
}
