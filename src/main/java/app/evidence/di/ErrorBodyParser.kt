package app.evidence.di

import com.squareup.moshi.Moshi
import com.tellevel.mobile.evidence_uploader.internal.models.ErrorResponse
import okhttp3.ResponseBody

/**
 * Reads the server's error body; null when it is not an [ErrorResponse].
 */
class ErrorBodyParser(moshi: Moshi) {
    private val adapter = moshi.adapter(ErrorResponse::class.java)

    fun parse(body: ResponseBody): ErrorResponse? =
        try {
            body.use { adapter.fromJson(it.source()) }
        } catch (e: Exception) {
            null
        }
}
