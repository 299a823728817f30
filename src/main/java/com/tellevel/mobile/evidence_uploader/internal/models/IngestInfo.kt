/*
 * Holds ingest state with every field nullable; status has no default, so each caller must pass
 * it, even as null.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class IngestInfo(
    val uniqueKey: String? = null,
    val status: IngestStatus?,
    val expires: Long? = null,
    val href: String? = null
)
