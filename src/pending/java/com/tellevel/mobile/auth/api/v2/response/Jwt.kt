package com.tellevel.mobile.auth.api.v2.response

import mc.j_2
import mc.t_2

import za.Base64

import java.io.IOException
import java.nio.charset.StandardCharsets

internal class Jwt(private val encoded: String) {

  private val header : Header
  private val payload : Payload
  private val signature: ByteArray?

  val bytes by lazy {
    this.encoded.toByteArray(Charsets.UTF_8)
  }

  val expiresTimeFromNowInMilliseconds: Long
    get() = (payload.exp * 1000) - System.currentTimeMillis()

  fun decoded() = "${sGson.g(header)}.${sGson.g(payload)}"

  fun getHeader() = header
  fun getPayload() = payload

  fun signature() = signature
  override fun toString() = encoded

  init {
    val splitJwt = encoded.split("\\.".toRegex()).toTypedArray()
    val rawHeader = String(Base64.decode(splitJwt[0]), StandardCharsets.UTF_8)
    val rawPayload = String(Base64.decode(splitJwt[1]), StandardCharsets.UTF_8)
    signature = if (splitJwt.size > 2) Base64.decode(splitJwt[2]) else null
    synchronized(sGson) {
      try {
        header = sGson.b(rawHeader, Header::class.java)
        payload = sGson.b(rawPayload, Payload::class.java)
      } catch (e: t_2) {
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
    private val sGson = j_2()
  }
}
