package app.evidence.di

import upload.FileHash
import upload.HashType
import java.io.File
import java.io.FileNotFoundException

/**
 * An implementation of {@link FileHasher} that computes the hash of a file in a streaming
 * fashion. It uses the {@link HashingSource} class to perform the hash computation while
 * reading data from the file.
 */
class StreamFileHasher : FileDigestBase(), FileHasher {

    /**
     * Calculates the hash of a file using the specified hash type in a streaming fashion.
     *
     * @param file The file for which the hash needs to be calculated.
     * @param hashType The type of hash algorithm to use for calculation (e.g., SHA-256, SHA-512).
     * @return The calculated {@link FileHash} instance containing the hash artifact along with the
     * used hash type.
     * @throws FileNotFoundException If the file cannot be found or opened.
     */
    @Throws(FileNotFoundException::class)
    override fun hash(file: File, hashType: HashType): FileHash =
        FileChannelSource(file.inputStream().channel).use { source -> this.computeDigest(source, hashType) }
}
