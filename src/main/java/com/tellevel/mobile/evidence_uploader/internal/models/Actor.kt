package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Represent actor who takes action.
 */
data class Actor(
  val user: User? = null,
  val service: Service? = null,
  val partner: Partner? = null,
  val device: Device? = null
)
