package app.evidence.di

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 *  An interceptor that adds the source channel HTTP header to outgoing requests that don't have it yet.
 */
class SourceChannelInterceptor(private val channel: String = "capture") : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()

        // Headers.names() compares case-insensitively. A header the caller already set is kept, so
        // per-request values override the default channel.
        if (!original.headers.names().contains(SOURCE_CHANNEL_HEADER)) {
            // Add the source channel header
            val request = original.newBuilder()
                .header(SOURCE_CHANNEL_HEADER, channel)
                .build()
            return chain.proceed(request)
        }
        return chain.proceed(original)
    }

    companion object {
        val SOURCE_CHANNEL_HEADER = "x-axon-source-channel"
    }
}
