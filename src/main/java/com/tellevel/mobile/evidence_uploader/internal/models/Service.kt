package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Represent service by its id
 */
data class Service(
  val id: UUID? = null
)
