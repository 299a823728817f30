/*
 * Pairs an evidence UUID with its ingest information, which may be null.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

data class IngestReference(
    val id: UUID,
    val ingestion: IngestInfo?
)
