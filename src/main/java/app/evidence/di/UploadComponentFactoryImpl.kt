/*
 * Builds request bodies that read a block's channel from its position for its length, report
 * progress, and declare that same length; encoders are Moshi-backed HttpBlockEncoder instances.
 */
package app.evidence.di

import com.squareup.moshi.Moshi
import okhttp3.RequestBody

class UploadComponentFactoryImpl (
    private val moshi: Moshi
) : UploadComponentFactory {
    override fun createRequestBody(
        block: BlockRange,
        progressListener: (Long) -> Unit): RequestBody =

        ProgressRequestBody(
            ChannelRangeSource(
                block.channel,
                block.position,
                block.length
            ), block.length, progressListener = progressListener
        )

    override fun createBlockEncoder(): BlockEncoder =
        HttpBlockEncoder(moshi)
}
