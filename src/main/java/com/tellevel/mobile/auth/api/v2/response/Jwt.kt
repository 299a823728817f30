/*
 * Parses a compact JWT string once, at construction, into a header, a payload and an optional
 * signature. It splits on dots, Base64url-decodes each segment and maps the header and payload
 * JSON with one shared Gson instance. The original string is kept for toString and bytes, while
 * decoded() re-serializes the parsed objects.
 */
package com.tellevel.mobile.auth.api.v2.response

import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.util.Base64

import java.io.IOException
import java.nio.charset.StandardCharsets

internal class Jwt(private val encoded: String) {

  private val header : Header
  private val payload : Payload
  private val signature: ByteArray?

  val bytes by lazy {
    this.encoded.toByteArray(Charsets.UTF_8)
  }

  /**
   * exp is in seconds, so exp 1,000 with the clock at 400,000 ms gives 600,000 ms; a past expiry
   * gives a negative value.
   */
  val expiresTimeFromNowInMilliseconds: Long
    get() = (payload.exp * 1000) - System.currentTimeMillis()

  fun decoded() = "${sGson.toJson(header)}.${sGson.toJson(payload)}"

  fun getHeader() = header
  fun getPayload() = payload

  fun signature() = signature
  override fun toString() = encoded

  init {
    // At least two segments are required, or indexing throws; a third segment becomes the
    // signature.
    val splitJwt = encoded.split("\\.".toRegex()).toTypedArray()
    val rawHeader = String(Base64.getUrlDecoder().decode(splitJwt[0]), StandardCharsets.UTF_8)
    val rawPayload = String(Base64.getUrlDecoder().decode(splitJwt[1]), StandardCharsets.UTF_8)
    signature = if (splitJwt.size > 2) Base64.getUrlDecoder().decode(splitJwt[2]) else null
    // Every Jwt shares one Gson, so parsing is serialized on it; only JSON errors become
    // IOException, while Base64 errors propagate unwrapped.
    synchronized(sGson) {
      try {
        header = sGson.fromJson(rawHeader, Header::class.java)
        payload = sGson.fromJson(rawPayload, Payload::class.java)
      } catch (e: JsonParseException) {
        throw IOException(e)
      }
    }
  }

  internal class Header {
    var alg: String? = null
    var typ: String? = null
    var x5c: Array<String>? = null
  }

  internal class Payload {
    var usr: String? = null
    var aui: String? = null
    var sn: String? = null
    var mpk: String? = null
    var pid: String? = null
    var scopes : Array<String>? = null
    var exp: Long = 0
  }

  companion object {
    private val sGson = Gson()
  }
}
