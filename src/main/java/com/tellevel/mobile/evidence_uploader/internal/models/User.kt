package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Represent user by its id
 */
data class User(
  val id: UUID? = null
)
