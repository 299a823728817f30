package http

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient

/**
 * The HTTP client and JSON codec the uploader sends its requests with.
 */
class HttpClient(
    val okHttpClient: OkHttpClient,
    val moshi: Moshi
)
