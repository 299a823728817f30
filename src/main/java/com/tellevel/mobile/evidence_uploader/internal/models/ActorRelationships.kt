package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Represent entity relationships and has history of actors actions
 */
data class ActorRelationships(
  val owner: Actor? = null,
  val modifiedBy: Action? = null,
  val deletedBy: Action? = null,
  val uploadedBy: Action? = null,
  val ownerGroup: Group? = null
)
