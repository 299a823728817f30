package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Both lists default to null, so an absent list can be told apart from an empty one.
 */
data class IngestEvidenceRelationships(
    /** Thumbnails of this evidence */
    val thumbnails: List<IngestReference>? = null,

    /** Files attached to this evidence */
    val attachedFiles: List<IngestReference>? = null,
)
