package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/** Provides ingest details about an evidence upload */
data class IngestEvidenceDetails(
    /** Unique key identifying this ingest entry */
    override val uniqueKey: UUID,

    /** A status for this evidence ingestion */
    override val status: IngestStatus? = null,

    /** Expiry time, if any */
    override val expires: Long? = null,

    /** An optional url */
    override val href: String? = null,

    /** Thumbnails and files attached to this evidence */
    val relationships: IngestEvidenceRelationships? = null,
) : IngestDetails
