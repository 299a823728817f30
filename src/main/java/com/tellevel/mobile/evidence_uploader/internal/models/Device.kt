package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Represent device
 */
data class Device(
  val id: UUID? = null,
  val serialNumber: String? = null
)
