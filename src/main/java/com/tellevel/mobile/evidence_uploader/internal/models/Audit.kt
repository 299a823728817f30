/*
 * Holds a list of audit events, and the companion getter builds a new single local-file-deleted
 * audit on each access.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class Audit(val events: List<AuditEvent>) {
  companion object {
    val localFileDeletedAuditEvent: Audit
      get() = Audit(listOf(AuditEvent(LocalFileDeleted())))
  }
}
