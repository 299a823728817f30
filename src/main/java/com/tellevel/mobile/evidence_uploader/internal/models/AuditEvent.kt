/*
 * Carries an optional local-file-deleted or external payload, and both default to null.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class AuditEvent(
  val localFileDeleted: LocalFileDeleted? = null,
  val externalAuditEvent: ExternalAuditEvent? = null
)
