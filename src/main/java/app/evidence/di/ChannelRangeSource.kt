/*
 * An okio Source over a byte range of a FileChannel, used for hashing one block and for reading a
 * whole file.
 */
package app.evidence.di

import okio.Buffer
import okio.Source
import okio.Timeout
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * Reads [length] bytes of a channel from [position] on. Closing it closes the channel.
 */
open class ChannelRangeSource(
    private val channel: FileChannel,
    position: Long,
    length: Long
) : Source {
    private var next = position
    private val end = position + length

    override fun read(sink: Buffer, byteCount: Long): Long {
        val remaining = end - next
        if (remaining <= 0L) return -1L
        // Positional reads leave the channel's own position alone, and each call copies at most
        // 8192 bytes. For example, a 20000-byte range arrives as 8192, 8192 and 3616.
        val toRead = minOf(byteCount, remaining, 8192L).toInt()
        val bytes = ByteBuffer.allocate(toRead)
        val read = channel.read(bytes, next)
        if (read <= 0) return -1L
        bytes.flip()
        sink.write(bytes)
        next += read
        return read.toLong()
    }

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {
        channel.close()
    }
}
