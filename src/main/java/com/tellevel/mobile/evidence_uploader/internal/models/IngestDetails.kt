package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * Provides basic details about ingest status
 *
 * @see IngestEvidenceDetails
 */
interface IngestDetails {
  /** Unique key identifying this ingest entry */
  val uniqueKey: UUID

  /** Ingest status, if known */
  val status: IngestStatus?

  /** Expiry time, if any */
  val expires: Long?

  /** An optional url */
  val href: String?
}
