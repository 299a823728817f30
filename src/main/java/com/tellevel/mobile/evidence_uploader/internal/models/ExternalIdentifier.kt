/*
 * Wraps one required string; ExternalReferences uses it for IDs, report numbers and event numbers.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class ExternalIdentifier(
    /**
     * Value
     */
    val value: String
)
