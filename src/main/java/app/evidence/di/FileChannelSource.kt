package app.evidence.di

import java.nio.channels.FileChannel

/**
 * Reads a whole channel. Closing it closes the channel.
 */
class FileChannelSource(channel: FileChannel) : ChannelRangeSource(channel, 0L, channel.size())
