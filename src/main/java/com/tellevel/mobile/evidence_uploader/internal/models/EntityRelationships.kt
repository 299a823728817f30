package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Represent relationships between entities
 */
data class EntityRelationships(
  val parentEvidenceId: UUID?,
  val captureDevice: Device?
)
