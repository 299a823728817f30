package app.evidence.di

import upload.FileHash
import upload.HashType

/**
 * Hashes one block of a file, for the block's signature.
 */
class BlockHasher : FileDigestBase() {
    fun hash(block: BlockRange, hashType: HashType): FileHash =
        computeDigest(ChannelRangeSource(block.channel, block.position, block.length), hashType)
}
