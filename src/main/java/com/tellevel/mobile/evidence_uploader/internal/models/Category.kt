package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * @property name the name of the category
 * @property id can be null
 */
data class Category(
  val name: String,
  val id: String?
)
