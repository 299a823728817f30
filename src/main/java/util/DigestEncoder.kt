package util

import okio.HashingSource
import okio.blackholeSink
import okio.buffer

object DigestEncoder {
    /**
     * Reads the source to its end and returns the lowercase hex of its digest. The source is closed.
     */
    @JvmStatic
    fun encode(source: HashingSource): String {
        source.buffer().use { it.readAll(blackholeSink()) }
        return source.hash.hex()
    }
}
