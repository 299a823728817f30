package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.Date

/**
 * Represent action taken on entity.
 */
data class Action(
  val actor: Actor?,
  val timestamp: Date?
)
