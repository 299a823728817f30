package app.evidence.di

import okio.HashingSource
import okio.Source
import upload.FileHash
import upload.HashType
import util.DigestEncoder

/**
 * Base class that provides the functionality for computing the digest of a source based on
 * the specified hash type.
 */
open class FileDigestBase {

    /**
     * Computes the digest of a source using the hash algorithm represented by the given hash type.
     *
     * @param source The source from which to compute the digest.
     * @param hashType The hash type enumeration represents the hash algorithm to be used for computing
     * the digest.
     * @return The hashing source wrapped as FileHash containing the computed digest along with the used hash type.
     */
    fun computeDigest(source: Source, hashType: HashType): FileHash {
        // This when is exhaustive over HashType, so adding a constant breaks compilation until a
        // branch exists. Each branch stores the type it hashed with, so the FileHash type always
        // matches the digest.
        return when(hashType){
            HashType.SHA256 -> FileHash(
                HashType.SHA256,
                DigestEncoder.encode(HashingSource.sha256(source))
            )
            HashType.SHA512 -> FileHash(
                HashType.SHA512,
                DigestEncoder.encode(
                    HashingSource.sha512(source)
                )
            )
        }
    }
}
