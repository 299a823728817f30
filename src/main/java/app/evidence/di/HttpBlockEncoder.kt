package app.evidence.di

import com.squareup.moshi.Moshi
import com.tellevel.mobile.evidence_uploader.internal.models.Block
import okio.ByteString.Companion.encodeUtf8

/**
 * The block as JSON, base64 encoded so it is a valid header value.
 */
class HttpBlockEncoder(moshi: Moshi) : BlockEncoder {
    private val adapter = moshi.adapter(Block::class.java)

    override fun encode(block: Block): String = adapter.toJson(block).encodeUtf8().base64()
}
