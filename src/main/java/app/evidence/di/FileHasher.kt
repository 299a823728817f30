/*
 * Hashes a whole file with a chosen algorithm; a missing file raises FileNotFoundException.
 */
package app.evidence.di

import upload.FileHash
import upload.HashType
import java.io.File
import java.io.FileNotFoundException

interface FileHasher {
    @Throws(FileNotFoundException::class)
    fun hash(file: File, hashType: HashType): FileHash
}
