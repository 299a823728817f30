package app.evidence.di

import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel

/**
 * One block of a file.
 *
 * @property offset the block's index in the file
 * @property length the block's size in bytes
 * @property position the byte position the block starts at
 */
class BlockRange(
    val file: File,
    val offset: Int,
    val length: Long,
    val position: Long
) {
    /**
     * A new read channel on the file at each access; whoever reads it closes it.
     */
    val channel: FileChannel
        get() = FileInputStream(file).channel
}
