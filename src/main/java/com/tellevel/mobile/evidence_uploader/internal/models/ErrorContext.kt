package com.tellevel.mobile.evidence_uploader.internal.models

internal data class ErrorContext(
  val request: String
)
