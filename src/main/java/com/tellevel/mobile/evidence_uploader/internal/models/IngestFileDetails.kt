/*
 * Describes one file's ingest state: a required UUID key, optional status, expiry and link, and
 * optional relationships to parent evidence.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

data class IngestFileDetails(
    override val uniqueKey: UUID,
    override val status: IngestStatus? = null,
    override val expires: Long? = null,
    override val href: String? = null,
    val relationships: IngestFileRelationships? = null
) : IngestDetails
