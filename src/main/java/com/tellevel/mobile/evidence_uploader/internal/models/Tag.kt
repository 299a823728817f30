package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Represent a tag set on evidence
 */
data class Tag(
  val name: String
)
