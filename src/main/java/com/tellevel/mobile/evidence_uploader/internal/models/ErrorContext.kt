/*
 * Data holder carrying a request string as error context.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class ErrorContext(
  val request: String
)
