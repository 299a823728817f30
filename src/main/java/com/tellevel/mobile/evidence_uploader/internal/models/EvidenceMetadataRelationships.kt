/*
 * Groups optional entity and actor relationships for evidence metadata; both default to null when
 * omitted.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class EvidenceMetadataRelationships(
    /**
     * Entity
     */
    val entity: EntityRelationships? = null,

    /**
     * Actor
     */
    val actor: ActorRelationships? = null,
)
