package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Represent file chunk that uploads
 */
data class Block(
  val index: Int,
  val size: Long,
  val signature: Signature,
  val etag: String? = null
)
