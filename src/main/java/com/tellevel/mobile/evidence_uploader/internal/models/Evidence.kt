/*
 * Holds one evidence item: required ingestion details, with an optional ID and metadata that
 * default to null.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

data class Evidence(
    /**
     * ID
     */
    val id: UUID? = null,

    /**
     * Ingestion details
     */
    val ingestion: IngestEvidenceDetails,

    /**
     * Metadata
     */
    val metadata: EvidenceMetadata? = null,
)
