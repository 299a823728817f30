package app.evidence.di

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Source

/**
 * Custom ProgressRequestBody class that extends RequestBody to allow monitoring the progress of reading data
 * from a Source and reporting the progress to a provided listener.
 *
 * @property source A Source from which data will be read and written to the destination.
 * @property contentLength The total length of the content to be read/written, used for handling content-length.
 * @property contentType The MIME type of the data being written.
 * @property progressListener A function that will be called with the number of bytes read (changed) in each iteration.
 */
class ProgressRequestBody(
    private val source: Source,
    private val contentLength: Long,
    private val contentType: MediaType = "application/octet-stream".toMediaTypeOrNull()!!,
    private val progressListener: (Long) -> Unit
) : RequestBody() {
    override fun contentLength(): Long {
        return contentLength
    }

    override fun contentType(): MediaType {
        return contentType
    }

    /**
     * Copies at most 8192 bytes per read and flushes each chunk before reporting it. The source is
     * closed when writing ends, including on failure.
     */
    override fun writeTo(sink: BufferedSink) {
        source.use {
            var bytesRead: Long
            // The listener gets each chunk's size, not a running total. For example, a 20000-byte
            // block read in full chunks reports 8192, 8192 and 3616.
            while (it.read(sink.buffer, 8192).also { changed ->
                    bytesRead = changed
                } != -1L) {
                // Update http buffer to avoid data loss
                sink.flush()
                // Notify the listener about the progress
                progressListener(bytesRead)
            }
        }
    }
}
