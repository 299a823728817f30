/*
 * Rebuilds an HTTP URL into a log-friendly string with secret-looking parts masked. Hosts ending
 * in .cloud.example become a fixed name. Path segments matching the code or JWT patterns keep only
 * their last 12 characters, and the segment after "pairing" keeps its last 4. Only scheme, host,
 * port and path are copied, so query and fragment are dropped. Null or unparseable input yields
 * "*".
 */
package app.log.redaction

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import patterns.PathPatterns

internal object UrlSanitizer{

    @JvmStatic
    fun maskToken(value: String?) =
        maskAllButLast(value, 12)

    /**
     * Null or empty input gives "". For example, ("abcdefgh", 4) gives "***efgh", and a value
     * shorter than leaveCount is kept whole after the stars.
     */
    fun maskAllButLast(value: String?, leaveCount: Int)
        = value?.takeIf { it.length > 0 }?.let {
            "***" + it.takeLast(leaveCount)
        } ?: ""

    @JvmStatic
    fun redactCloudHost(host:String?)
        = if(host?.endsWith(".cloud.example", ignoreCase = true) == true)
        "***.cloud.example"
        else
            host ?: ""

    @JvmStatic
    fun sanitizeUrl(value: String?): String {
        val httpUrl: HttpUrl? = if(value == null)
            null
        else
            value.toHttpUrlOrNull()
        return sanitizeHttpUrl(httpUrl) ?: "*"
    }

    @JvmStatic
    fun sanitizeHttpUrl(httpUrl: HttpUrl?): String? {
        if(httpUrl == null)
            return null
        val builder = HttpUrl.Builder()
        builder.scheme(httpUrl.scheme)
        builder.host(redactCloudHost(httpUrl.host))
        builder.port(httpUrl.port)
        var prevSegment: String = ""
        for(pathSegment: String in httpUrl.pathSegments){
            val newPathSegement: String = if(PathPatterns.CodePattern.matcher(pathSegment).matches() || PathPatterns.JwtPattern.matcher(pathSegment).matches())
                maskToken(pathSegment)
            else {
                if(prevSegment == "pairing")
                    maskAllButLast(pathSegment, 4)
                else
                    pathSegment
            }
            builder.addPathSegment(newPathSegement)
            prevSegment = pathSegment
        }
        return builder.build().toString()
    }
}
