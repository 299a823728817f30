package app.evidence.di

import okhttp3.RequestBody

/**
 * Creates the request bodies and block encoders used for block uploads.
 */
interface UploadComponentFactory {
    fun createRequestBody(
        block: BlockRange,
        progressListener: (Long) -> Unit
    ): RequestBody

    /**
     * EvidenceIngestionClient calls this once and reuses the encoder for every block.
     */
    fun createBlockEncoder(): BlockEncoder
}
