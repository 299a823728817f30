package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Every field defaults to null, so EvidenceMetadata() is valid. A null list is a different value
 * from an empty list.
 */
data class EvidenceMetadata(
    /**
     * Relationships
     */
    val relationships: EvidenceMetadataRelationships? = null,

    /**
     * Title
     */
    val title: String? = null,

    /**
     * Description
     */
    val description: String? = null,

    /**
     * Categories of the evidence
     */
    val categories: List<Category>? = null,

    /**
     * Tags
     */
    val tags: List<Tag>? = null,

    /**
     * GPS
     */
    val gps: Gps? = null,

    /**
     * External references from alternate systems.
     */
    val references: ExternalReferences? = null,
)
