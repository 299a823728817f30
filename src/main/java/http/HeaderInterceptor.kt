package http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers of a [HeaderProvider] (e.g. the session cookie) and the user agent to every request.
 */
class HeaderInterceptor(
    private val headerProvider: HeaderProvider,
    private val agent: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header("User-Agent", agent)
        for ((name, value) in headerProvider.getHeaders()) {
            if (value.isNotEmpty()) {
                builder.header(name, value)
            }
        }
        return chain.proceed(builder.build())
    }
}
