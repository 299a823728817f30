package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.UUID

/**
 * All fields default to null. deviceEventId is a plain UUID, while the others wrap strings in
 * ExternalIdentifier.
 */
data class ExternalReferences(
    /**
     * Id
     */
    val id: ExternalIdentifier? = null,

    /**
     * End-user assigned report number.
     */
    val reportNumbers: List<ExternalIdentifier>? = null,

    /**
     * Device-assigned event ID
     */
    val deviceEventId: UUID? = null,

    /**
     * Event Number
     */
    val eventNumber: ExternalIdentifier? = null,

    /**
     * Human-readable reference number
     */
    val humanReadableReferenceNumber: ExternalIdentifier? = null,
)
