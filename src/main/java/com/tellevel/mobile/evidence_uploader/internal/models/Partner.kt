package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Represent partner by its id
 */
data class Partner(
  val id: UUID? = null
)
