package signature

import com.tellevel.mobile.evidence_uploader.internal.models.Signature
import evidence.mapping.EvidenceMapper
import upload.FileHash

object BlockSignature {
    /**
     * The signature of a block: its hash, in the field of the hash's algorithm.
     */
    fun toSignature(hash: FileHash): Signature = EvidenceMapper.toSignature(hash)
}
