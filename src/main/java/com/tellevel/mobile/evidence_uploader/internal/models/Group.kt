package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Represent group by its id
 */
data class Group(
  val id: UUID? = null
)
